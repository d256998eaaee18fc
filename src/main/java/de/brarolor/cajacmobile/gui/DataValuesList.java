/*
 * Lets the user pick a data value from a two-level expandable list and returns it to the caller,
 * optionally with scanned IDs. Groups are the values stored under the "rootValue" extra. Each
 * group's children are looked up under the root's first dot segment plus the group's value.
 * Picking a leaf returns it through closeList at once, unless its m_sData1 is "1". In that case a
 * tag or barcode scan is offered first, and each scanned ID goes into dataMap, mapped to the
 * picked value and shown in a second list with create and cancel buttons. clickedValue must be set
 * before a scan starts, because checkScannedUID reads it when the result comes back.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.DataValueAdapter;
import de.brarolor.cajacmobile.adapter.DataValueToRFIDAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.util.CajInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DataValuesList extends Activity implements ExpandableListView.OnChildClickListener,
													ExpandableListView.OnGroupClickListener, View.OnClickListener{
	/**
	 * Used for the ScanTag activity; the barcode path is started through BarcodeScannerIntegrator
	 * and its result is parsed in onActivityResult.
	 */
	private static final int REQUEST_SCAN = 0;

	private Vector<DataValue> groups;
	/**
	 * children.get(i) holds the children of groups.get(i); fillExpandableListView adds one vector
	 * per group, empty ones included, to keep the indices aligned.
	 */
	private Vector<Vector<DataValue>> children;
	
	/**
	 * The value last tapped, set by onGroupClick or onChildClick and read by checkScannedUID and
	 * closeList.
	 */
	private DataValue clickedValue;
	/**
	 * Maps each scanned ID to the m_sValue of the value that was picked when it was scanned; an ID
	 * already present is rejected.
	 */
	private HashMap<String, String> dataMap;
	
	/**
	 * Stays null when the intent has no "rootValue" extra.
	 */
	private String rootValue;
	
	private final String TAG = "DataValuesList";

	/**
	 * Builds the view and fills the expandable list with the values below the
	 * root value passed in the intent.
	 * @param savedInstanceState
	 *            A bundle with the activities state, if any.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		
		super.onCreate(savedInstanceState);

		// Sets the content view.
		setContentView(R.layout.datavalueslist);

		// The scan list and its buttons stay hidden until dataMap holds at least one entry;
		// fillListView shows them.
		ListView lv = (ListView) findViewById(R.id.lv_datavalueslist);
		lv.setVisibility(ListView.GONE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_datavaluelist_btn);
		ll.setVisibility(LinearLayout.GONE);

		if(getIntent() != null && getIntent().hasExtra("rootValue"))
			rootValue = getIntent().getExtras().getString("rootValue");

		// Created before fillExpandableListView, which appends to children.
		dataMap = new HashMap<String, String>();
		children = new Vector<Vector<DataValue>>();
		groups = new Vector<DataValue>();

		fillExpandableListView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The picked value, the root and the scanned IDs are kept across recreation of the
		// activity.
		savedInstanceState.putSerializable("clickedValue", clickedValue);
		savedInstanceState.putString("rootValue", rootValue);
		savedInstanceState.putSerializable("dataMap", dataMap);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		clickedValue = (DataValue) savedInstanceState.getSerializable("clickedValue");
		rootValue = savedInstanceState.getString("rootValue");
		dataMap = (HashMap<String, String>) savedInstanceState.getSerializable("dataMap");
		// onCreate has already rebuilt the expandable list from the intent; this only redraws the
		// scan list from the restored map.
		fillListView();
	}

	@Override
	protected void onActivityResult(int requestCode,
            int resultCode, final Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		String scannedUID = "";
		
		// The scanner type setting decides how the ID is read: NFC from the "m_sRFID" extra,
		// BARCODE through parseActivityResult, and EXTERNAL_BARCODE not at all. A result without
		// an ID leaves scannedUID empty, which checkScannedUID reports as invalid.
		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
			if (resultCode == Activity.RESULT_OK) {
				if(i.getExtras().containsKey("m_sRFID"))
					scannedUID = i.getExtras().getString("m_sRFID");
				checkScannedUID(scannedUID);
			}
		}
		else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
			if (resultCode == Activity.RESULT_OK) {
				BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, i);
				if (result!=null) {
					scannedUID = result.getContents();	
				}
				checkScannedUID(scannedUID);
			}
		}
		else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
			if (resultCode == Activity.RESULT_OK) {
				
			}
		}
	}

	private void checkScannedUID(String scannedUID) {
		// Example: scanning the same ID twice for one value stores it once; the second scan only
		// shows the "bereits vorhanden" toast and the map stays unchanged.
		if(scannedUID.length() > 0){
			if(!dataMap.containsKey(scannedUID)){
				// clickedValue was set in onGroupClick or onChildClick before the scan was started.
				dataMap.put(scannedUID, String.valueOf(clickedValue.m_sValue));
			
				fillListView();
			}
			else {
				Toast.makeText(this, GlobalSettings.instance.m_sBlob + " bereits vorhanden", Toast.LENGTH_LONG).show();
			}
			
		}
		else {
			Toast.makeText(this, GlobalSettings.instance.m_sBlob + " ungültig", Toast.LENGTH_LONG).show();
		}
	}
	
	private void fillListView() {
		ListView lv = (ListView) findViewById(R.id.lv_datavalueslist);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_datavaluelist_btn);
		
		// The create and cancel buttons get their listeners here, once the map is no longer empty.
		if(dataMap.size() > 0){
			lv.setVisibility(ListView.VISIBLE);
			ll.setVisibility(LinearLayout.VISIBLE);
			
			Button btn_1 = (Button) findViewById(R.id.btn_datavalueslist_1);
			btn_1.setOnClickListener(this);
			Button btn_2 = (Button) findViewById(R.id.btn_datavalueslist_2);
			btn_2.setOnClickListener(this);
		}
		else{
			lv.setVisibility(ListView.GONE);
			ll.setVisibility(LinearLayout.GONE);			
		}
		
		if(lv.getAdapter() != null) lv.setAdapter(null);
		
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		// The whole map is handed to the adapter as a one-element list.
		maps.add(dataMap);
		
		DataValueToRFIDAdapter adapter = new DataValueToRFIDAdapter(this, R.layout.row_datavaluetorfidlist, 
				R.id.tv_row_datavaluetorfidlist_1, maps);
		
		lv.setAdapter(adapter);
	}
	
	private void fillExpandableListView() {
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.exlv_datavalueslist);
		
		// Groups are the values whose ident equals rootValue.
		groups = new DataValue().retrieveBy_m_sIdent(rootValue);
		
		if(groups.size() > 0){
			// Children are stored under the first segment of the root value plus the group's value
			for (int i = 0; i < groups.size(); i++){
				DataValue singleDataValue = groups.elementAt(i);
				// The split pattern is an escaped dot, so it splits on a literal dot; for a root
				// "ACT.TYPES" and group value "Repair", this gives "ACT.Repair", looked up as
				// "ACT.REPAIR". A root without a dot is used whole.
				String childCategory = rootValue.split("\\.")[0] + "." + singleDataValue.m_sValue;
				Vector<DataValue> retDataValues = new DataValue().retrieveBy_m_sIdent(childCategory.toUpperCase());
				
				children.add(retDataValues);
			}
		
			DataValueAdapter adapter = 
				new DataValueAdapter(this, groups, children);
				
			lv.setAdapter(adapter);

			lv.setOnChildClickListener(this);
			lv.setOnGroupClickListener(this);
		}
		else if(rootValue.contains(GlobalSettings.instance.m_sSV_EquipmentTimesKey.m_sValue)) {
			Intent i = new Intent();
			i.putExtra("useName", true);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		else {
			CajInfoDialog dialog = new CajInfoDialog(this, this, "Es sind keine Auswahlwerte für \"" + rootValue + "\" vorhanden.");
			dialog.create();
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		// Groups that have children fall through and return false, so the list expands or
		// collapses them as usual.
		if(children.get(groupPosition).size() <= 0){
			clickedValue = groups.elementAt(groupPosition);

			// An m_sData1 of "1" marks a value that needs a scan before it can be used.
			if(clickedValue.m_sData1 != null && clickedValue.m_sData1.equals("1")){
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(GlobalSettings.instance.m_sBlob + "-Scan benötigt");
				alert.setMessage("Um diese Aufgabe hinzufügen zu können, muss ein " + GlobalSettings.instance.m_sBlob + " gescannt werden.");

				alert.setButton("Weiter", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Starts the scanner that matches the setting; EXTERNAL_BARCODE starts
						// nothing, and an unknown type only shows a toast.
						if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
							Intent i = new Intent(DataValuesList.this, ScanTag.class);
							startActivityForResult(i, REQUEST_SCAN);
						}
						else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
							BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(DataValuesList.this, DataValuesList.this);
							integrator.initiateScan(DataValuesList.this);
						}
						else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
							// Nothing to start for an external scanner
						}
						else{
							Toast.makeText(DataValuesList.this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
						}
					}
				});

				alert.setButton2("Abbrechen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing here
					}
				});
				alert.show();
			}
			else{
				closeList();
			}
		}
		// Returning false leaves the default group click handling in place.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// The group and child positions index the aligned groups and children vectors.
		clickedValue = children.elementAt(groupPosition).elementAt(childPosition);
		
		// The constant comes first, so a null m_sData1 counts as "no scan needed". A value that
		// needs a scan offers it, as a group without children does.
		if(!"1".equals(clickedValue.m_sData1))
			closeList();
		else{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(GlobalSettings.instance.m_sBlob + "-Scan benötigt");
			alert.setMessage("Um diese Aufgabe hinzufügen zu können, muss ein " + GlobalSettings.instance.m_sBlob + " gescannt werden.");

			alert.setButton("Weiter", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
						Intent i = new Intent(DataValuesList.this, ScanTag.class);
						startActivityForResult(i, REQUEST_SCAN);
					}
					else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
						BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(DataValuesList.this, DataValuesList.this);
						integrator.initiateScan(DataValuesList.this);
					}
					else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
						// Nothing to start for an external scanner
					}
					else{
						Toast.makeText(DataValuesList.this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
					}
				}
			});

			alert.setButton2("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing here
				}
			});
			alert.show();
		}
		
		return false;
	}

	/**
	 * Returns the picked value in three forms: the whole object, its m_nID, and its m_sValue as
	 * "newAction", which CreateFacilityReport shows as the type.
	 */
	private void closeList() {
		
		Intent i = new Intent();
		i.putExtra("dataValue", clickedValue);
		i.putExtra("m_nID", clickedValue.m_nID);
		i.putExtra("newAction", clickedValue.m_sValue.toString());
		// Scanned IDs are attached only when at least one was collected.
		if(dataMap.size() > 0)
			i.putExtra("dataMap", dataMap);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_datavalueslist_1: //create
			// The create button returns only the dataMap, with no "dataValue" or "newAction"
			// extra.
			Intent i = new Intent();
			i.putExtra("dataMap", dataMap);
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		case R.id.btn_datavalueslist_2: //cancel
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}
}
