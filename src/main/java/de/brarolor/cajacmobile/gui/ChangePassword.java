/*
 * Lets the user enter a new password twice, checks it against the server for the person given in
 * the "personID" extra, and then saves it in the global settings. The OK button works in two
 * stages, tracked by passwordCorrect. While the flag is false, a click or the Enter key compares
 * both fields and, if they match, starts a background check; success sets the flag, locks the
 * fields and relabels the button. Once the flag is true, a click stores encryptedPassword and
 * closes the screen. The checkbox switches both fields between masked and plain text.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.StringCrypter;

public class ChangePassword extends Activity
implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
  private InputMethodManager manager;
  private Button btn_close;
  private Button btn_ok;
  private EditText et_pw1;
  private EditText et_pw2;
  private CheckBox cb_pw;
  private Person user;
  /**
   * Encrypted form of et_pw1 from the last check. It is written on the background thread and saved
   * by onClick only after that check succeeded.
   */
  private String encryptedPassword;
  // Dialog
  private AlertDialog cajDialog;
  /**
   * Switches the OK button from "verify" to "save"; it is set only in onPostExecute after a
   * successful server check.
   */
  private boolean passwordCorrect = false;

  public void onCreate(Bundle savedInstanceState) {
    Customizer.setDialogLayout (this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.changepassword);

    // The stored orientation setting must be an integer string, or Integer.parseInt throws
    // NumberFormatException before any view is set up.
    this.setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

    // get the InputMethodManager
    manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // check if personID is set:
    if (getIntent().hasExtra("personID")) {
      // user is created only when the extra is present, and its login is what the server check
      // sends.
      user = new Person();
      user.retrieveBy_m_nID(getIntent().getExtras().getInt("personID"));
    }

    btn_close = (Button) findViewById(R.id.btn_changepassword_1);
    btn_close.setOnClickListener(this);
    btn_ok = (Button) findViewById(R.id.btn_changepassword_2);
    btn_ok.setOnClickListener(this);

    et_pw1 = (EditText) findViewById(R.id.et_changepassword_1);
    et_pw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
    et_pw1.setOnKeyListener(this);

    et_pw2 = (EditText) findViewById(R.id.et_changepassword_2);
    et_pw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    et_pw2.setOnKeyListener(this);

    cb_pw = (CheckBox) findViewById(R.id.cb_changepassword);
    cb_pw.setOnCheckedChangeListener(this);

    // Runs last, so an invalid person gets the alert on top of a fully built screen.
    checkSelectedUser();
  }

  private void checkSelectedUser() {

    if (!user.isValidId()) {
      // The alert's only button closes the whole activity, so an invalid person cannot go on to
      // the password check.
      AlertDialog alert = new AlertDialog.Builder(this).create();
      alert.setTitle("Hinweis");
      alert.setMessage("Der ausgewählte Benutzer ist nicht gültig!");
      alert.setButton("Schließen", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ChangePassword.this.finish();
        }
      });
      alert.show();
    }
  }

  private void checkPassword() {
    String password1 = et_pw1.getText().toString();
    String password2 = et_pw2.getText().toString();

    // The comparison is exact and case-sensitive, so "abc" and "abc " fail and only the mismatch
    // toast is shown; no server call is made.
    if (password1.equals(password2)) {
      cajDialog = new CajProgressDialog(this, "Überprüfe Passwort", "Bitte warten ...").create();
      cajDialog.show();

      AsyncTask <Void, Void, Boolean> task = new AsyncTask <Void, Void, Boolean>() {
        // The code to be executed in a background thread.
        public Boolean doInBackground(Void... params) {
          // The field is read again here, but it equals et_pw2 by the check above, so either field
          // would give the same value.
          encryptedPassword = StringCrypter.instance.encrypt(et_pw1.getText().toString());
          // The server reply is taken from element 0 of the returned list and cast to Boolean;
          // that value drives onPostExecute.
          return (Boolean) AutomatedTasks.checkAvailability(
              GlobalSettings.instance.m_sSV_ServerName.m_sValue,
              GlobalSettings.instance.m_sSV_Port.m_sValue,
              GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
              GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
              user.m_sLogin, encryptedPassword, GlobalSettings.instance.getIMEI()).get(0);
        }
        // This is called when doInBackground() is finished.
        protected void onPostExecute(Boolean success) {
          cajDialog.dismiss();
          if (success) {
            passwordCorrect = true;
            // The fields are locked so the text cannot change after it was verified, because
            // encryptedPassword, not the field, is what gets saved.
            et_pw1.setEnabled(false);
            et_pw2.setEnabled(false);
            btn_ok.setText("Passwort speichern");
            Toast.makeText(ChangePassword.this, "Überprüfung des Passworts erfolgreich abgeschlossen!", Toast.LENGTH_LONG).show();
          }
          else {
            Toast.makeText(ChangePassword.this, "Fehler bei der Überprüfung des Passworts!", Toast.LENGTH_LONG).show();
          }
        }
      };
      task.execute((Void[]) null);
    }
    else {
      // Mismatched input leaves passwordCorrect unchanged, so the next click compares again.
      Toast.makeText(ChangePassword.this, "Die angegebenen Passwörter stimmen nicht überein. Bitte überprüfen Sie ihre Eingabe.", Toast.LENGTH_LONG).show();
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_changepassword_1: {
      finish();
      break;
    }
    case R.id.btn_changepassword_2: {
      if (passwordCorrect) {
        // save password
        GlobalSettings.instance.m_sSV_Password.m_sValue = encryptedPassword;
        GlobalSettings.instance.m_sSV_Password.store();
        Toast.makeText(ChangePassword.this, "Passwort erfolgreich gespeichert!", Toast.LENGTH_LONG).show();
        finish();
      }
      else {
        // check passwords
        manager.hideSoftInputFromWindow(et_pw1.getWindowToken(), 0);
        checkPassword();
      }
      break;
    }
    default: {
      break;
    }
    }
  }

  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only the key-up of Enter counts, so one press triggers one check rather than one for down
    // and one for up.
    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
      manager.hideSoftInputFromWindow(et_pw1.getWindowToken(), 0);
      checkPassword();
    }

    // Returning false leaves the key event unconsumed, so the field still handles it normally.
    return false;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The text is read before the switch and written back after it, so the content is kept while
    // only its display changes; a null transformation shows plain text.
    String text = et_pw1.getText().toString();
    if (isChecked) {
      et_pw1.setTransformationMethod(null);
    }
    else {
      et_pw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    et_pw1.setText(text);

    text = et_pw2.getText().toString();
    if (isChecked) {
      et_pw2.setTransformationMethod(null);
    }
    else {
      et_pw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    et_pw2.setText(text);
  }
}
