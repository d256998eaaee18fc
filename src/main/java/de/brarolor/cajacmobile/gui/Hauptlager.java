/*
 * Shows the parts held in the current user's main stock, lets the user search them by text or
 * barcode, and books a chosen quantity from that main stock into the user's own hand stock.
 * onCreate wires the views according to the settings and calls fillListView, which loads the stock
 * rows into stpList and hands them to a LagerAdapter; checkSearchResults then switches between the
 * list and an empty-result message. A long click checks WLAN and the hand stock, reads the
 * available quantity on a background thread and opens Buchung. onActivityResult takes the amount
 * entered there and runs the stock transaction, or treats the result as a scanned code to search
 * for. The fields hauptlager, handlager, what and articleHauptlager carry state between these
 * steps, so a booking only works after a long click has filled them.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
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
 * Acts as its own listener for the search button, the scan buttons, the Enter key in the search
 * field and long clicks on list rows, so onClick and onKey tell the sources apart by view id and
 * key code.
 */
public class Hauptlager extends Activity implements OnKeyListener, OnClickListener, OnItemLongClickListener {
	
	
	/*--->PRIVATE ATTRIBUTES<--------------------------------------------------------------------*/
	

	private final String TAG			= "Hauptlager";
	/**
	 * Stock type passed to the main-stock query in fillListView.
	 */
	private final String HAUPTLAGER 	= "Hauptlager";
	
	
	private Button searchBtn;
	private EditText searchEt;
	private ListView lv;
	private Button btn_barcode;
	private Button btn_scan;
	private LinearLayout ll_scan;
	
	/**
	 * Raw result of the main-stock query; only its first element is used.
	 */
	private Vector<Stock> lager;
	private Vector<StockToPart> stps;
	private Stock hauptlager;
	/**
	 * Stock owned by the current user, looked up on each long click and used as the booking
	 * target.
	 */
	private Stock handlager;
	/**
	 * Part and row chosen by the last long click, written on the background thread and read later
	 * when the booking runs.
	 */
	private Part what;
	private StockToPart articleHauptlager;
	private StockToPart articleHandlager;
	
	/**
	 * Backing list of the adapter, cleared and refilled on every reload or search.
	 */
	private ArrayList stpList;	
	private InputMethodManager manager;
	/**
	 * Request code for Buchung; scan results arrive under other request codes and take the other
	 * branch in onActivityResult.
	 */
	private static final int REQUEST_TO_HANDLAGER 	= 0;
	private LagerAdapter adapter 					= null;
	private AlertDialog cajDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Customizer.setLayout(this);
		
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setHeader can
        // only set the title layout after that.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.lager);
        // The orientation setting is stored as text, so a value that is not an integer throws
        // NumberFormatException here.
        this.setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
        this.setHeader();
        
        stps = new Vector<StockToPart>();
        lager = new Vector<Stock>();		
		stpList = new ArrayList();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.lv = (ListView) findViewById(R.id.lv_lager);
		
		searchBtn = (Button) findViewById(R.id.btn_lager_search);
		searchBtn.setOnClickListener(this);
		
		searchEt = (EditText) findViewById(R.id.et_lager_search);
		searchEt.setOnKeyListener(this);
		
				
		
				
		// External scanner messages are delivered to btHandler from now on.
		ExternalBarcodeScannerService.instance.setHandler(this.btHandler);
		
