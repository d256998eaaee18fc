/*
 * Shows the signed-in user's hand stock as a searchable list and lets the user book an item from
 * it, either to the user's main stock or onto the active facility report. onCreate builds the
 * screen and calls fillListView, which loads the stock and its rows into stpList. The search
 * button, the Enter key, a Bluetooth scanner message or a barcode-app result all refill stpList
 * through search. A long press stores the row in clickedElement, and the context menu resolves the
 * target and opens Buchung to ask for a quantity. onActivityResult then runs the booking with the
 * handlager, hauptlager or activeReport and what fields set earlier, so the menu step must come
 * before its matching result.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import de.brarolor.cajacmobile.adapter.LagerAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.StockAccountRecord;
import de.brarolor.cajacmobile.kernel.StockToPart;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.X;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Activity, die das Handlager anzeigt.
 * 
 */
public class Handlager extends Activity implements View.OnKeyListener, View.OnClickListener, View.OnCreateContextMenuListener {
	private final String TAG = Handlager.class.getSimpleName();
						
	private Button 				scanBtn;
	/**
	 * Untyped list behind the adapter, holding the same rows as stps; it is refilled on every load
	 * or search, so context-menu positions index it directly.
	 */
	private ArrayList 			stpList;
	private Vector<StockToPart> stps;
	/**
	 * First stock owned by the current user; it stays null until fillListView finds a valid one,
	 * and search returns early while it is null.
	 */
	private Stock 				handlager;
	/**
	 * Set only in the main-stock menu branch and read later as the target of the
	 * REQUEST_TO_HANDLAGER booking.
	 */
	private Stock 				hauptlager;
	private Vector<Stock> 		lager;
	private LagerAdapter		adapter = null;
	private EditText 			searchEt;
	private Button 				searchBtn;
	private InputMethodManager 	manager;
	private ListView 			lv;
	private AlertDialog 		cajDialog;
	/**
	 * Row under the last long press, read by the menu handlers and by the background availability
	 * task.
	 */
	private StockToPart 		clickedElement;
	/**
	 * Part loaded by the ID of clickedElement; its unit is passed to Buchung, and the object
	 * itself goes to the booking call.
	 */
	private Part 				what;
	private static final int 	MENU_TO_HAUPTLAGER = 0;
	private static final int 	MENU_TO_REPORT = 1;
	/**
	 * Request codes for the two Buchung screens; onActivityResult treats every other code as a
	 * barcode-app result.
	 */
	private static final int 	REQUEST_TO_HANDLAGER		= 0;
	private static final int 	REQUEST_TO_REPORT			= 1;
	/**
	 * Set in the report menu branch and reused when the REQUEST_TO_REPORT result arrives.
	 */
	private FacilityReport 		activeReport;
	private Button				btn_barcode;
	
	/**
	 * Initialisiert die grafische Oberfläche.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);	
				    	
    	// Android requires window features to be requested before setContentView, otherwise it
    	// throws.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	
		setContentView(R.layout.lager);
		
		// The orientation setting is stored as text holding an integer constant; a non-numeric
		// value makes parseInt throw here.
		setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
		
		// Runs after setContentView because the custom title views are looked up through
		// findViewById.
		setHeader();	
		
		/* Variablen initialisieren ...
		 */
		stpList 		= new ArrayList();
		stps			= new Vector<StockToPart>();
		lager			= new Vector<Stock>();
		manager			= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		searchBtn 		= (Button) findViewById(R.id.btn_lager_search);
		searchBtn.setOnClickListener( this );
		
		searchEt 		= (EditText) findViewById(R.id.et_lager_search);
		searchEt.setOnKeyListener( this );	
		
		lv				= (ListView) findViewById(R.id.lv_lager);
		
		// Interface für Barcode-Scanner vorbereiten ...
		ExternalBarcodeScannerService.instance.setHandler(btHandler);
		
		btn_barcode  	= (Button) findViewById(R.id.btn_lager_barcode);
		// The barcode button is shown only when the setting reads "true" in any letter case; GONE
		// otherwise leaves no empty space.
		if( GlobalSettings.instance.m_sSV_BarcodeAppScanInStocks.m_sValue.toLowerCase().equals("true") ){
			btn_barcode.setVisibility(View.VISIBLE);
			btn_barcode.setOnClickListener(this);
		} else {
			btn_barcode.setVisibility(View.GONE);
		}
		
