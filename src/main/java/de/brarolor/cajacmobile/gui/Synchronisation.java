/*
 * Lets the user choose which data groups to synchronise, using nine checkboxes. It does not
 * synchronise anything itself. It returns the chosen group names to the caller in the result
 * Intent, under the keys "0", "1" and so on. The sync button is visible only while at least one
 * box is checked. Before returning, checkURI checks that a server name and a port are set in
 * GlobalSettings. If either is missing, it sets RESULT_CANCELED and shows a dialog whose button
 * finishes the activity. A "table" intent extra equal to RFIDTAGS pre-checks the RFID box.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;

import java.util.Vector;

public class Synchronisation extends Activity implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * These strings are the values put into the result Intent, so the caller must match them
	 * exactly.
	 */
	public static final String USERS = "Benutzer";
	public static final String	OBJECTS = "Objekte";
	public static final String	EQUIPMENT = "Geräte";
	public static final String	REPORTS = "Meldungen";
	public static final String	STORAGE = "Lager";
	public static final String	VALUES = "Auswahlwerte";
	public static final String	TIMES = "Zeiten";
	public static final String	RFIDTAGS = "RFIDTags";
	public static final String	LOGS = "Logs";

	private Button btn_cancel, btn_sync;
	private CheckBox cb_users, cb_objects, cb_equipment, cb_reports, cb_storage, cb_values, cb_times, cb_rfidtags, cb_logs;
	
	private AutomatedTasks m_cScheduledTasks;

	private ProgressDialog pd_sync;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronisation);
		// The orientation setting is stored as text and parsed to an int; a non-numeric value
		// makes parseInt throw NumberFormatException here.
		setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
		btn_cancel = (Button)findViewById(R.id.btn_synchronisation_1);
		btn_cancel.setOnClickListener(this);
		btn_sync = (Button)findViewById(R.id.btn_synchronisation_2);
		btn_sync.setOnClickListener(this);
		// Stays hidden until onCheckedChanged finds a checked box.
		btn_sync.setVisibility(Button.INVISIBLE);
		cb_users = (CheckBox)findViewById(R.id.cb_synchronisation_1);
		cb_users.setOnCheckedChangeListener(this);
		cb_objects = (CheckBox)findViewById(R.id.cb_synchronisation_2);
		cb_objects.setOnCheckedChangeListener(this);
		cb_equipment  = (CheckBox)findViewById(R.id.cb_synchronisation_3);
		cb_equipment.setOnCheckedChangeListener(this);
		cb_reports = (CheckBox)findViewById(R.id.cb_synchronisation_4);
		cb_reports.setOnCheckedChangeListener(this);
		cb_storage = (CheckBox)findViewById(R.id.cb_synchronisation_5);
		cb_storage.setOnCheckedChangeListener(this);
		cb_values = (CheckBox)findViewById(R.id.cb_synchronisation_6);
		cb_values.setOnCheckedChangeListener(this);
		cb_times = (CheckBox)findViewById(R.id.cb_synchronisation_7);
		cb_times.setOnCheckedChangeListener(this);
		cb_rfidtags = (CheckBox)findViewById(R.id.cb_synchronisation_8);
		cb_rfidtags.setOnCheckedChangeListener(this);
		cb_logs = (CheckBox)findViewById(R.id.cb_synchronisation_9);
		cb_logs.setOnCheckedChangeListener(this);
		
		if(getIntent().hasExtra("table")) {
			// Only RFIDTAGS is recognised; any other value leaves every box unchecked. The
			// listener is already registered, so this setChecked runs onCheckedChanged and makes
			// the sync button visible.
			if(getIntent().getExtras().getString("table").equals(RFIDTAGS)) {
				cb_rfidtags.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.btn_synchronisation_1: // back
			finish();
			break;

		case R.id.btn_synchronisation_2: // sync
			startSync();

		}

	}

	/*
	 * launches the sync
	 */
	public void startSync() {
		// Check if server name and port is set, if yes -> sync, if no -> Dialog
		if(checkURI().equals("ok")) {
			pd_sync = ProgressDialog.show(this, "Synchronisation", "Bitte warten ...", false);
			// Names are added in a fixed order that puts RFIDTAGS right after OBJECTS, unlike the
			// checkbox order. With users, RFID tags and logs checked, the result is "0"=Benutzer,
			// "1"=RFIDTags, "2"=Logs.
			Vector<String> tables = new Vector<String>();
			if(cb_users.isChecked()) tables.add(Synchronisation.USERS);
			if(cb_objects.isChecked()) tables.add(Synchronisation.OBJECTS);
			if(cb_rfidtags.isChecked()) tables.add(Synchronisation.RFIDTAGS);
			if(cb_equipment.isChecked()) tables.add(Synchronisation.EQUIPMENT);
			if(cb_reports.isChecked()) tables.add(Synchronisation.REPORTS);
			if(cb_storage.isChecked()) tables.add(Synchronisation.STORAGE);
			if(cb_values.isChecked()) tables.add(Synchronisation.VALUES);
			if(cb_times.isChecked()) tables.add(Synchronisation.TIMES);
			if(cb_logs.isChecked()) tables.add(Synchronisation.LOGS);
			
			Intent intent = new Intent();
			// Keys are decimal indices with no count extra, so a reader walks "0", "1" and so on
			// until a key is absent.
			for(int i=0; i<tables.size(); i++) {
				intent.putExtra(String.valueOf(i), tables.elementAt(i));
			}
			
			setResult(RESULT_OK, intent);
			pd_sync.dismiss();
			finish();
		} else if(checkURI().equals("uri")) {
			// The cancel result is set before the dialog opens, so when its button calls finish
			// the caller receives RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			showFailureDialog("Problem", "Um diese Funktion nutzen zu können müssen Sie eine URL angeben.");
		} else if(checkURI().equals("port")) {
			setResult(RESULT_CANCELED);
			showFailureDialog("Problem", "Um diese Funktion nutzen zu können müssen Sie einen Port angeben.");
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Called for every checkbox change, whether checked or unchecked, so the button always
		// reflects the current state.
		if(checkState()) {
			btn_sync.setVisibility(Button.VISIBLE);
		} else {
			btn_sync.setVisibility(Button.INVISIBLE);			
		}
	}

	/*
	 * checks the state of all Checkboxes
	 */
	public boolean checkState() {
		// True when at least one of the nine boxes is checked.
		if(cb_users.isChecked() || cb_objects.isChecked() || cb_equipment.isChecked() || cb_reports.isChecked() || cb_storage.isChecked() || cb_values.isChecked() || cb_times.isChecked() || cb_rfidtags.isChecked() || cb_logs.isChecked()) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * checks if syncURI and Port are set, returns result
	 */
	public String checkURI() {
		// The server name is tested first, so when both values are missing the result is "uri".
		// Null and the empty string both count as missing.
		if(GlobalSettings.instance.m_sSV_ServerName.m_sValue!=null && !GlobalSettings.instance.m_sSV_ServerName.m_sValue.equals("")) {
			if(GlobalSettings.instance.m_sSV_Port.m_sValue!=null && !GlobalSettings.instance.m_sSV_Port.m_sValue.equals("")) {
				return "ok";
			} else {
				return "port";
			}
		} else {
			return "uri";
		}
	}


	/*
	 * shows a failure dialog with the given title and text
	 */
	public void showFailureDialog(String title, String text) {
		// The dialog is built on this activity, so it belongs to the activity's window.
		AlertDialog failure = new AlertDialog.Builder(this).create();
		failure.setTitle(title);
		failure.setMessage(text);
		// The button closes the dialog and finishes the activity.
		failure.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes the activity with the result set before the dialog was shown.
				finish();
			} } );
		failure.show();

	}



}
