/*
 * Records a filling transfer from a main stock into either one tank vehicle or a list of scanned
 * tanks, then sends it to the server over XML-RPC. The TYPE intent extra picks the mode. onCreate
 * builds the views and then tries to preset the destination from an open resource-time entry.
 * Scans arrive through onActivityResult for NFC or camera barcode, or through btHandler for the
 * external scanner, and every scan goes to scanAction, which fills sourceStock, destinationStock
 * or the scanned list and calls checkIfOk to show or hide the save button. Save runs
 * tankBefuellung in the background and closes the activity when the reply reports success.
 */
package de.brarolor.cajacmobile.customize.hmp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.ScanListAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.ScanTag;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.StringCrypter;

import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class ScanAction extends Activity
implements View.OnClickListener {
	public final static String TYPE="TYPE";
	public final static String TYPE_TANK="TANK";
	public final static String TYPE_TANKFAHRZEUG="TANKFAHRZEUG";
	private final static String HAUPTLAGER="Hauptlager";
	/**
	 * Stays empty when the intent has no TYPE extra, and then checkIfOk matches neither mode and
	 * returns false, so saving is never started.
	 */
	private String SET_TYPE="";
	/**
	 * Default fill level for a tank vehicle, used unless the on-board maximum setting holds a
	 * parseable integer.
	 */
	private final static int MAX_AMOUNT=25;
	private final static String PART_IDENT="HMPA10001";
	private final static String EXECTRANSACTION="brarolor.execStockTransaction";
	private final static String EXECFILLTANK="brarolor.execFillTank";
	/**
	 * These request codes go to startActivityForResult and come back into scanAction, where they
	 * decide how a scanned code is looked up.
	 */
	private final static int REQUEST_SCAN_DESTINATION=0;
	private final static int REQUEST_SCAN_SOURCE=1;
	private final static int REQUEST_SCAN_SCANLIST=2;
	private Stock destinationStock;
	private Stock sourceStock;
	private Button btn_save;
	private Button btn_cancel;
	private TextView tv_destination;
	private TextView tv_source;
	private Button btn_scan_destination;
	private Button btn_scan_source;
	private LinearLayout ll_destination_vehicle;
	private RelativeLayout rl_scanlist;
	private ListView lv_scanlist;
	private Button btn_scan_list;
	/**
	 * Tanks collected in TANK mode. The adapter shows this same Vector, so each change needs
	 * notifyDataSetChanged, and the background task reads it to build the tank id list.
	 */
	private Vector<FacilityBase> scanned;
	private ScanListAdapter adapter;
	/**
	 * Progress dialog shown while the server call runs and dismissed in onPostExecute.
	 */
	private AlertDialog cajDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout((Activity) this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_scanaction);
		cajDialog = new CajProgressDialog(this,
				"Befüllung",
				"Bitte warten ...").create();
		// Only the external scanner pushes scans through btHandler; the other scanner types
		// deliver results through onActivityResult.
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
			ExternalBarcodeScannerService.instance.setHandler(btHandler);
		}
		if (getIntent().hasExtra(TYPE)) {
			SET_TYPE=getIntent().getExtras().getString(TYPE);
		}
		init();
		// Must run after init, because it writes into tv_destination and checkIfOk reads the views
		// and the scanned list that init creates.
		checkForVehicleTime();
	}

	/**
	 * Binds the views and sets visibility by mode: TANK hides the vehicle destination row and
	 * shows the scan list, and any other value does the opposite.
	 */
	private void init() {
		TextView tv_info=(TextView)findViewById(R.id.tv_hmp_scanaction_info);
		String identifierType="den Barcode";
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")) {
			identifierType="das RFID-Tag"; 
		}
		tv_info.setText("Bitte scannen Sie nun "+identifierType+" des Hauptlagers, aus dem die Befüllung vorgenommen werden soll.");
		TextView tv_destinationHeader=(TextView)findViewById(R.id.tv_hmp_scanaction_destinationHeader);
		if (SET_TYPE.equals(TYPE_TANKFAHRZEUG)) {
			tv_destinationHeader.setText("Tankfahrzeug:");
		} else if (SET_TYPE.equals(TYPE_TANK)) {
			tv_destinationHeader.setText("Tank(s):");
		}
		tv_destination=(TextView)findViewById(R.id.tv_hmp_scanaction_destination);
		tv_source=(TextView)findViewById(R.id.tv_hmp_scanaction_mainstock);
		ll_destination_vehicle=(LinearLayout)findViewById(R.id.ll_hmp_scanaction_destination);
		if (SET_TYPE.equals(TYPE_TANK)) {
			ll_destination_vehicle.setVisibility(LinearLayout.GONE);
		} else {
			ll_destination_vehicle.setVisibility(LinearLayout.VISIBLE);
		}
		rl_scanlist=(RelativeLayout)findViewById(R.id.rl_hmp_scanaction_scanlist);
		if (SET_TYPE.equals(TYPE_TANK)) {
			rl_scanlist.setVisibility(RelativeLayout.VISIBLE);
		} else {
			rl_scanlist.setVisibility(RelativeLayout.GONE);
		}
		lv_scanlist=(ListView)findViewById(R.id.lv_hmp_scanaction_scanlist);
		scanned=new Vector<FacilityBase>();
		adapter=new ScanListAdapter(this,
				R.layout.row_scanlist,
				R.id.tv_row_scanlist_1,
				scanned);
		lv_scanlist.setAdapter(adapter);
		btn_save=(Button)findViewById(R.id.btn_hmp_scanaction_save);
		btn_save.setOnClickListener(this);
		btn_cancel=(Button)findViewById(R.id.btn_hmp_scanaction_cancel);
		btn_cancel.setOnClickListener(this);
		btn_scan_destination=(Button)findViewById(R.id.btn_hmp_scanaction_destination);
		btn_scan_destination.setOnClickListener(this);
		btn_scan_source=(Button)findViewById(R.id.btn_hmp_scanaction_mainstock);
		btn_scan_source.setOnClickListener(this);
		btn_scan_list=(Button)findViewById(R.id.btn_hmp_scanaction_scanlist);
		btn_scan_list.setOnClickListener(this);
		// The dedicated source and destination scan buttons are hidden, so scans start from the
		// scan list button, or from the external device.
		btn_scan_destination.setVisibility(Button.GONE);
		btn_scan_source.setVisibility(Button.GONE);
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
			btn_scan_list.setVisibility(Button.GONE);
		}
	}
	
	/**
	 * Decides whether saving is allowed and shows or hides the save button to match. TANKFAHRZEUG
	 * needs both text fields filled and both stocks non-null with valid ids. TANK needs
	 * destination text, a valid source and at least one scanned tank.
	 */
	private boolean checkIfOk() {
		boolean retVal=false;
		if (SET_TYPE.equals(TYPE_TANKFAHRZEUG)) {
			if (tv_destination.getText().toString().length()>0 &&
					tv_source.getText().toString().length()>0 &&
					sourceStock!=null &&
					destinationStock!=null &&
					sourceStock.isValidId() &&
					destinationStock.isValidId()) {
				btn_save.setVisibility(Button.VISIBLE);
				retVal=true;
			} else {
				btn_save.setVisibility(Button.INVISIBLE);
			}
		} else if (SET_TYPE.equals(TYPE_TANK)) {
			if (tv_destination.getText().toString().length()>0 &&
					sourceStock!=null &&
					sourceStock.isValidId() &&
					scanned.size()>0) {
				btn_save.setVisibility(Button.VISIBLE);
				retVal=true;
			} else {
				btn_save.setVisibility(Button.INVISIBLE);
			}
		}
		return retVal;
	}

	/**
	 * Presets the destination by following an open ResourceTime for the TechnicalEquipment table
	 * to its parent equipment, then to the stock bound to that equipment. destinationStock is
	 * assigned before its own validity check, so it can be non-null but invalid; checkIfOk tests
	 * isValidId for this reason.
	 */
	private void checkForVehicleTime() {
		ResourceTime res=new ResourceTime();
		res.retrieveBy_OpenActionClassName(TechnicalEquipment.TableName);
		if (res.isValidId()) {
			TechnicalEquipment equip=new TechnicalEquipment();
			equip.retrieveBy_m_nID(res.m_nParentID);
			if (equip.isValidId()) {
				destinationStock=new Stock();
				destinationStock.retrieveBy_m_cTechnicalEquipment(String.valueOf(equip.m_nID));
				if (destinationStock.isValidId()) {
					tv_destination.setText(destinationStock.m_sIdent+" - "+destinationStock.m_sName);
				}
			}
		}
		checkIfOk();
	}

	/**
	 * Resolves one scanned code and stores it as source, destination or tank, depending on the
	 * scanner type, the request code and what the lookup finds. Unknown codes only produce a
	 * toast.
	 */
	private void scanAction(String scannedUID, int requestCode) {
		Log.instance.addLogEntry(GlobalSettings.instance.m_sBlob+" gescannt: "+scannedUID);
		Log.instance.addUserLogEntry(GlobalSettings.instance.m_sBlob+" gescannt: "+scannedUID, false);
		// Internal scanners outside the scan list request are matched only against stock barcodes.
		// External scans, and scans made for the scan list, take the main-stock-then-tag path
		// below.
		if (!GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE") &&  requestCode!=REQUEST_SCAN_SCANLIST) {
			Stock tmpStock=new Stock();
			// A source request restricts the lookup to main stock entries; any other request
			// accepts a stock of any type.
			if (requestCode==REQUEST_SCAN_SOURCE) {
				tmpStock.retrieveBy_m_sBarcode_m_sStockType(scannedUID, HAUPTLAGER);
			} else {
				tmpStock.retrieveBy_m_sBarcode(scannedUID);
			}
			if (tmpStock.isValidId()) {
				// The found stock's type decides the role, not the request code: a main stock
				// found on a destination request still becomes the source.
				if (tmpStock.m_sStockType.equals(HAUPTLAGER)) {
					tv_source.setText(tmpStock.m_sIdent+" - "+tmpStock.m_sName);
					Toast.makeText(this, tmpStock.m_sName+" als Quelle erfasst", Toast.LENGTH_LONG).show();
					sourceStock=tmpStock;
				} else {
					tv_destination.setText(tmpStock.m_sIdent+" - "+tmpStock.m_sName);
					Toast.makeText(this, tmpStock.m_sName+" als Ziel erfasst", Toast.LENGTH_LONG).show();
					destinationStock=tmpStock;
				}
			} else {
				Toast.makeText(this, GlobalSettings.instance.m_sBlob+" "+scannedUID+" unbekannt", Toast.LENGTH_LONG).show();
			}
		} else {
			Stock tmpStock=new Stock();
			// A main stock match wins, so a code that is both a main stock barcode and a tag's
			// RFID is never added as a tank.
			tmpStock.retrieveBy_m_sBarcode_m_sStockType(scannedUID, HAUPTLAGER);
			if (tmpStock.isValidId()) {
				tv_source.setText(tmpStock.m_sIdent+" - "+tmpStock.m_sName);
				Toast.makeText(this, tmpStock.m_sName+" als Quelle erfasst", Toast.LENGTH_LONG).show();
				sourceStock=tmpStock;
			} else {
				RFIDTag tag=new RFIDTag();
				tag.retrieveBy_m_sRFID(scannedUID);
				if (tag.isValidId()) {
					FacilityBase base=new FacilityBase();
					base.retrieveBy_m_nID(tag.m_nParentID);
					boolean alreadyAdded=false;
					// Duplicates are found by comparing ids as strings. Scanning the same tank
					// twice leaves the list size unchanged and shows the already-recorded toast.
					for (FacilityBase tmpBase: scanned) {
						if (tmpBase.m_nID.toString().equals(base.m_nID.toString())) {
							alreadyAdded=true;
						}
					}
					if (base.isValidId()) {
						if (!alreadyAdded) {
							scanned.add(base);
							adapter.notifyDataSetChanged();
							Toast.makeText(this, base.m_sName+" erfasst", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, base.m_sName+" wurde bereits erfasst", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, "Kein Objekt zu "+scannedUID+" bekannt", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, GlobalSettings.instance.m_sBlob+" "+scannedUID+" unbekannt", Toast.LENGTH_LONG).show();
				}			
			}
		}
		// Re-evaluated after every scan so the save button follows the current state.
		checkIfOk();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hmp_scanaction_mainstock: {
			startScan(REQUEST_SCAN_SOURCE);
			break;
		}
		case R.id.btn_hmp_scanaction_destination: {
			startScan(REQUEST_SCAN_DESTINATION);
			break;
		}
		case R.id.btn_hmp_scanaction_cancel: {
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		case R.id.btn_hmp_scanaction_scanlist: {
			startScan(REQUEST_SCAN_SCANLIST);
			break;
		}
		case R.id.btn_hmp_scanaction_save: {
			// Checked again here because the state may have changed since the button was last
			// shown.
			boolean ok=checkIfOk();
			if (ok) {
				tankBefuellung(sourceStock.m_nID, destinationStock.m_nID);
			}
			break;
		}
		}
	}

	/**
	 * NFC launches ScanTag with the request code. BARCODE starts the integrator, which is not
	 * given the code here. The external scanner needs no action, because that device sends scans
	 * on its own through btHandler.
	 */
	private void startScan(int requestCode) {
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")) {
			Intent intent=new Intent(this, ScanTag.class);
			startActivityForResult(intent, requestCode);
		} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")) {
			BarcodeScannerIntegrator integrator=new BarcodeScannerIntegrator(this,this);
			integrator.initiateScan(this);
		} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
			
		} else {
			Toast.makeText(this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs the transfer off the UI thread with ids[0] as source and ids[1] as destination. The
	 * task yields an Object[] whose element 0 is a Boolean success flag and element 1 a message,
	 * or null. onPostExecute relies on that shape, so the server's reply must match it too.
	 */
	private void tankBefuellung(int source_m_nID, int destination_m_nID) {
		cajDialog.show();
		Integer ids[]=new Integer[2];
		ids[0]=source_m_nID;
		ids[1]=destination_m_nID;
		AsyncTask<Integer, Void, Object[]> task=new AsyncTask<Integer, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Integer... ids) {
				Object[] retVal=null;
				if (SET_TYPE.equals(TYPE_TANKFAHRZEUG)) {
					try {
						Part p=new Part();
						p.retrieveBy_m_sBarcode(PART_IDENT);
						Stock source=new Stock();
						source.retrieveBy_m_nID(ids[0]);
						Stock destination=new Stock();
						destination.retrieveBy_m_nID(ids[1]);
						// If the part, source or destination cannot be loaded, retVal stays null
						// and the generic error dialog is shown.
						if (p.isValidId() && source.isValidId() && destination.isValidId()) {
							String sURI=GlobalSettings.instance.m_sSV_URI.m_sValue;
							XMLRPCClient client=new XMLRPCClient(URI.create(sURI));
							Stock tmp=new Stock();
							tmp.retrieveBy_m_nID(source.m_nID);
							tmp.getPartLotNo(String.valueOf(p.m_nID));
							Stock tmp1=new Stock();
							tmp1.retrieveBy_m_nID(destination.m_nID);
							// The destination's current quantity of the part. An empty string
							// leads to an error reply, and a non-numeric value throws in
							// Float.valueOf, is caught below and returns null.
							String quant=tmp1.getQuant(String.valueOf(p.m_nID), true);
							if (quant.trim().length()>0) {
								float bestand=Float.valueOf(quant);
								int maxAmount=MAX_AMOUNT;
								// An unparsable setting is logged and the default of 25 is kept.
								if (GlobalSettings.instance.m_sSV_MaxAmount_OnBoard!=null &&
										GlobalSettings.instance.m_sSV_MaxAmount_OnBoard.m_sValue.length()>0) {
									try {
										maxAmount=Integer.parseInt(GlobalSettings.instance.m_sSV_MaxAmount_OnBoard.m_sValue);
									} catch (Exception ex) {
										Log.instance.addLogEntry(ex);
									}
								}
								// Tops the vehicle up to the maximum. Example: setting "30" and a
								// stock of 12.5 give menge 17.5, sent as "17.5". If the stock
								// already reaches the maximum, no call is made and a false reply
								// asks the user to synchronize first.
								if (bestand<maxAmount) {
									float menge=maxAmount-bestand;
									HashMap<String, String> map=new HashMap<String,String>();
									map.put("partID",String.valueOf(p.m_nID));
									map.put("stockFromID",String.valueOf(ids[0]));
									map.put("stockToID",String.valueOf(destination.m_nID));
									map.put("quant",String.valueOf(menge));
									map.put("autoLot","true");
									map.put("m_sCommentFrom", "Entnahme für "+destination.m_sName);
									map.put("m_sCommentTo", "Befüllung von "+source.m_sName);
									// Positional arguments: user name, decrypted password, device
									// name, then the transaction map.
									Object[] args={GlobalSettings.instance.m_sSV_UserName.m_sValue,
											StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue),
											GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
											map};
									retVal=(Object[])client.callEx(EXECTRANSACTION, args);
								} else {
									Object[] obj={false, "Befüllung nicht durchgeführt.\nTankfahrzeug ist bereits gefüllt.\nBitte synchronisieren Sie Ihre Meldungen!\nUnd versuchen Sie es erneut."};
									retVal=obj;
								}
							} else {
								Object[] obj={false, "Fehler bei der Befüllung!\nBefüllung nicht durchgeführt."};
								retVal=obj;
							}
						}
					} catch (Exception ex) {
						Log.instance.addLogEntry(ex);
						return null;
					}
				} else if (SET_TYPE.equals(TYPE_TANK)) {
					try {
						String sURI=GlobalSettings.instance.m_sSV_URI.m_sValue;
						XMLRPCClient client=new XMLRPCClient(URI.create(sURI));
						Part p=new Part();
						p.retrieveBy_m_sBarcode(PART_IDENT);
						if (p.isValidId()) {
							HashMap<String, String> map=new HashMap<String,String>();
							map.put("partID",String.valueOf(p.m_nID));
							// Only the source id goes into the map; in this mode the destinations
							// are the scanned tanks passed as the fifth argument.
							map.put("stockFromID",String.valueOf(ids[0]));
							map.put("autoLot","true");
							Object[] args={GlobalSettings.instance.m_sSV_UserName.m_sValue,
									StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue),
									GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
									map,
									null};
							// Each scanned FacilityBase contributes its id as a string, in scan
							// order.
							Object[] tanks=new Object[scanned.size()];
							for (int i=0; i<scanned.size(); i++) {
								tanks[i]=scanned.elementAt(i).m_nID.toString();
							}
							args[4]=tanks;
							retVal=(Object[])client.callEx(EXECFILLTANK, args);
						} else {
							Object[] obj={false, "Fehler bei der Befüllung aufgetreten!"};
							retVal=obj;
						}
					} catch (Exception ex) {
						// Unlike the tank vehicle path, a failure here becomes a false reply with
						// a message instead of null; both end in an error dialog.
						Log.instance.addLogEntry(ex);
						Object[] obj={false, "Fehler bei der Befüllung aufgetreten!"};
						retVal=obj;
					}
				} else {
					Object[] obj={false, "Fehler bei der Befüllung aufgetreten!"};
					retVal=obj;
				}
				try {
					return retVal;
				} catch (Exception ex) {
					Log.instance.addLogEntry(ex);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object[] retVal) {
				cajDialog.dismiss();
				if (retVal==null) {
					showInfo("Fehler bei der Befüllung aufgetreten!");
				} else {
					showInfo(retVal[1].toString());
					if ((Boolean)retVal[0]) {
						finish();
					}
				}
			}
		};
		task.execute(ids);
	}
	
	/**
	 * Displays msg in a dialog whose close button only dismisses it. It is used for success and
	 * failure replies alike.
	 */
	private void showInfo(String msg) {
		AlertDialog failure=new AlertDialog.Builder(this).create();
		failure.setTitle("Fehler!");
		failure.setMessage(msg);
		failure.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		failure.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK only shows a cancellation toast.
		if (resultCode==RESULT_OK) {
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")) {
				// ScanTag returns the tag under the key m_sRFID; without that key the result is
				// ignored.
				if (data.getExtras().containsKey("m_sRFID")) {
					String uid=data.getExtras().getString("m_sRFID");
					scanAction(uid, requestCode);
				}
			} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")) {
				// The request code is passed through unchanged so scanAction can pick the lookup.
				BarcodeScannerResult result=BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (result!=null) {
					String contents=result.getContents();
					scanAction(contents, requestCode);
				}
			} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
				
			}
		} else {
			Toast.makeText(this, GlobalSettings.instance.m_sBlob+"-Erfassung abgebrochen!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Built during activity construction, so it handles messages on that thread's looper and may
	 * touch views. what 1 means connected, 3 means connection lost, and 0 carries a scan.
	 */
	private final Handler btHandler=new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 1:
        		Toast.makeText(getApplicationContext(),
        				"Verbindung zu "+GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue+" hergestellt.",
        				Toast.LENGTH_LONG).show();
        		break;
        	case 3:
        		Toast.makeText(getApplicationContext(),
        				"Verbindung zu "+GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue+" verloren.",
        				Toast.LENGTH_LONG).show();
        		break;
        	case 0:
        		// scan from the external scanner: no request code applies, -1 is passed
				Bundle bundle = msg.getData();
				// The scanned text is stored in the bundle under the key "0".
				String scannedUID = bundle.getString(String.valueOf(0));
				scanAction(scannedUID, Activity.RESULT_OK);
        		break;
        	}
        }
	};
}
