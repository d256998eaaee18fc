/*
 * Switches the device to another user after checking that user's password with the server. The OK
 * button works in two stages: first a background password check, which on success sets
 * passwordCorrect and locks the field; then a confirmation dialog whose "Ja" runs changeUser.
 * changeUser stops active reports and times, uploads pending data, deletes local stock records and
 * times, and stores the new login and encrypted password. It then runs all syncs in the background
 * and finishes with RESULT_OK, or RESULT_CANCELED when the server is unreachable. The checkbox
 * toggles masking of the single password field.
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
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.StockAccountRecord;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.StringCrypter;

import java.util.Vector;

public class ChangeUser extends Activity
implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
  private InputMethodManager manager;
  private Button btn_close;
  private Button btn_ok;
  private EditText et_pw;
  private CheckBox cb_pw;
  private Person user;
  /**
   * Encrypted form of the field from the last check; changeUser stores it as the new global
   * password.
   */
  private String encryptedPassword;
  // Dialog
  private AlertDialog cajDialog;
  /**
   * Selects the OK button's second stage; it is set only after a successful server check.
   */
  private boolean passwordCorrect = false;

  public void onCreate(Bundle savedInstanceState) {
    Customizer.setDialogLayout (this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.passwordcheck);

    // get the InputMethodManager
    manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // check if personID is set:
    if (getIntent().hasExtra("personID")) {
      user = new Person();
      // Only this person's login is sent in the password check, and changeUser stores it as the
      // new user name.
      user.retrieveBy_m_nID(getIntent().getExtras().getInt("personID"));
    }

    btn_close = (Button) findViewById(R.id.btn_changepassword_1);
    btn_close.setOnClickListener(this);
    btn_ok = (Button) findViewById(R.id.btn_changepassword_2);
    btn_ok.setOnClickListener(this);

    et_pw = (EditText) findViewById(R.id.et_changepassword_1);
    et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
    et_pw.setOnKeyListener(this);

    cb_pw = (CheckBox) findViewById(R.id.cb_changepassword);
    cb_pw.setOnCheckedChangeListener(this);

    checkSelectedUser();
  }

  private void checkSelectedUser() {

    // The alert's only button finishes the activity, so an invalid person never reaches the
    // password check.
    if (!user.isValidId()) {
      AlertDialog alert = new AlertDialog.Builder(this).create();
      alert.setTitle("Hinweis");
      alert.setMessage("Der ausgewählte Benutzer ist nicht gültig!");
      alert.setButton("Schließen", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ChangeUser.this.finish();
        }
      });
      alert.show();
    }
  }

  private void checkPassword() {
    cajDialog = new CajProgressDialog(this, "Überprüfe Passwort", "Bitte warten ...").create();
    cajDialog.show();

    AsyncTask <Void, Void, Boolean> task = new AsyncTask <Void, Void, Boolean>() {
      // The code to be executed in a background thread.
      public Boolean doInBackground(Void... params) {
        // Unlike a plain field comparison, nothing is compared locally here; the server reply
        // alone decides whether the password is correct.
        encryptedPassword = StringCrypter.instance.encrypt(et_pw.getText().toString());
        // The reply is taken from element 0 of the returned list and cast to Boolean.
        return (Boolean) AutomatedTasks.checkAvailability(
            GlobalSettings.instance.m_sSV_ServerName.m_sValue,
            GlobalSettings.instance.m_sSV_Port.m_sValue,
            GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
            GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
            user.m_sLogin, encryptedPassword).get(0);
      }
      // This is called when doInBackground() is finished.
      protected void onPostExecute(Boolean success) {
        cajDialog.dismiss();
        if (success) {
          passwordCorrect = true;
          // The field is locked so the verified text cannot change before changeUser saves
          // encryptedPassword.
          et_pw.setEnabled(false);
          btn_ok.setText("Passwort setzen");
          Toast.makeText(ChangeUser.this, "Überprüfung des Passworts erfolgreich abgeschlossen!", Toast.LENGTH_LONG).show();
        }
        else {
          Toast.makeText(ChangeUser.this, "Fehler bei der Überprüfung des Passworts!", Toast.LENGTH_LONG).show();
        }
      }
    };
    task.execute((Void[]) null);
  }

  private void checkForOpenTimes() {
  	AlertDialog timesOpen = new AlertDialog.Builder(this).create();
  	timesOpen.setTitle("Hinweis");
  	timesOpen.setMessage("Es werden alle offenen Zeiten abgeschlossen. Möchten Sie wirklich fortfahren?");
  	// The empty listener just closes the dialog, which cancels the switch and keeps the screen
  	// open.
  	timesOpen.setButton("Nein", new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int which) {
  		}
  	});

  	timesOpen.setButton2("Ja", new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int which) {
  			// Only "Ja" starts the switch; the user has already been warned that open times will
  			// be closed.
  			changeUser();
  		}
  	});

  	timesOpen.show();
  }

  private void changeUser() {
  	// check aktive Meldungen und Zeiten
  	// 1. Meldungen
  	if (GlobalSettings.instance.m_cAktiveMeldung != null) {
  		GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
  	}
  	// 2. Prüfung ob Zeit läuft
  	if (GlobalSettings.instance.m_cActivePauseOrEtc != null) {
  		GlobalSettings.instance.m_cActivePauseOrEtc.timeStop();
  	}
  	// 3. Arbeitszeit
  	if (GlobalSettings.instance.m_cWorkday != null) {
  		GlobalSettings.instance.m_cWorkday.timeStop();
  	}

    cajDialog = new CajProgressDialog(this, "Benutzerwechsel", "Bitte warten ...").create();
    cajDialog.show();

    AsyncTask <Void, Void, Boolean> task = new AsyncTask <Void, Void, Boolean>() {
      // The code to be executed in a background thread.
      public Boolean doInBackground(Void... params) {
    	// When this check returns false, none of the steps below run. onPostExecute then finishes
    	// with RESULT_CANCELED.
    	Boolean available = (Boolean) AutomatedTasks.checkAvailability().get(0);
    	if (available) {
	      // alle offenen Zeiten stoppen
	      Vector<ResourceTime> openTimes = new ResourceTime().retrieveBy_OpenActionAll();
	      // Open times are stopped first so they count as closed in the uploads below.
	      for (ResourceTime res : openTimes) {
	        res.timeStop();
	      }

		      // alle nicht erledigten Meldungen auf "abmeldung" setzen
		      Vector<FacilityReport> allReports = new FacilityReport().retrieveBy_notDone();
		      for (FacilityReport rep : allReports) {
		        // Unfinished reports are marked "abmeldung" and stored locally before the report
		        // upload, so the server receives that state.
		        rep.m_sWorkState = "abmeldung";
		        rep.store();
		      }

	      // Pending stock, report and time data are uploaded before the local stock records and
	      // times are deleted below.
	      new StockAccountRecord().updateData();
	      new FacilityReport().callXMLRpc_UpdateData();
	      new ResourceTime().callXMLRpc_UpdateData();

	      // delete all stockAccount data
	      Vector<StockAccountRecord> allRecords = new StockAccountRecord().retrieve_All();
	      // Local stock records and times are removed so the next user does not see the previous
	      // user's data.
	      for (StockAccountRecord sar : allRecords) {
	        sar.delete();
	      }
	      // clear user related database values
	      Vector<ResourceTime> allTimes = new ResourceTime().retrieve_All();
	      for (ResourceTime res : allTimes) {
	        res.delete();
	      }

		      // The new login and encrypted password are stored before the sync calls run.
		      GlobalSettings.instance.m_sSV_UserName.m_sValue = user.m_sLogin;
		      GlobalSettings.instance.m_sSV_UserName.store();
		      GlobalSettings.instance.m_sSV_Password.m_sValue = encryptedPassword;
		      GlobalSettings.instance.m_sSV_Password.store();

	      // sync everything
	      GlobalSettings.instance.m_cAutomatedTasks.syncPermissions();
	      GlobalSettings.instance.m_cAutomatedTasks.syncDataValues();
	      GlobalSettings.instance.m_cAutomatedTasks.syncStorage();
	      GlobalSettings.instance.m_cAutomatedTasks.syncReports();
	      GlobalSettings.instance.m_cAutomatedTasks.syncObjects();
    	}
        return available;
      }
      // This is called when doInBackground() is finished.
      protected void onPostExecute(Boolean available) {
        cajDialog.dismiss();
        // The caller learns through the result code whether the switch took place; the screen
        // closes in both cases.
        setResult(available ? RESULT_OK : RESULT_CANCELED);
        finish();
      }
    };
    task.execute((Void[]) null);
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_changepassword_1: {
      finish();
      break;
    }
    case R.id.btn_changepassword_2: {
      // After a successful check, the OK button asks for confirmation instead of checking again.
      if (passwordCorrect) {
        checkForOpenTimes();
      }
      else {
        // check passwords
        manager.hideSoftInputFromWindow(et_pw.getWindowToken(), 0);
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
    // Here the key-down of Enter triggers the check, and returning false passes the event on to
    // the field.
    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
      manager.hideSoftInputFromWindow(et_pw.getWindowToken(), 0);
      checkPassword();
    }

    return false;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    String text = et_pw.getText().toString();
    if (isChecked) {
      et_pw.setTransformationMethod(null);
    }
    else {
      et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    // The text is read before the transformation changes and written back afterwards, so the input
    // is kept and only its masking changes.
    et_pw.setText(text);
  }
}
