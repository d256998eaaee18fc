/*
 * Dialog for entering a new action text together with a type picked from a list, both returned as
 * the "newAction" and "newActionType" extras. onCreate chooses the type list, shows its first
 * entry and wires the views. Tapping the type row starts ValuesList with that list, and
 * onActivityResult writes the chosen value back into tv_typ. The confirm button btn_2 is shown or
 * hidden according to whether et_1 holds text, while btn_1 cancels; both close the soft keyboard
 * before finishing.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.Vector;

public class NewAction extends Activity implements View.OnClickListener,
		TextWatcher {

	/**
	 * Request code that marks results coming back from ValuesList in onActivityResult.
	 */
	private static final int REQUEST_TYPE = 0;

	private InputMethodManager manager;

	private Button btn_1;
	private Button btn_2;
	private EditText et_1;

	private LinearLayout ll_typ;
	private TextView tv_typ;

	/**
	 * Default type labels, used only when neither the manual type setting nor the CRITICALCARE
	 * customization replaces them.
	 */
	private String[] values = { "TÄTIGKEIT", "PRÜFEN", "ABLESEN", "SCHLÜSSEL" };
  
	/** Methode onCreate @see android.app.Activity#onCreate(android.os.Bundle) */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this); // general dialog layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newaction);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		ll_typ = (LinearLayout) findViewById(R.id.ll_newaction_typ);
		ll_typ.setOnClickListener(this);
		tv_typ = (TextView) findViewById(R.id.tv_newaction_typ);

		if (GlobalSettings.instance.m_sSV_ManualWEType != null
				&& GlobalSettings.instance.m_sSV_ManualWEType.m_sValue != null
				&& GlobalSettings.instance.m_sSV_ManualWEType.m_sValue.length() > 0) {
			// Each DataValue found for the setting's value contributes its m_sValue, in retrieval
			// order, so an empty result leaves values with length 0.
			Vector <DataValue> dataValues = new DataValue().retrieveBy_m_sIdent(GlobalSettings.instance.m_sSV_ManualWEType.m_sValue);
			values = new String[dataValues.size()];
			for (int counter = 0; counter < dataValues.size(); counter++) {
				values[counter] = dataValues.elementAt(counter).m_sValue;
			}
		}
		else if (Customizer.isCustomized_CRITICALCARE() == true) {
			values = new String[] {"ABHOLUNG","LIEFERUNG"};
		}

		// With an empty list or a null first entry the label reads "n/a"; that text is non-empty,
		// so it still lets afterTextChanged show the confirm button.
		if (values.length > 0 && values[0] != null) {
			tv_typ.setText(values[0]);
		} else {
			tv_typ.setText("n/a");
		}

		et_1 = (EditText) findViewById(R.id.et_newaction_1);
		et_1.addTextChangedListener(this);

		btn_1 = (Button) findViewById(R.id.btn_newaction_1);
		btn_1.setOnClickListener(this);

		btn_2 = (Button) findViewById(R.id.btn_newaction_2);
		btn_2.setOnClickListener(this);
		btn_2.setVisibility(View.INVISIBLE);
	}

	/** Methode onClick @see android.view.View.OnClickListener#onClick(android.view.View) */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_newaction_typ:
			Intent i = new Intent(this, ValuesList.class);
			i.putExtra("values", values);
			startActivityForResult(i, REQUEST_TYPE);
			break;

		case R.id.btn_newaction_1:
			setResult(RESULT_CANCELED);

			// Uses et_1's window token to close the soft keyboard opened for it, so the keyboard
			// does not stay up after the dialog finishes.
			manager.hideSoftInputFromWindow(et_1.getWindowToken(), 0);

			finish();
			break;

		case R.id.btn_newaction_2:
			Intent j = new Intent();
			j.putExtra("newAction", et_1.getText().toString());
			// The type is read back from the label text, so it is the first list entry, "n/a", or
			// the last value picked in ValuesList.
			j.putExtra("newActionType", tv_typ.getText().toString());
			setResult(RESULT_OK, j);

			manager.hideSoftInputFromWindow(et_1.getWindowToken(), 0);

			finish();
			break;
		}
	}

	@Override
	/** Methode onActivityResult @see android.app.Activity#onActivityResult(int, int, android.content.Intent) */
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (requestCode == REQUEST_TYPE) {
			if (resultCode == RESULT_OK) {
				if (i.hasExtra("value")) {
					tv_typ.setText(i.getExtras().getString("value"));

					// show second button
					if (et_1.getText() != null && et_1.getText().length() > 0)
						btn_2.setVisibility(View.VISIBLE);
					else
						btn_2.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/** Methode afterTextChanged @see android.text.TextWatcher#afterTextChanged(android.text.Editable) */
	public void afterTextChanged(Editable s) {
		// Shows btn_2 only when both et_1 and the type label have text, and hides it whenever et_1
		// is empty. For example, typing "x" while the first type label is shown makes it visible,
		// and deleting back to "" hides it again.
		if (et_1.getText() != null && et_1.getText().toString().length() > 0) {
			if (tv_typ.getText() != null
					&& tv_typ.getText().toString().length() > 0) {
				btn_2.setVisibility(View.VISIBLE);
			}
		} else {
			btn_2.setVisibility(View.INVISIBLE);
		}
	}

	/** Methode beforeTextChanged @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int) */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
