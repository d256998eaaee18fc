/*
 * Shows a form for creating or editing one facility item and sends the change to the server over
 * XML-RPC. onCreate loads the item or its parent from the intent extras, and init fills the two
 * text fields and wires the listeners. The save button stays hidden until the text differs from
 * the loaded values. save shows a progress dialog and runs a background task that calls the
 * server, stores the item locally when the server reports success, and then closes the screen with
 * RESULT_OK. The dialog field is shared between save and the task's onPostExecute, which dismisses
 * it.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.Log;

import java.net.URI;

import org.xmlrpc.android.XMLRPCClient;

public class FacilityItemDetail extends Activity implements View.OnClickListener, TextWatcher {

	private static final String CALL_CHANGEITEM = "brarolor.changeFacilityItem";
	private static final String CALL_CREATEITEM = "brarolor.createFacilityItem";

	/**
	 * item is the record being edited, or the newly created record after a successful create;
	 * parent is only loaded when a new child item is to be created under it.
	 */
	private FacilityBase item = null;
	private FacilityBase parent = null;
	
	private Button btn_cancel = null;
	private Button btn_save = null;
	
	private EditText et_name = null;
	private EditText et_location = null;
	
	private AlertDialog cajDialog = null;

	/**
	 * Baseline values that afterTextChanged compares against; they stay empty for a new item.
	 */
	private String tmpName = "";
	private String tmpLocation = "";
	
	private boolean newItem = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		Customizer.setDialogLayout(this);

		super.onCreate(savedInstanceState);
        setContentView(R.layout.facilityitemdetail);
        
        if (getIntent() != null){

        	if (getIntent().hasExtra("itemID")){
            	int itemID = getIntent().getExtras().getInt("itemID");
            	item = new FacilityBase();
            	item.retrieveBy_m_nID(itemID);
            }
        	// When parentItemID is present the screen is in create mode, even if itemID was also
        	// passed.
        	if (getIntent().hasExtra("parentItemID")){
            	int parentItemID = getIntent().getExtras().getInt("parentItemID");
            	parent = new FacilityBase();
            	parent.retrieveBy_m_nID(parentItemID);
            	this.newItem = true;
            }

        }

        init();

	}

	private void init() {

        if (!newItem){
        	tmpName = item.m_sName;
        	tmpLocation = item.m_sFacilityLocation;
        }

		et_name = (EditText)findViewById(R.id.et_facilityitemdetail_name);
		et_location = (EditText)findViewById(R.id.et_facilityitemdetail_location_1);
	    btn_save = (Button)findViewById(R.id.btn_facilityitemdetail_2);
	    btn_cancel = (Button)findViewById(R.id.btn_facilityitemdetail_1);

        et_name.setText(tmpName);
        et_location.setText(tmpLocation);

        et_name.addTextChangedListener(this);
        et_location.addTextChangedListener(this);

	    // Hidden until afterTextChanged sees a difference from the baseline, so an unchanged form
	    // cannot be saved.
	    btn_save.setVisibility(View.INVISIBLE);
	    btn_save.setOnClickListener(this);
	    btn_cancel.setOnClickListener(this);

	}

	private void save() {

		// Kept in a field because the background task's onPostExecute must dismiss it once the
		// server call ends.
		cajDialog = new CajProgressDialog(this, "Übertrage Daten", "Bitte warten ...").create();		
 		cajDialog.show();

 		if (newItem){
 			// Neues Technikobjekt anlegen
 			createFacilityItem();
 		}
 		else{
 			// Bestehendes Technikobjekt ändern
 			updateFacilityItem();
 		}

	}

	private void createFacilityItem() {
		
		AsyncTask<String, Void, Object[]> task = new AsyncTask<String, Void, Object[]>() {

            @Override
			protected Object[] doInBackground(String... params) {
				
				Object[] retList = null;

				try {
					XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
					// The server gets credentials and device GUID first, then the three task
					// arguments: parent ID, name and location.
					Object[] parameters = {GlobalSettings.instance.m_sSV_UserName.m_sValue,GlobalSettings.instance.m_sSV_Password.m_sValue,GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,params[0],params[1],params[2]};
					retList = (Object[]) client.callEx(CALL_CREATEITEM, parameters);
					
					// The reply is read as [success flag, message text, payload]; on success the
					// payload is an array whose first three entries are the new ID, parent ID and
					// ident.
					Boolean bOk = (Boolean)retList[0];
					if (bOk){

						// Anlegen auf dem Server war erfolgreich. Nun erzeugen wir uns auch einen neuen Eintrag für das Objekt.
						Object[] retVal = (Object[])retList[2];
						String m_nID = retVal[0].toString();
						String m_nParentID = retVal[1].toString(); 
						String m_sIdent = retVal[2].toString(); 
			            
						item = new FacilityBase();
						// IDs arrive as arbitrary objects, so they are turned into strings and
						// parsed; a non-numeric value throws and lands in the catch below.
						item.m_nID = Integer.parseInt(m_nID);
						item.m_nParentID = Integer.parseInt(m_nParentID);
						item.m_sIdent = m_sIdent;
						item.m_sName = params[1];
						item.m_sFacilityLocation = params[2];
						item.m_sClass = "FacilityItem";
						item.store();
						
					}

				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}

				return retList;

			}

            @Override
			protected void onPostExecute(Object[] result){
				if (result != null) {
					// The server's own message is shown whether or not it reported success.
					Toast.makeText(FacilityItemDetail.this, result[1].toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(FacilityItemDetail.this, "Fehler bei der Änderung des Technik-Objektes.", Toast.LENGTH_LONG).show();	
				}
				cajDialog.dismiss();
				// The screen only closes on success; on failure it stays open with the entered
				// text so the user can retry.
				if (result != null && (Boolean)result[0]){
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		};

		// The field texts are read here on the UI thread and passed in, so the background thread
		// never touches the views.
		task.execute(String.valueOf(parent.m_nID), et_name.getText().toString(), et_location.getText().toString());
		
	}

	private void updateFacilityItem() {
		
		AsyncTask<String, Void, Object[]> task = new AsyncTask<String, Void, Object[]>() {
			
            @Override
			protected Object[] doInBackground(String... params) {
				
				Object[] retList = null;
				
				try {
					XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
					Object[] parameters = {GlobalSettings.instance.m_sSV_UserName.m_sValue,GlobalSettings.instance.m_sSV_Password.m_sValue,GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,params[0],params[1],params[2]};
					retList = (Object[]) client.callEx(CALL_CHANGEITEM, parameters);
					Boolean bOk = (Boolean)retList[0];
					if (bOk){
						item.m_sName = params[1];
						item.m_sFacilityLocation = params[2];
						item.store();
					}
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}

				return retList;

			}

            @Override
			protected void onPostExecute(Object[] result){
				if (result != null) {
					Toast.makeText(FacilityItemDetail.this, result[1].toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(FacilityItemDetail.this, "Fehler bei der Änderung des Technik-Objektes.", Toast.LENGTH_LONG).show();	
				}
				cajDialog.dismiss();
				if (result != null && (Boolean)result[0]){
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		};

		// An update sends the item's own ID in the first slot, where a create sends the parent ID.
		task.execute(String.valueOf(item.m_nID), et_name.getText().toString(), et_location.getText().toString());
		
	}

	// Clickhandler für die einzelnen Buttons
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.btn_facilityitemdetail_1:
				// Closes without calling setResult, so the caller gets Android's default
				// RESULT_CANCELED and does not refresh.
				finish();
				break;
			case R.id.btn_facilityitemdetail_2:
				save();
				break;
		}

	}
	
    // Abfangen von Eingaben um den Aktionsbutton einzublenden
	// (TextChangedListener, siehe EditText.addTextChangedListener())
	public void afterTextChanged(Editable s) {

		// The button shows if either field differs from its baseline. For example, with the name
		// loaded as "Pumpe", typing "Pumpe 2" shows it, and deleting back to "Pumpe" hides it
		// again, provided the location is also unchanged.
		if (!et_name.getText().toString().equals(tmpName)){
			btn_save.setVisibility(View.VISIBLE);
		} else {
			if (!et_location.getText().toString().equals(tmpLocation)){
				btn_save.setVisibility(View.VISIBLE);
			} else {
				btn_save.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
