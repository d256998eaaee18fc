/*
 * An Android screen that lists technical equipment, lets the user search it, and offers a per-item
 * context menu to assign, change or clear a scanned tag and to start or stop a resource time.
 * fillListView and search rebuild two parallel lists for the adapter: the equipment and, for each
 * item, the activity of its open time or null. onCreateContextMenu stores the long-pressed item in
 * equip, and the later callbacks act on that field: onContextItemSelected, onActivityResult,
 * scanAction and the dialog onClick. How a scan is launched and how its result is read both depend
 * on the scanner type setting, "NFC", "BARCODE" or "EXTERNAL_BARCODE".
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.TechnicalEquipmentAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.util.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The activity is its own listener for search keys, the search button, dialog buttons and the
 * list's context menu, so each handler below tells its events apart by key code, view id or button
 * index.
 */
public class TechnicalEquipmentList extends Activity implements View.OnKeyListener, View.OnClickListener, DialogInterface.OnClickListener, View.OnCreateContextMenuListener {	

	//GUI
	private Button searchBtn;
	private EditText searchEt;
	private ListView lv;
	private InputMethodManager manager;
	/**
	 * Raw lists that the adapter reads by index; entry i of runningList belongs to entry i of
	 * equipList, so both are cleared and refilled together.
	 */
	private ArrayList equipList;
	private ArrayList runningList;
	
	//Variables
	private Vector<TechnicalEquipment> equips;
	/**
	 * Request code for DataValuesList; onActivityResult treats every other request code as a
	 * scanner result.
	 */
	public static final int REQUEST_TYPE = 0;
	private Vector<String> retFields;
	/**
	 * The item last long-pressed in the list, set in onCreateContextMenu and read by later
	 * callbacks; it is saved under "tmp" so a scan or value activity can still use it if this
	 * activity is recreated meanwhile.
	 */
	private TechnicalEquipment equip;
	/**
	 * Open time found when the context menu was built; Menu_Deactivate stops exactly this one.
	 */
	private ResourceTime res;

	//Menu
	private static final int Menu_Create = 0;
	/**
	 * Menu item ids run consecutively from Menu_Create = 0 to Menu_Deactivate = 4.
	 */
	private static final int Menu_Delete = Menu_Create + 1;
	private static final int Menu_Change = Menu_Delete + 1;
	private static final int Menu_Activate = Menu_Change + 1;
	private static final int Menu_Deactivate = Menu_Activate + 1;
	
	// Activity request codes (must differ from REQUEST_TYPE)
	private static final int EXTERNAL_BARCODE = 2;
	private static final int NFC = 1;
	
	// Scanned UID
	private String UID;
	
	private TechnicalEquipmentAdapter adapter = null;
	private final String TAG = "TechnicalEquipmentList";
	