		// Called last because it needs lv and the message views found above.
		fillListView();
	}    
	
    /**
     * Titelleiste setzen. 
     */
	private void setHeader(){
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.list_title);
    	TextView 	title = (TextView) findViewById(R.id.tv_list_title);
    	ImageView 	icon = (ImageView) findViewById(R.id.iv_list_title);
    	title.setText("Handlager");    		
    	icon.setImageResource(R.drawable.handlager80x80);
	}
	
	/**
	 * Listview mit Daten füllen.
	 */
	private void fillListView(){
		stpList.clear();
		// Queries the stocks owned by the current user's ID; only the first result is treated as
		// the hand stock.
		lager = new Stock().retrieveBy_m_cOwner(GlobalSettings.instance.m_pCurrentUser.m_nID.toString());
		
		if( lager.size() > 0 && lager.elementAt(0).isValidId()){
			handlager = lager.elementAt(0);
			stps = new Vector<StockToPart>();
			// Setting value "1" selects the query named for including quantity 0; any other value
			// uses the plain reference query.
			if(GlobalSettings.instance.m_sSV_ShowZeroQuantInHandlager.m_sValue.equals("1")){
				stps = new StockToPart().retrieveBy_m_cReferenceWithQuant0(handlager.m_nID.toString());
			} else {
				stps = new StockToPart().retrieveBy_m_cReference(handlager.m_nID.toString());
			}
			for(int i=0; i<stps.size(); i++){
				stpList.add(stps.elementAt(i));
			}
		} else {
			// With no valid hand stock the dialog's button closes the activity, while the code
			// below still binds an empty list, which shows the zero-hits message.
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage("Es wurde kein Handlager für den angemeldeten Benutzer gefunden.");
			alert.setButton("Schließen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					finish();
				}
			} );
			alert.show();
		}
		
		// A new adapter is built on every load instead of notifying the old one, so the list
		// always reflects the current stpList.
		adapter = new LagerAdapter(this, R.layout.row_lager, R.id.tv_row_lager_1, stpList);
		lv.setAdapter(adapter);
		lv.setOnCreateContextMenuListener(this);
		checkSearchResults(stpList.size());
	}
	
	/**
	 * Bereich unterhalb Listview füllen.
	 * @param size Listenlänge
	 */
	private void checkSearchResults(int size){
		TextView tvMsgHeader = (TextView) findViewById(R.id.tv_lager_msgHeader);
		LinearLayout llMsg = (LinearLayout) findViewById(R.id.ll_lager_msg);
		TextView tvMsg = (TextView) findViewById(R.id.tv_lager_msg);
		LinearLayout llResult = (LinearLayout) findViewById(R.id.ll_lager_result);
		// A positive count shows the list and, for example, "12 Treffer"; zero hides the list and
		// shows the hint to search for "*".
		if(size > 0){
			tvMsgHeader.setVisibility(View.GONE);
			llMsg.setVisibility(View.GONE);
			tvMsg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			
			TextView tvResult = (TextView) findViewById(R.id.tv_lager_result);
			tvResult.setText(size+" Treffer");
		} else {
			lv.setVisibility(View.GONE);
			tvMsgHeader.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Artikel anzuzeigen.");
		}
		
		/* Ganz unten steht was gerade in Verwendung ist.
		 */
		TextView tv_inUse = (TextView) findViewById(R.id.tv_lager_inuse);
		// The footer appears only for a valid hand stock; INVISIBLE keeps its space in the layout.
		if(handlager!=null && handlager.isValidId()){
			tv_inUse.setText("In Verwendung: "+handlager.m_sName);
			tv_inUse.setVisibility(View.VISIBLE);
			llResult.setVisibility(View.VISIBLE);
		} else {
			llResult.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Suche starten.
	 */
	public void search(){
		if(handlager == null) return;
		stpList.clear();
		// The text is passed as typed, scoped to the hand stock's ID, and the matching happens
		// inside retrieve_Search.
		stps = new StockToPart().retrieve_Search(handlager.m_nID.toString(), searchEt.getText().toString());
		
		for(int i=0; i<stps.size(); i++){
			stpList.add(stps.elementAt(i));
		}	
		
		adapter = new LagerAdapter(this, R.layout.row_lager, R.id.tv_row_lager_1, stpList);
		lv.setAdapter(adapter);
		// Closes the soft keyboard so the result list is not covered.
		manager.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
		checkSearchResults(stpList.size());
		Toast.makeText(this, "Ihre Suche ergab "+stpList.size()+" Treffer.", Toast.LENGTH_LONG).show();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		switch( view.getId() ){
		case R.id.btn_lager_search:
			search();
			break;
		case R.id.btn_lager_barcode:
			// The scan result comes back through onActivityResult, where the default branch
			// handles it.
			BarcodeScannerIntegrator bcInt = new BarcodeScannerIntegrator(this, this);
			bcInt.initiateScan(this);
			break;
		}		
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch( keyCode ){
		case KeyEvent.KEYCODE_ENTER:
			// Enter sends a down and an up event; reacting only to the down event runs one search
			// per press.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				search();
			}
			break;
		}	
		// Returning false lets the EditText still process the key itself.
		return false;
	}			
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);    	
		
		// When menuInfo is not adapter info the cast gives null and clickedElement keeps the
		// previously clicked row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    if (info!=null){
	    	clickedElement = (StockToPart)stpList.get(info.position);
	    }
	    menu.setHeaderTitle(clickedElement.m_sName+" - Menge: "+clickedElement.m_rQuant);
    	
    	// The item IDs are the constants that onContextItemSelected switches on.
    	menu.add(0, MENU_TO_HAUPTLAGER, 0, "Nach Hauptlager buchen ...");
    	menu.add(0, MENU_TO_REPORT, 1, "Auf Meldung buchen ...");
    }
    
    public boolean onContextItemSelected(MenuItem menuItem) {
        menuItem.getMenuInfo();

        switch (menuItem.getItemId()) {
	        case MENU_TO_HAUPTLAGER: {
	        	// Booking to the main stock requires the configured WLAN; otherwise a dialog names
	        	// that network.
	        	if( X.connectedToWLAN(this) ){
		        	hauptlager = new Stock();
		        	// The main stock ID is stored on the user as text and parsed as an int, which
		        	// throws if it is not numeric.
		        	hauptlager.retrieveBy_m_nID(Integer.parseInt(GlobalSettings.instance.m_pCurrentUser.m_sMainStock));
		        	if(!hauptlager.isValidId()){
		        		showDialog("Kein zugewiesenes Hauptlager gefunden, auf das gebucht werden könnte.");
		        		break;
		        	}
		        	
					cajDialog = new CajProgressDialog(this, "Lädt", "Bitte warten ...").create();
					cajDialog.show();	
					
			    	// Hier wird geprüft, ob der Server verfügbar ist und die Buchung durchgeführt werden kann ...
					AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
			    		@Override
			    		protected List doInBackground(Void... params) {
			    			List status = AutomatedTasks.checkAvailability();
			    			if( (Boolean)status.get(0) == true ){
				    			what = new Part();
				    			what.retrieveBy_m_nID(clickedElement.m_nID);	
				    			// The current quantity of the part in the hand stock becomes
				    			// maxAmount, the upper limit offered in Buchung.
				    			Float quant = Float.valueOf(handlager.getQuant(String.valueOf(what.m_nID), false));
					    		status = new ArrayList();
					    		status.add(true);
					    		status.add("");
					    		status.add(quant);
					    		status.add(false);
				    		}
			    			return status;
			    		}
			    		
			    		@Override
			    		protected void onPostExecute(List status) {
			    			// Runs on the UI thread, so it can dismiss the dialog and start the
			    			// activity.
			    			if( (Boolean) status.get(0) == true){
			    				cajDialog.dismiss();
					        	
			    				Float quant = (Float)status.get(2);
					        	
			    				Intent i = new Intent(Handlager.this, Buchung.class);
								i.putExtra("stockTo", hauptlager.m_sName);
								i.putExtra("stockFrom", handlager.m_sName);
								i.putExtra("what", clickedElement.m_sName);
								i.putExtra("maxAmount", quant);
								i.putExtra("unit", what.m_sMe);
								startActivityForResult(i, REQUEST_TO_HANDLAGER);			    				
		        	
			    			} else {
			    				cajDialog.dismiss();
			    				// Index 1 carries the reason returned by checkAvailability.
			    				showDialog("Buchung nicht durchführbar!\n"+status.get(1).toString());
			    			}
			    		}
			    	};
					task.execute((Void[])null); // Starte Aufgabe ...
	        	
	        	} else {
		    		showDialog("Sie müssen sich im Bereich des WLAN-Netzwerkes \""+GlobalSettings.instance.m_sSV_HauptlagerWlan.m_sValue+"\" befinden um eine Buchung vorzunehmen.\nStellen Sie ggf. sicher, dass WLAN aktiviert ist.");
	        	}	
	            break;
 	        }
	        
	        case MENU_TO_REPORT:{
	        	activeReport = new FacilityReport();
	        	// The active report's ID comes from the settings; an unknown ID leaves it invalid
	        	// and shows the dialog below.
	        	activeReport.retrieveBy_m_nID(GlobalSettings.instance.m_sSV_ActiveReport.m_sValue);
	        	
	        	if( activeReport.isValidId() == false){
					showDialog("Keine aktive Meldung gefunden!" +
								"\nEs kann nur auf aktive Meldungen gebucht werden.");
	        	} else {
		        	what = new Part();
					what.retrieveBy_m_nID(clickedElement.m_nID);

	        		Intent i = new Intent(this, Buchung.class);
					i.putExtra("stockTo", activeReport.m_sName);
					i.putExtra("stockFrom", handlager.m_sName);
					i.putExtra("what", clickedElement.m_sName);
					// Unlike the main-stock branch, maxAmount here is the row's cached quantity,
					// not a fresh stock read.
					i.putExtra("maxAmount", clickedElement.m_rQuant);
					i.putExtra("unit", what.m_sMe);
					startActivityForResult(i, REQUEST_TO_REPORT);
	        	}
	        	break;
 	        }
        }
        
    	return false;

    }	
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Buchung results are processed only with RESULT_OK, while any other request code always
		// enters the switch so a failed scan can still be reported.
		if(resultCode == Activity.RESULT_OK || (requestCode != REQUEST_TO_HANDLAGER && requestCode != REQUEST_TO_REPORT)){
        	switch(requestCode){
        	case REQUEST_TO_HANDLAGER:
        		// The quantity arrives as an int extra and is widened to float, so 3 becomes 3.0.
        		float quant = new Float(data.getExtras().getInt("quant")).floatValue();
    	    	// Hier wird die tatsächliche Buchung aufgerufen ...
        		cajDialog = new CajProgressDialog(this, "Buchung", "Bitte warten ...").create();
        		cajDialog.show();
    			// The stock transaction runs in the background; element 0 of its result is a
    			// String for a message toast or a Boolean for the error dialog.
    			AsyncTask<Float, Void, Vector<Object>> task = new AsyncTask<Float, Void, Vector<Object>>() {
    				Vector<Object> tmp;
    	    		@Override
    	    		protected Vector<Object> doInBackground(Float... params) {
    	    			tmp = new StockAccountRecord().execStockTransaction(handlager, hauptlager, what, params[0]);
    	    			return tmp;
    	    		}
    	    		
    	    		@Override
    	    		protected void onPostExecute(Vector<Object> result) {
	        			// The list is reloaded first so the new quantities are visible once the
	        			// dialog closes.
	        			fillListView(); // Liste aktualisieren ...
	    				cajDialog.dismiss();
		        		if(result.elementAt(0) instanceof String){
		        			Toast.makeText(Handlager.this, result.elementAt(0).toString(), Toast.LENGTH_LONG).show();
		        		} else if( result.elementAt(0) instanceof Boolean ){
		        			showDialog("Es ist ein Fehler bei der Buchung aufgetreten!\nBitte wenden Sie sich an Ihren Systemadministrator.");
		        		}				                	
	    	    	}        		
	    		};	    		
	    		task.execute( quant );        		
        		break;
        	case REQUEST_TO_REPORT:
        		quant = new Float(data.getExtras().getInt("quant")).floatValue();

	    		// The report booking runs synchronously on the UI thread and returns the message
	    		// shown as a toast.
	    		String retMsg = new StockAccountRecord().execStockToReport(handlager, activeReport, what, quant);
	    		Toast.makeText(this, retMsg, Toast.LENGTH_LONG).show();
    			fillListView(); // Liste aktualisieren ...
        		break; 
        		
        	default:
        		// Scan results are handled only when the scanner type is "BARCODE" or the
        		// barcode-app setting reads "true".
        		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE") ||
        				GlobalSettings.instance.m_sSV_BarcodeAppScanInStocks.m_sValue.toLowerCase().equals("true")){
	        		if(resultCode == RESULT_OK){
	        			BarcodeScannerResult scanResult = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, data);
	        		
	        			if(scanResult != null){
	        				// The scanned content fills the search field and runs the same search
	        				// as a typed query.
	        				searchEt.setText(scanResult.getContents());
	        				search();
	        			}
	        		} else {
	        			Toast.makeText(this, "Kein Barcode erkannt!", Toast.LENGTH_LONG).show();
	        		}
        		}
        	}
        }
	}	
	
	/**
	 * Hinweisdialog anzeigen.
	 * @param sMessage String auszugebende Nachricht
	 */
	private void showDialog(String sMessage){
		// The listener is empty, so the button only closes the dialog.
		AlertDialog info = new AlertDialog.Builder(this).create();
		info.setTitle("Hinweis");
		info.setMessage(sMessage);
		info.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		} );
		info.show();		
	}
	
	/* (non-Javadoc)
	 * Handler, in welchem auf Nachrichten aus dem Bluetooth Barcode Scanner reagiert wird.
	 */
	private final Handler btHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            // Message vom Barcode-Scanner
	            case 0:{
	        		// A message with what 0 carries the scanned value under the key "0"; other
	        		// message codes are ignored.
	        		String scannedUID = msg.getData().getString(String.valueOf(0));
	        		
	        		searchEt.setText(scannedUID);
	    			search();
	            }
	        }
	    }
	};

	
}