		/*---scanner-button 1---*/   
		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
			// The internal scanner row is shown only for scanner type BARCODE; otherwise btn_scan
			// stays null and never gets a listener.
			ll_scan = (LinearLayout) findViewById(R.id.ll_lager_scanner);
			ll_scan.setVisibility(LinearLayout.VISIBLE);
			btn_scan = (Button) findViewById(R.id.btn_lager_scanner);
			btn_scan.setOnClickListener(this);
			
		}
		
		/*---scanner-button 2---*/   
		this.btn_barcode = (Button) findViewById(R.id.btn_lager_barcode);
		
		/*---we only display this button when the settings-option "use barcode application" ist set to true---*/
		/*---(by default this button is not visible)---*/
		if(GlobalSettings.instance.m_sSV_BarcodeAppScanInStocks.m_sValue.toLowerCase().equals("true")){
			// The comparison ignores case, so "True" or "TRUE" also show the barcode-app button.
			this.btn_barcode.setVisibility(LinearLayout.VISIBLE);
			this.btn_barcode.setOnClickListener(this);
		}
		else{
			this.btn_barcode.setVisibility(LinearLayout.GONE);
		}
		
		this.lv = (ListView) findViewById(R.id.lv_lager);
		
		this.fillListView();
		
	}
	
	
	
	/**
	 * Replaces the window title with the list_title layout and fills it with a fixed caption and
	 * icon.
	 */
	private void setHeader(){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.list_title);
		TextView title = (TextView) findViewById(R.id.tv_list_title);
		ImageView icon = (ImageView) findViewById(R.id.iv_list_title);
		
		title.setText("Hauptlager");
		icon.setImageResource(R.drawable.hauptlager80x80);
	}
	
	
	/**
	 * Rebuilds the list from the main stock of the current user, then updates the result views; it
	 * is also called again after each booking to show the new quantities.
	 */
	private void fillListView(){
		
		this.stpList.clear();
		
		/*---we retrieve that kind of stock that is used as an initial source for all transactions...---*/
		/*---this is marked as "main stock" and must exists only one time---*/
		/*---we use the main stock of the current user to select the appropriate main stock---*/
		lager = new Stock().retrieveBy_m_sStockType_m_sMainStock(HAUPTLAGER,GlobalSettings.instance.m_pCurrentUser.m_sMainStock);

		
		// An empty result or an invalid first stock leaves hauptlager unchanged, so the list stays
		// empty and the no-stock dialog appears if none was ever found.
		if((lager.size() > 0) && lager.elementAt(0).isValidId()){
			
			this.hauptlager = lager.elementAt(0);
			this.stps = new Vector<StockToPart>();
			
			// Only the setting value "1" includes rows with zero quantity; any other value uses
			// the plain reference query.
			if(GlobalSettings.instance.m_sSV_ShowZeroQuantInHauptlager.m_sValue.equals("1")){
				this.stps = new StockToPart().retrieveBy_m_cReferenceWithQuant0(this.hauptlager.m_nID.toString());
			}
			else{
				this.stps = new StockToPart().retrieveBy_m_cReference(this.hauptlager.m_nID.toString());
			}
			
			for(int i=0; i<stps.size(); i++){
				this.stpList.add(stps.elementAt(i));
			} 
			
		}
		
		// A new adapter is created on each call instead of notifying the old one, and the
		// long-click listener is attached to the list again.
		this.adapter = new LagerAdapter(this, R.layout.row_lager, R.id.tv_row_lager_1, this.stpList);
 		this.lv.setAdapter(adapter);
 		this.lv.setOnItemLongClickListener(this);
 		
 		/*---alert that gives the user a hint that ther is no matching stock---*/
 		if(hauptlager == null){
 			// Closing this dialog calls finish(), so without a main stock the screen cannot be
 			// used.
 			AlertDialog noLager = new AlertDialog.Builder(Hauptlager.this).create();
	    	noLager.setTitle("Hinweis");
	    	noLager.setMessage("Es wurde kein zugewiesenes Hauptlager gefunden.");
	    	noLager.setButton("Schließen", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
	    	noLager.show(); 
		}
		
		/*---encapsulated section in order to handle the view---*/
		checkSearchResults(this.stpList.size());
		
	}
	
	
	
	/**
	 * Shows either the list with a hit count or the empty-result hint, for example size 3 gives "3
	 * Treffer" and size 0 hides the list.
	 */
	private void checkSearchResults(int size){
		/*---prepare for result-output!---*/
 		TextView tvMsgHeader = (TextView) findViewById(R.id.tv_lager_msgHeader);
 		LinearLayout llMsg = (LinearLayout) findViewById(R.id.ll_lager_msg);
 		TextView tvMsg = (TextView) findViewById(R.id.tv_lager_msg);
 		LinearLayout llResult = (LinearLayout) findViewById(R.id.ll_lager_result);
 		
 		if(size > 0){
 			tvMsgHeader.setVisibility(LinearLayout.GONE);
 			llMsg.setVisibility(LinearLayout.GONE);
 			tvMsg.setVisibility(LinearLayout.GONE);
 			this.lv.setVisibility(ListView.VISIBLE);
 			
 			TextView tvResult = (TextView) findViewById(R.id.tv_lager_result);
 			tvResult.setText(size+" Treffer");
 		}
 		else{	
 			this.lv.setVisibility(ListView.GONE);
 			tvMsgHeader.setVisibility(LinearLayout.VISIBLE);
 			llMsg.setVisibility(LinearLayout.VISIBLE);
 			tvMsg.setVisibility(LinearLayout.VISIBLE);
 			tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Artikel anzuzeigen.");
 		}
 		
 		/*---here we display the user the stock that he actually...---*/
		TextView tv_inUse = (TextView) findViewById(R.id.tv_lager_inuse);
 		// INVISIBLE keeps the space of the result row in the layout while hiding it when no valid
 		// main stock is set.
 		if((this.hauptlager != null) && (this.hauptlager.isValidId())){
 			tv_inUse.setText("In Verwendung: "+this.hauptlager.m_sName);
 			tv_inUse.setVisibility(TextView.VISIBLE);
 			llResult.setVisibility(LinearLayout.VISIBLE);
 		}
 		else{
 			llResult.setVisibility(LinearLayout.INVISIBLE);
 		}
		
	}
	
	
	
	/**
	 * Always queries with the zero-quantity variant, whatever the setting used by fillListView,
	 * and reads hauptlager's ID.
	 */
	public void search(){
			
 		this.stpList.clear();
 		stps = new StockToPart().retrieve_SearchWithQuant0(this.hauptlager.m_nID.toString(), this.searchEt.getText().toString());
 		
 		for(int i=0; i<stps.size(); i++){
			this.stpList.add(stps.elementAt(i));
		} 
 		
 		this.adapter = new LagerAdapter(this, R.layout.row_lager, R.id.tv_row_lager_1, this.stpList);
 		this.lv.setAdapter(adapter);
 		
 		// Hides the soft keyboard so the results are not covered.
 		this.manager.hideSoftInputFromWindow(this.searchEt.getWindowToken(), 0);
		
		
		/*---we invoke the method that gives us the information about the current state of the result after a search-operation---*/
		this.checkSearchResults(this.stpList.size());
		
 		Toast.makeText(this, "Ihre Suche ergab "+this.stpList.size()+" Treffer.", Toast.LENGTH_LONG).show();
	
	}
	
	
	
	
	
	/*--->EVENT-HANDLING<-------------------------------------------------------------------------*/
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter starts a search, so one press does not search twice;
		// returning false lets the field handle the key as usual.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			this.search();
		}
		return false;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.btn_lager_search:
				search();
				break;
			case R.id.btn_lager_barcode:
				/*---BARCODE-APP---*/
				BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
				// The scan result comes back through onActivityResult.
				integrator.initiateScan(this);
				break;
			case R.id.btn_lager_scanner:
				/*---INTERNAL BARCODE-SCANNER---*/
				if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
					integrator = new BarcodeScannerIntegrator(this, this);
					integrator.initiateScan(this);
				}
				/*---EXTERNAL BARCODE-SCANNER---*/
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
				}
				else{
					Toast.makeText(this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
	
	
	
	/*---simple, one-click booking---*/
	/*---item-long-click (because of android-convention a long-click on an item)---*/
	/*---means that some bigger operations might will performed for the clicked item...---*/
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
		
		/*---start the booking process if the user is currenlty connected to the WLAN-network of the company...---*/
		if(X.connectedToWLAN(this)){
			
			/*---first we check whether there is a matching handlager and open a dialog that indicates that the work is in progress---*/
			/*---if yes, we open the dialog for the booking operation---*/
			this.handlager = new Stock();
			// Fills the new Stock object in place with the stock whose owner is the current user.
			this.handlager.retrieveBy_m_cOwner(GlobalSettings.instance.m_pCurrentUser.m_nID.toString());
			if(!handlager.isValidId()){
				this.showDialog("Kein zugewiesenes Handlager gefunden, auf das gebucht werden könnte.");
			}
			else{
				
				// Stays open until onPostExecute dismisses it on either outcome.
				cajDialog = new CajProgressDialog(Hauptlager.this, "Lädt", "Bitte warten ...").create();
				cajDialog.show();
				
				AsyncTask<Integer, Void, List> task = new AsyncTask<Integer, Void, List>(){
					
					@Override
					protected List doInBackground(Integer... params) {
						
						/*---we check whether the connection is ready---*/
						List status 	= AutomatedTasks.checkAvailability();
						
						/*---if yes, get the quant...---*/
						if((Boolean) status.get(0) == true){
							// Runs off the UI thread; params[0] is the list position passed to
							// execute, and the fields set here are read by onPostExecute and
							// onActivityResult.
							articleHauptlager = (StockToPart) stpList.get(params[0]);
							what = new Part();
							what.retrieveBy_m_nID(articleHauptlager.m_nID);
							Float quant = Float.valueOf(hauptlager.getQuant(String.valueOf(what.m_nID), false));
							
							// Builds the same layout as the failure case: index 0 success flag,
							// index 1 message, index 2 available quantity.
							status 				= new ArrayList();
							status.add(true);
							status.add("");
							status.add(quant);
							status.add(false);
						}
						/*---push the data to the dialog---*/
						return status;
					}
					
					
					@Override
					protected void onPostExecute(List status) {
						
						// On failure, index 1 holds the message returned by checkAvailability and
						// is shown in the dialog.
						if((Boolean) status.get(0) == true){
							cajDialog.dismiss();
							Float quant = (Float) status.get(2);
							Intent i = new Intent(Hauptlager.this, Buchung.class);
							i.putExtra("stockTo", 		handlager.m_sName);
							i.putExtra("stockFrom", 	hauptlager.m_sName);
							i.putExtra("what", 			articleHauptlager.m_sName);
							// The available quantity is passed to Buchung as the maximum amount to
							// book.
							i.putExtra("maxAmount", 	quant);
							i.putExtra("unit", 			what.m_sMe);
							startActivityForResult(i, REQUEST_TO_HANDLAGER);
							
						}
						else{
							/*---inform the user that something went wrong---*/
							cajDialog.dismiss();
							showDialog("Buchung nicht durchführbar!\n"+status.get(1).toString());
						}
						
					}
					
				};
				// Passes the long-clicked position as the only task parameter.
				task.execute(pos);
			}
		}
		else{
			this.showDialog("Sie müssen sich im Bereich des WLAN-Netzwerkes \""+GlobalSettings.instance.m_sSV_HauptlagerWlan.m_sValue+"\" befinden um eine Buchung vorzunehmen.\n" +
					"Stellen Sie ggf. sicher, dass WLAN aktiviert ist.");
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	
	
	/*---handle the data that the user selected in the booking-dialog---*/
	/*---if necessary, execute the rule booking transaction---*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent i) {
	    super.onActivityResult(requestCode, resultCode, i);
    	
	   
	    // A booking is only run on RESULT_OK, but scan results pass here for any result code so
	    // that a cancelled scan still shows "Kein Barcode erkannt!".
	    if(resultCode == RESULT_OK || requestCode != REQUEST_TO_HANDLAGER){
	    	
	    	/*---booking to handlager...---*/
	    	if(requestCode == REQUEST_TO_HANDLAGER){
	    	
    			// Buchung returns the amount as an int, which is widened to float, for example 5
    			// becomes 5.0.
    			final float quant 						= (new Float(i.getExtras().getInt("quant")));
		    	
		    	cajDialog = new CajProgressDialog(Hauptlager.this, "Buchung", "Bitte warten ...").create();
				cajDialog.show();
				
				AsyncTask<Float, Void, Vector<Object>> task = new AsyncTask<Float, Void, Vector<Object>>(){
	
					@Override
					protected Vector<Object> doInBackground(Float... params) {
						
				    	// Moves the amount from hauptlager to handlager for the part in what, all
				    	// set during the preceding long click.
				    	Vector<Object> tmp = new StockAccountRecord().execStockTransaction(hauptlager, handlager, what, params[0]);
				    				    	
				    	return tmp;
				   
					}
					
					
					@Override
					protected void onPostExecute(Vector<Object> result) {
						
						// Runs on the UI thread after the transaction, so the list shows the
						// changed stock before the message appears.
						fillListView();
						
						/*---display the result-message to the user---*/
				    	cajDialog.dismiss();
				    	// A String in the first element is shown as a toast; a Boolean there leads
				    	// to the error dialog.
				    	if(result.elementAt(0) instanceof String){
				    		Toast.makeText(Hauptlager.this, result.elementAt(0).toString(), Toast.LENGTH_LONG).show();
				    	}
				    	else if(result.elementAt(0) instanceof Boolean){
				    		showDialog("Es ist ein Fehler bei der Buchung aufgetreten!\nBitte wenden Sie sich an Ihren Systemadministrator.");
				    	}
				    	
					}
					
				};
				
				task.execute(quant);
		    	
			
			}
	    	
	    	/*---receiving EAN-Code------*/
	    	/*---handle it in case the result comes from the internal scanner or (else) from a compatible-application---*/
			else if((GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))||
			(GlobalSettings.instance.m_sSV_BarcodeAppScanInStocks.m_sValue.toLowerCase().equals("true"))){
	    	
				if(resultCode == RESULT_OK){
	        		// A null parse result is ignored without a message.
	        		BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, i);
		        	if(result != null){
		        		// The scanned code becomes the search text, so a scan behaves like typing
		        		// the code and pressing search.
		        		searchEt.setText(result.getContents());
		        		search();
		        	}
	        	}
	        	else{
	        		/*---we pass over any kind of errors---*/
	        		Toast.makeText(this, "Kein Barcode erkannt!", Toast.LENGTH_LONG).show();	
	        	}
			}
	    }
	}
	
	
	
	/*---method for displaying messages to the user---*/
	private void showDialog(String msg){
		// The close button has an empty handler; the AlertDialog dismisses itself when the button
		// is pressed.
		AlertDialog info = new AlertDialog.Builder(Hauptlager.this).create();
		info.setTitle("Hinweis");
		info.setMessage(msg);
		info.setButton("Schließen", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		info.show();  
	}
	

	
	/*---receives scanned codes from the external barcode scanner service---*/
	private final Handler btHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) { 			    		
    		switch (msg.what) {
				case 0:
					// Message type 0 carries the scanned code in its data bundle under the key
					// "0".
					String scannedUID = msg.getData().getString(String.valueOf(0));
					searchEt.setText(scannedUID);	
					// search reads hauptlager's ID, so scans received without a main stock only
					// fill the field.
					if(hauptlager != null){
						search();
					}
					break;
    		}
    	}
	};

	
	
}