	/**
	 * Customizer.setLayout runs before super.onCreate, and requestWindowFeature must come before
	 * setContentView, or Android rejects the custom title.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.technicalequipmentlist);
		// The orientation setting is stored as text and parsed to an int; a non-numeric value
		// throws NumberFormatException here.
		setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
		setHeader();
		
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		equipList = new ArrayList<TechnicalEquipment>();
		runningList = new ArrayList<Object>();
		equips = new Vector<TechnicalEquipment>();
		lv = (ListView)findViewById(R.id.lv_technicalequipmentlist);
		searchBtn = (Button)findViewById(R.id.btn_technicalequipmentlist_search);
		searchBtn.setOnClickListener(this);
		searchEt = (EditText)findViewById(R.id.et_technicalequipmentlist_search);
		searchEt.setOnKeyListener(this);
		retFields = new Vector<String>();
        retFields.add("m_sIdent");
        retFields.add("m_sName");
        retFields.add("m_sRFID");
		fillListView();
		// The list is filled before equip is restored, so equip keeps the item chosen before
		// recreation even though equips has been reloaded.
		if(savedInstanceState != null)
			equip = (TechnicalEquipment) savedInstanceState.getSerializable("tmp");
	}
	
    private void setHeader() {
        // Fills the custom title requested in onCreate; it relies on setContentView having run
        // first.
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.list_title);
        
        TextView title = (TextView)findViewById(R.id.tv_list_title);
        ImageView icon = (ImageView)findViewById(R.id.iv_list_title);
        title.setText("Geräte");
        icon.setImageResource(R.drawable.geraete80x80);
        
    }
	
	/**
	 * Loads every equipment and runs one open-time query per item, so the cost grows with the
	 * number of items.
	 */
	private void fillListView() {	
		equipList.clear();
		runningList.clear();
		equips = (new TechnicalEquipment()).retrieve_All();
		for(int i = 0; i < equips.size(); i++){
			equipList.add(equips.elementAt(i));
			// Only the first open time's activity is shown; an item with no open time gets null,
			// which keeps both lists the same length.
			Vector<ResourceTime> times = (new ResourceTime()).retrieveBy_OpenAction(String.valueOf(equips.elementAt(i).m_nID));
			if(times.size() > 0)
				runningList.add(times.elementAt(0).m_sActivity);
			else
				runningList.add(null);
		}

		// A new adapter is built on every refresh rather than notifying the old one.
		adapter = new TechnicalEquipmentAdapter(this,R.layout.row_technicalequipmentlist,R.id.tv_row_technicalequipment_1,equipList,runningList);
        lv.setAdapter(adapter);
        lv.setOnCreateContextMenuListener(this);
		
        // Switches between the result list and the empty message by the number of rows.
        checkSearchResults(equipList.size());
	}
	
