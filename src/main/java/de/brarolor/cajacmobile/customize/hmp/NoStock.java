/*
 * Android activity shown when no tank vehicle was found, letting the user capture one by NFC tag,
 * camera barcode or an external Bluetooth scanner, chosen by the configured scanner type. NFC and
 * camera scans come back through onActivityResult, and external scans come through btHandler. Both
 * paths feed scanAction, which resolves the code to a Stock and hands it to scanFinished.
 * scanFinished keeps the stock and its equipment in fields and reveals the stock views. Pressing
 * OK afterwards starts a resource time for that equipment and returns the data value and stock ids
 * to the caller.
 */
package de.brarolor.cajacmobile.customize.hmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.ScanTag;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;

public class NoStock extends Activity implements View.OnClickListener {

	/**
	 * Set only by scanFinished, and read by onClick when it builds the result intent.
	 */
	private Stock 						stock;
	/**
	 * Loaded from the "dataValue_m_nID" extra and returned unchanged in the result.
	 */
	private DataValue 					dv;
	/**
	 * Equipment of the last captured stock, null until a scan succeeds, which is why onClick
	 * checks for null before starting a time.
	 */
	private TechnicalEquipment 			equip;

	/**
	 * Request code for ScanTag, matched again in onActivityResult.
	 */
	private static final int 			REQUESTNFC		= 0;

	
	/**
	 * Receives messages from ExternalBarcodeScannerService once onCreate registers it. For what 0
	 * the scanned code sits in the bundle under the key "0", because the key is built from
	 * msg.what. For what 1 to 3 that same number is stored as the Bluetooth status and persisted.
	 */
	private final Handler btHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				String	scannedUID = msg.getData().getString(String.valueOf(msg.what));
				scanAction(scannedUID);
			} break;
			case 1: {
				GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(1);
				GlobalSettings.instance.m_sSV_BluetoothStatus.store();
			} break;
			case 2: {
				GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(2);
				GlobalSettings.instance.m_sSV_BluetoothStatus.store();
			} break;
			case 3: {
				GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(3);
				GlobalSettings.instance.m_sSV_BluetoothStatus.store();
			} break;
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hmp_nostock);

		if(getIntent().hasExtra("dataValue_m_nID")) {
			dv = new DataValue();
			dv.retrieveBy_m_nID(getIntent().getExtras().getInt("dataValue_m_nID"));
		}

		// Registers the handler so that external scanner results reach this activity's scanAction.
		ExternalBarcodeScannerService.instance.setHandler(btHandler);

		init();
	}

	/**
	 * Begin initialization
	 */
	private void init() 
	{
		TextView tvMsg = (TextView) findViewById(R.id.tv_hmp_nostock_msg);
		tvMsg.setText("Es wurde kein Tankfahrzeug gefunden.\nBitte erfassen Sie ein Tankfahrzeug.");

		TextView tvStockHeader = (TextView) findViewById(R.id.tv_hmp_nostock_stockHeader);
		LinearLayout llStock = (LinearLayout) findViewById(R.id.ll_hmp_nostock_stock);
		TextView tvStock = (TextView) findViewById(R.id.tv_hmp_nostock_stock);

		// The stock views stay hidden until scanFinished shows them after a successful capture.
		tvStockHeader.setVisibility(View.GONE);
		llStock.setVisibility(View.GONE);
		tvStock.setVisibility(View.GONE);

		Button btnOK = (Button) findViewById(R.id.btn_hmp_nostock_2);
		btnOK.setOnClickListener(this);

		Button btnCancel = (Button) findViewById(R.id.btn_hmp_nostock_1);
		btnCancel.setOnClickListener(this);
		
		// With an external scanner the scan arrives through btHandler, and the OK button's
		// EXTERNAL_BARCODE branch does nothing, so the button is hidden until scanFinished shows
		// it again.
		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.toUpperCase().equals("EXTERNAL_BARCODE")) {
			btnOK.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Analyze the scans' input and show & run accordingly.
	 * @param scannedUID
	 */
	private void scanAction(String scannedUID) 
	{
		// The code is looked up first as a stock barcode. If that misses, it is tried as an
		// equipment RFID and the stock linked to that equipment is used. For example, a tag
		// matching equipment with no stock only shows "<name> ist keinem Lager zugeordnet" and
		// leaves the screen unchanged.
		Stock stock = new Stock();
		stock.retrieveBy_m_sBarcode_NotHauptlager(scannedUID);

		if (stock.isValidId())
		{
			scanFinished(stock);
		} 
		else
		{
			TechnicalEquipment equip = new TechnicalEquipment();
			equip.retrieveBy_m_sRFID(scannedUID);

			if (equip.isValidId()) 
			{
				stock = new Stock();
				stock.retrieveBy_m_cTechnicalEquipment(String.valueOf(equip.m_nID));

				if (stock.isValidId())
				{
					scanFinished(stock);
					return;
				}
				else
				{
					Toast.makeText(this, equip.m_sName + " ist keinem Lager zugeordnet", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Reached for every scan that matches neither a stock nor an equipment.
			Toast.makeText(this, GlobalSettings.instance.m_sBlob + " unbekannt", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * finish latest scan-activity
	 * @param stock
	 */
	private void scanFinished(Stock stock) 
	{
		TextView tvStockHeader = (TextView) findViewById(R.id.tv_hmp_nostock_stockHeader);
		LinearLayout llStock = (LinearLayout) findViewById(R.id.ll_hmp_nostock_stock);
		TextView tvStock = (TextView) findViewById(R.id.tv_hmp_nostock_stock);

		tvStockHeader.setVisibility(View.VISIBLE);
		llStock.setVisibility(View.VISIBLE);
		tvStock.setVisibility(View.VISIBLE);

		// The stock name placed here is what onClick later tests to decide between returning a
		// result and starting a new scan.
		tvStock.setText((stock).m_sName);
		this.stock = stock;

		TextView tvMsg = (TextView) findViewById(R.id.tv_hmp_nostock_msg);
		// Rebuilt on each capture; when the stock has no valid equipment, the message leaves out
		// the time note and onClick skips ResourceTime.startTime.
		equip = new TechnicalEquipment();
		equip.retrieveBy_m_nID((stock).m_cTechnicalEquipment);
		if (equip.isValidId()) 
		{
			tvMsg.setText((stock).m_sName + " wurde erfasst.\nEs wird eine Zeit für dieses Gerät gestartet.");
		}
		else 
		{
			tvMsg.setText((stock).m_sName + " wurde erfasst.\n");
		}

		// After a capture the OK button becomes "Fortfahren", and it is visible even in external
		// scanner mode.
		Button btnOK = (Button) findViewById(R.id.btn_hmp_nostock_2);
		btnOK.setText("Fortfahren");
		btnOK.setVisibility(View.VISIBLE);
		
		Toast.makeText(this, (stock).m_sName + " erfolgreich erfasst", Toast.LENGTH_LONG).show();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
			case R.id.btn_hmp_nostock_1:
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case R.id.btn_hmp_nostock_2:

				// Starts the time for the captured stock's equipment before the activity returns.
				if (equip != null && equip.isValidId()) 
				{
					ResourceTime.startTime(equip);
				}

				TextView tv = (TextView) findViewById(R.id.tv_hmp_nostock_stock);
				// A non-empty stock name means a scan has succeeded; otherwise the press starts a
				// scan matching the configured scanner type.
				if(tv.getText().toString().length() > 0) 
				{
					Intent i = new Intent();
					i.putExtra("dataValue_m_nID", dv.m_nID);
					i.putExtra("stock_m_nID", stock.m_nID);
					setResult(RESULT_OK, i);
					finish();
				} 
				else 
				{ 
					if ( GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
					{
						Intent i = new Intent(this, ScanTag.class);
						// ScanTag returns the tag under "m_sRFID", which onActivityResult reads.
						startActivityForResult(i, REQUESTNFC);
					}
					else if ( GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
					{
						// The camera scan result comes back through onActivityResult and is parsed
						// there.
						BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
						integrator.initiateScan(this);
					}
					else if ( GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
					{
						// external scanner delivers its results through btHandler
					}
					else
					{
						Toast.makeText(this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
					}					
				}
				break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent i)
	{
		super.onActivityResult(requestCode, resultCode, i);
		// Any non-OK result, from either ScanTag or the barcode scanner, only shows "Erfassung
		// abgebrochen".
		if(resultCode == RESULT_OK)
		{
			if ( GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
			{
				if (requestCode == REQUESTNFC) 
				{
					if (i.getExtras().containsKey("m_sRFID"))
					{
						scanAction(i.getExtras().getString("m_sRFID"));
					}
				}
			}
			else if ( GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
			{
				// Parsing uses the request code; a null result is ignored, so no scanAction runs.
				BarcodeScannerResult scanResult = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, i);
		        if (scanResult != null) 
		        {
		          scanAction(scanResult.getContents());
		        }
			}
			else if ( GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
			{
				// do not use ActivityResult
			}
		} else {
			Toast.makeText(this, "Erfassung abgebrochen", Toast.LENGTH_LONG).show();
		}
	}

}
