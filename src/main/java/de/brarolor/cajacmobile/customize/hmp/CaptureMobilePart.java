/*
 * A dialog-styled screen for registering a mobile part or tank: the user picks a type and an owner
 * from value lists, scans a tag or barcode, may type a serial number, then saves. Picks and scans
 * come back through onActivityResult, or through btHandler for the external scanner, and fill the
 * text views. After each change checkButtonStates shows the save button only when type, owner and
 * scanned identifier are all filled. On save the values are either handed back to the caller as
 * extras or, when the "captureMobilePartOnline" extra is true, sent to the server by an XML-RPC
 * call in a background task whose answer decides whether the screen closes.
 */
package de.brarolor.cajacmobile.customize.hmp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.DataValuesList;
import de.brarolor.cajacmobile.gui.ScanTag;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.util.Log;

import java.net.URI;

import org.xmlrpc.android.XMLRPCClient;

public class CaptureMobilePart extends Activity implements View.OnClickListener {

	/**
	 * Holds the last value looked up from a list pick; it is reused for both the type and the
	 * owner.
	 */
	private DataValue dv;
	private EditText etSerialNumber;
	private TextView tvType;
	private TextView tvOwner;
	private TextView tvIdentifierType;
	private TextView tvRFID;
	private Button btnType;
	private Button btnOwner;
	private Button btnCancel;
	private Button btnSave;
	private Button btnScan;
	/**
	 * Taken from the launching intent; false means the values go back to the caller instead of to
	 * the server.
	 */
	private boolean captureMobilePartOnline = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult sends every code other than
	 * GETTYPE and GETOWNER to the scan branch.
	 */
	public static final int GETTYPE = 0;
	public static final int GETOWNER = 1;
	public static final int NFC_SCAN = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout uses
		// the customer's dialog style.
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_capturemobilepart);
		
        //We initiate the set screen orientation
        setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
        
        // retrieve params passed to this activity
		if (getIntent().hasExtra("captureMobilePartOnline"))
			captureMobilePartOnline = getIntent().getExtras()
					.getBoolean("captureMobilePartOnline");
		
		// Hands btHandler to the external scanner service so its connection and scan messages
		// reach this screen.
		ExternalBarcodeScannerService.instance.setHandler(btHandler);
		
		init();
	}
	// Messages from the external scanner: connection status changes and scanned data
	private final Handler btHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1: // device connected
	        	{
					Toast.makeText(getApplicationContext(),
							"Verbindung zu " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue + " hergestellt.",
							Toast.LENGTH_LONG).show();
	        	}
	        	break;
	        case 3: // connection lost
	        	{
					Toast.makeText(getApplicationContext(),
							"Verbindung zu " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue + " verloren.",
							Toast.LENGTH_LONG).show();
	        	}
	        	break;
	        case 0: // data read
	        	{
	        		// The scanned text arrives in the message bundle under the key "0".
	        		String scannedUID = msg.getData().getString(String.valueOf(0));
					scanAction(scannedUID);
	        	} break;
	        }
	    }
	};
	
	private void init() {
		TextView tvInfo = (TextView) findViewById(R.id.tv_hmp_capturemobilepart_info);
		tvInfo.setText("Bitte wählen Sie den Typ des zu erfassenden Mobilteils oder Tanks aus und scannen Sie anschließend dessen Barcode.");

		etSerialNumber = (EditText) findViewById(R.id.et_hmp_capturemobilepart_serialNumber);

		tvType = (TextView) findViewById(R.id.tv_hmp_capturemobilepart_type);

		tvOwner = (TextView) findViewById(R.id.tv_hmp_capturemobilepart_owner);

		tvRFID = (TextView) findViewById(R.id.tv_hmp_capturemobilepart_rfid);

		btnType = (Button) findViewById(R.id.btn_hmp_capturemobilepart_type);
		btnType.setOnClickListener(this);

		btnOwner = (Button) findViewById(R.id.btn_hmp_capturemobilepart_owner);
		btnOwner.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_hmp_capturemobilepart_cancel);
		btnCancel.setOnClickListener(this);

		btnSave = (Button) findViewById(R.id.btn_hmp_capturemobilepart_save);
		btnSave.setOnClickListener(this);
		btnSave.setVisibility(View.INVISIBLE);

		btnScan = (Button) findViewById(R.id.btn_hmp_capturemobilepart_scan);
		btnScan.setOnClickListener(this);
		
		tvIdentifierType = (TextView) findViewById(R.id.tv_hmp_capturemobilepart_rfidHeader);
		// Only these three scanner types change the label and the scan button; any other value
		// keeps the layout's defaults. With the external scanner the button is hidden because
		// scans arrive through btHandler instead.
		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
			tvIdentifierType.setText("RFID-Tag:");
			btnScan.setVisibility(View.VISIBLE);
		} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
			tvIdentifierType.setText("Barcode:");
			btnScan.setVisibility(View.VISIBLE);
		} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
			tvIdentifierType.setText("Barcode:");
			btnScan.setVisibility(View.GONE);
		}

		checkButtonStates();
	}
	
	/**
	 * Shared by all scan paths; an empty identifier hides the save button again.
	 */
	private void scanAction(String scannedUID) {
		tvRFID.setText(scannedUID);
		checkButtonStates();
	}
	
	private void checkButtonStates() {
		// Once a type or owner is set, its button reads "Ändern" (change); nothing here resets
		// that label.
		if (tvType.getText().toString().length() > 0)
			btnType.setText("Ändern");

		if (tvOwner.getText().toString().length() > 0)
			btnOwner.setText("Ändern");

		// The serial number is optional: only type, identifier and owner decide whether saving is
		// offered.
		if (tvType.getText().toString().length() > 0 && tvRFID.getText().toString().length() > 0 && tvOwner.getText().toString().length() > 0) {
			btnSave.setVisibility(View.VISIBLE);
		} else {
			btnSave.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks and scans leave all fields unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == GETTYPE) {
				if (data.hasExtra("m_nID")) {
					dv = new DataValue();
					// The list screen returns only an id; the value text is loaded by that id, and
					// an invalid id leaves the field as it was.
					dv.retrieveBy_m_nID(data.getExtras().getInt("m_nID"));
					if (dv.isValidId()) {
						tvType.setText(dv.m_sValue);
						checkButtonStates();
					}
				}
			} else if (requestCode == GETOWNER) {
				if (data.hasExtra("m_nID")) {
					dv = new DataValue();
					dv.retrieveBy_m_nID(data.getExtras().getInt("m_nID"));
					if (dv.isValidId()) {
						tvOwner.setText(dv.m_sValue);
						checkButtonStates();
					}
				}
			} else {
				// scan RFID
				String scannedUID = "";
				// An NFC result is used only for the NFC_SCAN code, while under the barcode
				// setting any remaining code is handed to the barcode integrator to parse.
				if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
					if (requestCode == NFC_SCAN) {
						if (data.getExtras().containsKey("m_sRFID")) {
							scannedUID = data.getExtras().getString("m_sRFID");
							scanAction(scannedUID);
						}
					}
				} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
					BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, data);
					if (result != null) {
						scannedUID = result.getContents();
					}
					// When parsing yields no result the identifier is set to empty, which hides
					// the save button.
					scanAction(scannedUID);
				}
			} 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hmp_capturemobilepart_type:
			Intent gdv_Select_MobilePart_Type = new Intent(
					CaptureMobilePart.this, DataValuesList.class);
			// The root key tells the list screen which branch of values to offer, here the
			// configured type key.
			gdv_Select_MobilePart_Type.putExtra("rootValue",
					GlobalSettings.instance.m_sSV_MobilePartTypeKey.m_sValue);
			startActivityForResult(gdv_Select_MobilePart_Type, GETTYPE);
			break;
		case R.id.btn_hmp_capturemobilepart_owner:
			Intent gdv_Select_MobilePart_Owner = new Intent(
					CaptureMobilePart.this, DataValuesList.class);
			gdv_Select_MobilePart_Owner.putExtra("rootValue",
					GlobalSettings.instance.m_sSV_MobilePartOwnerKey.m_sValue);
			startActivityForResult(gdv_Select_MobilePart_Owner, GETOWNER);
			break;
		case R.id.btn_hmp_capturemobilepart_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_hmp_capturemobilepart_scan:
			if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
				Intent scan = new Intent(CaptureMobilePart.this, ScanTag.class);
				startActivityForResult(scan, NFC_SCAN);
			} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
				BarcodeScannerIntegrator _integrator;
				// The integrator starts the scan; its result returns through onActivityResult.
				_integrator = new BarcodeScannerIntegrator(this, this);
				_integrator.initiateScan(this);
			}
			break;
		case R.id.btn_hmp_capturemobilepart_save:
			// Offline mode hands the four values back to the caller as extras and closes at once.
			if (!captureMobilePartOnline) {
				Intent result = new Intent();
				result.putExtra("name", tvType.getText().toString());
				result.putExtra("scannedUID", tvRFID.getText().toString());
				result.putExtra("serialnumber", etSerialNumber.getText()
						.toString());
				result.putExtra("owner", tvOwner.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			} else {
				// Online mode keeps the screen open until the server answers.
				createMobilePart(tvType.getText().toString(), tvOwner.getText()
						.toString(), tvRFID.getText().toString(),
						etSerialNumber.getText().toString());
			}
			break;
		}
	}

	public void createMobilePart(final String type, final String owner,
			final String tag, final String serialnumber) {
		// The network call runs off the UI thread; onPostExecute then shows the outcome on the UI
		// thread.
		new AsyncTask<Void, Void, Object[]>() {
			protected Object[] doInBackground(Void... voids) {
				try {
					String method_name = "brarolor.createMobilePart";

					// lokale Variablen
					String sServer = GlobalSettings.instance.m_sSV_ServerName.m_sValue;
					String sPort = GlobalSettings.instance.m_sSV_Port.m_sValue;
					String sServerURL = "";
					if (sServer.toLowerCase().startsWith("http://")
							|| sServer.toLowerCase().startsWith("https://")) {
						sServerURL = sServer + ":" + sPort;
					} else {
						sServerURL = "http://" + sServer + ":" + sPort;
					}
					sServerURL = sServerURL.replace(" ", "");
					XMLRPCClient client = new XMLRPCClient(URI.create(sServerURL));
					// The server receives these positionally: device GUID, user name, type, owner,
					// tag, serial number.
					Object[] params = {
							GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
							GlobalSettings.instance.m_sSV_UserName.m_sValue, type,
							owner, tag, serialnumber };
					// The reply is cast to an array; any other reply type throws, is logged like
					// every other failure, and makes the task return null.
					Object[] result = (Object[]) client.callEx(method_name,
							params);

					return result;
				} catch (Exception ex) {
					Log.instance.addLogEntry(ex);
				}
				return null;
			}

			protected void onPostExecute(Object[] result) {
				if (result != null) {
					if (result.length > 0) {
						// Element 0 is the success flag; on failure, element 1 is shown as the
						// server's message if present. An empty array shows nothing and leaves the
						// screen open.
						if ((Boolean) result[0]) {
							Toast.makeText(CaptureMobilePart.this,
									"Neuerfassung erfolgreich abgeschlossen!",
									Toast.LENGTH_LONG).show();
							// No result is set before finishing, so the caller gets
							// RESULT_CANCELED even on success.
							finish();
						} else {
							if (result.length > 1) {
								Toast.makeText(CaptureMobilePart.this,
										result[1].toString(),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										CaptureMobilePart.this,
										"Es ist ein Fehler bei der Neuerfassung aufgetreten!",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					// A null result means the call threw and the error was logged in the
					// background task.
					Toast.makeText(
							CaptureMobilePart.this,
							"Es ist ein Fehler bei der Neuerfassung aufgetreten!",
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