	/**
	 * Same rebuild as fillListView but filtered by the search text; it also hides the keyboard and
	 * toasts the hit count.
	 */
	public void search(){
		equipList.clear();
		runningList.clear();
		equips = (new TechnicalEquipment()).retrieve_Search(searchEt.getText().toString());
		for(int i = 0; i < equips.size(); i++){
			equipList.add(equips.elementAt(i));
			Vector<ResourceTime> times = (new ResourceTime()).retrieveBy_OpenAction(String.valueOf(equips.elementAt(i).m_nID));
			if(times.size() > 0)
				runningList.add(times.elementAt(0).m_sActivity);
			else
				runningList.add(null);
		}		
		adapter = new TechnicalEquipmentAdapter(this,R.layout.row_technicalequipmentlist,R.id.tv_row_technicalequipment_1,equipList,runningList);
		lv.setAdapter(adapter);
		manager.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
        checkSearchResults(equipList.size());
		Toast.makeText(this, "Ihre Suche ergab "+equipList.size()+" Treffer.", Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent i) {
		super.onActivityResult(requestCode, resultCode, i); 
		// Request code 0 returns from the value list and starts a time; any other code is read as
		// a scanner result.
		if(requestCode==TechnicalEquipmentList.REQUEST_TYPE)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				String value = "";
				// The value comes from a DataValue id or from the item's name; with neither extra
				// it stays "" and no time starts.
				if(i.hasExtra("m_nID")){
					DataValue dv = new DataValue();
			        dv.retrieveBy_m_nID(i.getExtras().getInt("m_nID"));
			        value = dv.m_sValue;
				}
				else if(i.hasExtra("useName")){
					value = equip.m_sName.toString();
				}
				
				// Whitespace-only values are skipped as well, so no time starts without a real
				// value.
				if (value!=null && value.trim().toString().length()>0) {
			        final Vector<ResourceTime> openTimes = (new ResourceTime()).retrieveBy_OpenActionClassName(TechnicalEquipment.TableName);
			    	// With the HMP customization, an already open equipment time asks for
			    	// confirmation; otherwise the time starts at once.
			    	if(openTimes.size() > 0 && Customizer.isCustomized_HMP()){
			    		// Final copy so the anonymous "Ja" listener can capture the value.
			    		final String v1 = value;
				    	AlertDialog alert = new AlertDialog.Builder(this).create();
						alert.setTitle("Zeit starten?");
						alert.setMessage("Es läuft bereits eine Zeit für ein Gerät.\nMöchten Sie dennoch die Zeit für dieses Gerät starten?\nLaufende Zeiten werden abgeschlossen.");
		
						alert.setButton("Nein", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							});
						alert.setButton2("Ja", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Every open equipment time is stopped before this item's time
								// starts, so only one equipment time stays open.
								for(ResourceTime res : openTimes)
					        		res.timeStop();
					        	ResourceTime.startTime(equip, null, v1);
								Toast.makeText(TechnicalEquipmentList.this, "Zeit für Gerät "+equip.m_sIdent+" gestartet!", Toast.LENGTH_LONG).show();
						        Log.instance.addUserLogEntry("Zeit für Gerät "+equip.m_sIdent+" gestartet!", false);
						        fillListView();
							}	
						});
		
						alert.show();
	
			    	}
			    	else{
			    		ResourceTime.startTime(equip, null, value);
						Toast.makeText(this, "Zeit für Gerät "+equip.m_sIdent+" gestartet!", Toast.LENGTH_LONG).show();
				        Log.instance.addUserLogEntry("Zeit für Gerät "+equip.m_sIdent+" gestartet!", false);
			    	}
			    	// This runs as soon as alert.show() returns, before the user answers the
			    	// dialog; "Ja" refreshes the list again after it stops and starts times.
			    	fillListView();
		    	}
			}
		}
		else{
			// The request code is not checked further here; the scanner type setting alone decides
			// how the result intent is read.
			if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
		        if(resultCode==Activity.RESULT_OK)
		        {
		            if(i.getExtras() != null) 
		            {
		            	UID = i.getExtras().getString("m_sRFID");
		            	scanAction(UID);
		            }
		        }
		        
			}
			//Scanner: Barcode
			else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
				// A null result means the intent was not a barcode scan result, and nothing is
				// stored.
				BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, i);
				if (result != null) {
					UID = result.getContents();
					scanAction(UID);
				}
				
			}
			//Scanner: External BarcodeScanner
			else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
				
				if(resultCode==Activity.RESULT_OK)
		        {
						if(i.hasExtra("m_sRFID")){
			
							UID = i.getExtras().getString("m_sRFID");
			            	scanAction(UID);
			            	
						}
				}
			}
		}
	}
	
	/**
	 * Stores the scanned ID on equip only if no equipment already carries it; if equip itself
	 * already has this ID, the same "bereits an" toast appears with its own name and nothing
	 * changes.
	 */
	private void scanAction(String scannedID) {
		Vector<TechnicalEquipment> equips = (new TechnicalEquipment()).retrieveBy_m_sRFID(scannedID);
		if(equips.size() == 0){
			equip.m_sRFID = scannedID;
			equip.store();
			Toast.makeText(TechnicalEquipmentList.this, GlobalSettings.instance.m_sBlob+" erfolgreich erfasst!", Toast.LENGTH_LONG).show();
			fillListView();
		}
		else{
			Toast.makeText(TechnicalEquipmentList.this, GlobalSettings.instance.m_sBlob+" bereits an "+equips.elementAt(0).m_sName+" vergeben!", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "tmp" must match the one read back in onCreate.
		if(outState != null){
			outState.putSerializable("tmp", equip);
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the ENTER key down event runs search.
		// Returning false lets the key continue to default handling.
		if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
			search();
		}
		return false;
	}

	//CONTEXT-MENU-STUFF
	public void onClick(DialogInterface dialog, int which) {
			
		// Button index 0 starts a scan by scanner type and 1 clears the tag; the intent is built
		// up front and replaced for the external scanner.
		Intent i = new Intent(this, ScanTag.class);
		switch(which) {
			// scan tag
			case 0:
				//NFC
				if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
					startActivityForResult(i,NFC);
				//BARCODE
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
					BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
					integrator.initiateScan(this);
				}
				//External Scanner
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
		        	i = new Intent(this, ExternalScanTag.class);
		        	startActivityForResult(i, EXTERNAL_BARCODE);
				}
				break;
			// delete tag
			case 1:
				// An empty string is what onCreateContextMenu treats as having no tag, so the menu
				// then offers to create one.
				this.equip.m_sRFID = "";
				this.equip.store();
				Toast.makeText(this, GlobalSettings.instance.m_sBlob+" erfolgreich gelöscht", Toast.LENGTH_LONG).show();
				fillListView();
				break;
		}
	}
	
	/**
	 * Only the search button is wired to this listener, so any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_technicalequipmentlist_search:
				search();
				break;
		}
	}
	
	/**
	 * The menu position indexes equips, which matches the rows because the adapter lists are
	 * filled from equips in the same order.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				
		equip = equips.elementAt(info.position);
		menu.setHeaderTitle(equip.m_sIdent+" "+equip.m_sName);
		// Tag items need the CHANGE permission; items that have a tag get change and delete,
		// untagged items get create unless the HMP customization is active.
		if((new Permissions()).hasPermission("CAJMOB.PERMISSION.TECHNICALEQUIPMENT.CHANGE")){
			//Change or delete an existing tag, otherwise create one (not for HMP)
			if(equip.m_sRFID != null && !equip.m_sRFID.equals("")){
				menu.add(0, Menu_Change, 0, GlobalSettings.instance.m_sBlob+" ändern ...");
				menu.add(0, Menu_Delete, 1, GlobalSettings.instance.m_sBlob+" löschen ...");
			}else{
				if(!Customizer.isCustomized_HMP())
					menu.add(0, Menu_Create, 0, GlobalSettings.instance.m_sBlob+" erfassen ...");
			}
		}
		//Start/Stop ManualTimer
		if((new Permissions()).hasPermission("CAJMOB.PERMISSION.TECHNICALEQUIPMENT.MANUAL")){
			// Looks up open times by the item's ID; if there is one, the first is kept in res for
			// Menu_Deactivate.
			Vector<ResourceTime> times = (new ResourceTime()).retrieveOpenBy_m_nParentID(equip.m_nID.toString());
			if(times.size() > 0){
				res = times.elementAt(0);
				menu.add(0, Menu_Deactivate, 2, "Zeit stoppen ...");
			}
			else{
				menu.add(0, Menu_Activate, 2, "Zeit starten ...");
			}
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		menuItem.getMenuInfo();
		// Both scanner intents are built up front; i goes to the NFC scan and j to the external
		// scanner.
		Intent i = new Intent(this, ScanTag.class);
		Intent j = new Intent(this, ExternalScanTag.class);
		switch (menuItem.getItemId()) {
			// Creating and changing a tag follow the same path, since scanAction overwrites any
			// existing ID.
			case Menu_Create:
				//NFC
				if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
					startActivityForResult(i,NFC);
				//BARCODE
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
					startBarcodeScan();
				//External Scanner
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
					startActivityForResult(j, EXTERNAL_BARCODE);
				break;
				
			case Menu_Delete:
				this.equip.m_sRFID = "";
				this.equip.store();
				Toast.makeText(this, GlobalSettings.instance.m_sBlob+" erfolgreich gelöscht", Toast.LENGTH_LONG).show();
				fillListView();
				break;
			
			case Menu_Change:
				//NFC
				if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
					startActivityForResult(i,NFC);
				//BARCODE
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
					startBarcodeScan();
				//External Scanner
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
					startActivityForResult(j, EXTERNAL_BARCODE);
				break;
				
			case Menu_Activate:
				// With the resource dialog setting "true" (any case), a value is chosen first; its
				// root key joins the setting and the uppercased type, so key "EQ" and type "pump"
				// give "EQ.PUMP".
				if(GlobalSettings.instance.m_sSV_ResourceDLGActive.m_sValue.toLowerCase().equals("true")){
					Intent ti = new Intent(this, DataValuesList.class);
		    		ti.putExtra("rootValue", GlobalSettings.instance.m_sSV_EquipmentTimesKey.m_sValue + "." + equip.m_sEquipmentType.toUpperCase());
		    		startActivityForResult(ti, TechnicalEquipmentList.REQUEST_TYPE);
				} else {
					// Same confirmation as in onActivityResult, but the time starts without a
					// value.
					final Vector<ResourceTime> openTimes = (new ResourceTime()).retrieveBy_OpenActionClassName(TechnicalEquipment.TableName);
			    	if(openTimes.size() > 0 && Customizer.isCustomized_HMP()){
				    	AlertDialog alert = new AlertDialog.Builder(this).create();
						alert.setTitle("Zeit starten?");
						alert.setMessage("Es läuft bereits eine Zeit für ein Gerät.\nMöchten Sie dennoch die Zeit für dieses Gerät starten?\nLaufende Zeiten werden abgeschlossen.");
		
						alert.setButton("Nein", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							});
						alert.setButton2("Ja", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								for (ResourceTime res : openTimes)
					        		res.timeStop();
					        	ResourceTime.startTime(equip);
					        	Toast.makeText(TechnicalEquipmentList.this, "Zeit für Gerät "+equip.m_sIdent+" gestartet!", Toast.LENGTH_LONG).show();
						        Log.instance.addUserLogEntry("Zeit für Gerät "+equip.m_sIdent+" gestartet!", false);
						        fillListView();
							}	
						});
		
						alert.show();
	
			    	}
				    else{
				    	ResourceTime.startTime(equip);
			    		Toast.makeText(this, "Zeit für Gerät "+equip.m_sIdent+" gestartet!", Toast.LENGTH_LONG).show();
				        Log.instance.addUserLogEntry("Zeit für Gerät "+equip.m_sIdent+" gestartet!", false);
				    }
					// Runs as soon as alert.show() returns, before the user answers; "Ja"
					// refreshes the list again.
					fillListView();
				}
				break;
				
			case Menu_Deactivate:
				// res belongs to the item whose menu was just built, because onCreateContextMenu
				// sets it before any Deactivate item exists.
				res.timeStop();
				Toast.makeText(this, "Zeit für Gerät "+equip.m_sIdent+" gestoppt!", Toast.LENGTH_LONG).show();
		        Log.instance.addUserLogEntry("Zeit für Gerät "+equip.m_sIdent+" gestoppt!", false);
				fillListView();
				break;
		}
		// Returning false lets Android keep passing the selection on even though it was handled
		// here.
		return false;
	}
	
	/**
	 * A positive size shows the list and its count; zero hides the list and shows the hint to
	 * search for "*".
	 */
	private void checkSearchResults(int size){
		TextView tvMsgHeader = (TextView)findViewById(R.id.tv_technicalequipmentlist_msgHeader);
		LinearLayout llMsg = (LinearLayout)findViewById(R.id.ll_technicalequipmentlist_msg);
		TextView tvMsg = (TextView)findViewById(R.id.tv_technicalequipmentlist_msg);
		LinearLayout llResult = (LinearLayout)findViewById(R.id.ll_technicalequipmentlist_result);
		if(size > 0){
			tvMsgHeader.setVisibility(View.GONE);
			llMsg.setVisibility(View.GONE);
			tvMsg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			
			TextView tvResult = (TextView)findViewById(R.id.tv_technicalequipmentlist_result);
			tvResult.setText(size+" Treffer");
			llResult.setVisibility(View.VISIBLE);
		}
		else{
			lv.setVisibility(View.GONE);
			tvMsgHeader.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Geräte anzuzeigen.");
			llResult.setVisibility(View.GONE);
		}
	}
	// Start barcode scan
	private void startBarcodeScan(){
		// Same launch as the barcode branch of the dialog onClick; the result comes back through
		// parseActivityResult in onActivityResult.
		BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
		integrator.initiateScan(this);
	}
}
