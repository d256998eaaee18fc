/*
 * Collects scanned objects for one action and hands them back to the calling activity as a result.
 * Scan codes come from the NFC tag screen, a barcode scanner app, manual text entry or the
 * external Bluetooth scanner via btHandler, and every path ends in scanAction. scanAction looks
 * the code up as an RFIDTag: known tags go into scannedTags, and unknown codes are kept as plain
 * strings in sCodes only when check is false. allTags mirrors both lists for the adapter,
 * fillListView rebuilds the view after each change, and the accept button returns tag IDs and
 * codes as numbered extras.
 */
package de.brarolor.cajacmobile.customize.hmp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.ScanListAdapter2;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.InputText;
import de.brarolor.cajacmobile.gui.ScanTag;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.util.Log;

import java.util.Vector;

public class ScanList extends Activity implements View.OnClickListener
{
	/**
	 * onActivityResult treats any request code other than REQUEST_MANUAL as a scanner result, so
	 * this value is only checked for the NFC branch.
	 */
	private final static int REQUEST_NFC = 1;
	private final static int REQUEST_MANUAL = 2;
	private DataValue dv;
	private Stock stock;
	/**
	 * Defaults to true unless the "check" extra overrides it; when true, codes that do not resolve
	 * to a valid tag are rejected, and when false they are kept as raw strings in sCodes.
	 */
	private boolean check = true;
	/**
	 * Backing list for the adapter: every entry of scannedTags plus one placeholder RFIDTag per
	 * sCodes entry, whose m_sParentName holds the raw code.
	 */
	private Vector<RFIDTag> allTags;
	private Vector<RFIDTag> scannedTags;
	private Vector<String> sCodes;
	private ScanListAdapter2 adapter;

	//-----------------------------------------------------------------------------------------------
	private final Handler btHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch(msg.what)
			{
			case 0: // Barcode gescannt
				// The code is stored in the message bundle under the key "0", the same string
				// String.valueOf(0) builds here.
				final String scannedUID = msg.getData().getString(String.valueOf(0));
				scanAction(scannedUID);
				break;
			case 1: // BT-Verbindung hergestellt
				Toast.makeText(getApplicationContext(), 
						"Verbindung zu " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue + " hergestellt.",
						Toast.LENGTH_LONG).show();
				break;
			case 3:	// BT-Verbindung verloren
				Toast.makeText(getApplicationContext(), 
						"Verbindung zu " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue + " verloren.",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	
	//-----------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_scanlist);

		// Each extra is optional, but callers must pass "dataValue_m_nID", because init and the
		// accept button read dv.m_sValue.
		if(getIntent().hasExtra("dataValue_m_nID"))
		{
			dv = new DataValue();
			dv.retrieveBy_m_nID(getIntent().getExtras().getInt("dataValue_m_nID"));
		}
		if(getIntent().hasExtra("stock_m_nID"))
		{
			stock = new Stock();
			stock.retrieveBy_m_nID(getIntent().getExtras().getInt("stock_m_nID"));
		}
		if(getIntent().hasExtra("check"))
		{
			check = getIntent().getExtras().getBoolean("check");
		}
		
		// The lists must exist before init and fillListView run, and before
		// onRestoreInstanceState, which runs after onCreate and refills them.
		allTags = new Vector<RFIDTag>();
		scannedTags = new Vector<RFIDTag>();
		sCodes = new Vector<String>();
		
		// Handler für den externen Barcode-Scanner
		ExternalBarcodeScannerService.instance.setHandler(btHandler);
		
		init();
		fillListView();
	}
	
	private void init()
	{
		TextView tv_1 = (TextView) findViewById(R.id.tv_scanlist_action_1);
		tv_1.setText(dv.m_sValue);
		
		Button btn_1 = (Button) findViewById(R.id.btn_scanlist);
		btn_1.setOnClickListener(this);
		
		Button btn_2 = (Button) findViewById(R.id.btn_scanlist_1);
		btn_2.setOnClickListener(this);
		
		Button btn_3 = (Button) findViewById(R.id.btn_scanlist_2);
		btn_3.setOnClickListener(this);
		// The accept button starts hidden; fillListView shows it once there is something to
		// return.
		btn_3.setVisibility(View.INVISIBLE);
		
		Button btn_4 = (Button) findViewById(R.id.btn_scanlist_3);
		btn_4.setOnClickListener(this);
	}
	
	private void fillListView()
	{
		ListView lv = (ListView) findViewById(R.id.lv_scanlist);
		
		TextView tv = (TextView) findViewById(R.id.tv_scanlist_objects_header);
		
		Button btn = (Button) findViewById(R.id.btn_scanlist_2);
		
		Button btn_scan = (Button) findViewById(R.id.btn_scanlist);
		
		// A new adapter is built over allTags on every call, so the list reflects the vectors as
		// they are now.
		adapter = new ScanListAdapter2(this, R.layout.row_scanlist, R.id.tv_row_scanlist_1, allTags);
		lv.setAdapter(adapter);
		
		if(allTags.size() > 0)
		{
			lv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
		}
		
		// With check true, the list, its header and the accept button show only while scannedTags
		// is non-empty and are hidden otherwise. With check false, this method never hides them;
		// for example, one unknown code "X" gives sCodes size 1, so they become visible.
		if(!check)
		{
			if(sCodes.size() > 0)
			{
				lv.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
			}
		}
		else if(scannedTags.size() > 0)
		{
			lv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			lv.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			btn.setVisibility(View.INVISIBLE);
		}
		
		// The scan button is removed for the external scanner, because its reads arrive through
		// btHandler. This comparison ignores case, while onClick compares the setting exactly.
		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.toUpperCase().equals("EXTERNAL_BARCODE"))
			btn_scan.setVisibility(View.GONE);
	}
	
	/**
	 * Logs the code, then resolves it. If more than one tag carries the code, an information
	 * dialog is shown and nothing is added. Otherwise a valid tag is added unless a tag with the
	 * same m_sName is already listed. An unknown code is added as a raw string when check is false
	 * and it is not already in sCodes. For example, scanning the same unknown barcode twice with
	 * check false adds it once, and the second scan shows "bereits erfasst".
	 */
	private void scanAction(String scannedUID)
	{
		Log.instance.addLogEntry(GlobalSettings.instance.m_sBlob + " gescannt: " + scannedUID);
		Log.instance.addUserLogEntry(GlobalSettings.instance.m_sBlob + " gescannt: " + scannedUID, false);
		final RFIDTag scannedTag = new RFIDTag();
		// retrieveBy_m_sRFID returns every tag with this code; the size of that list decides
		// whether the code is ambiguous.
		final Vector<RFIDTag> tags = scannedTag.retrieveBy_m_sRFID(scannedUID);
		if(tags.size() > 1)
		{
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Hinweis");
			alert.setMessage("Tank konnte nicht eindeutig identifiziert werden.\n" +
							 "Barcode " + scannedUID + " ist mehrfach vergeben.\n" +
							 "Bitte überprüfen!");
			alert.setButton("Schließen", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alert.show();
		}
		else
		{
			scannedTag.retrieveBy_m_sRFID(scannedUID);
			boolean existing = false;

			if (scannedTag.isValidId())
			{
				// Duplicates among tags are detected by m_sName, not by ID.
				for(int i = 0; i < scannedTags.size(); i++)
				{
					final RFIDTag tmpTag = scannedTags.elementAt(i);
					if(tmpTag.m_sName.equals(scannedTag.m_sName))
						existing = true;
				}
				if(!existing)
				{
					scannedTags.add(scannedTag);
					allTags.add(scannedTag);
					Toast.makeText(this, "Objekt " + scannedTag.m_sParentName + " erfasst!", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this, "Objekt " + scannedTag.m_sParentName + " bereits erfasst!", Toast.LENGTH_LONG).show();
				}
			}
			else if(!check)
			{
				for(int i = 0; i<sCodes.size(); i++)
				{
					if(sCodes.elementAt(i).toString().equals(scannedUID))
						existing = true;
				}
				if(!existing)
				{
					final RFIDTag tmpTag = new RFIDTag();
					tmpTag.m_sParentName = scannedUID;
					allTags.add(tmpTag);
					sCodes.add(scannedUID);
					Toast.makeText(this, "Daten " + scannedUID + " erfasst!", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this, "Daten " + scannedUID + " bereits erfasst!", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, GlobalSettings.instance.m_sBlob + " nicht erkannt!", Toast.LENGTH_LONG).show();
			}
			// Runs only outside the ambiguous branch, so an ambiguous code leaves the list as it
			// was.
			fillListView();
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Each entry is stored under a numbered key ("tag_0", "tag_1", … and "string_0", …);
		// allTags is not saved because restore rebuilds it from these entries.
		super.onSaveInstanceState(savedInstanceState);
		int i;
		for(i = 0; i < scannedTags.size(); i++)
			savedInstanceState.putSerializable("tag_" + String.valueOf(i), scannedTags.elementAt(i));
		for(i = 0; i < sCodes.size(); i++)
			savedInstanceState.putSerializable("string_" + String.valueOf(i), sCodes.elementAt(i));
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		scannedTags.clear();
		sCodes.clear();
		// Every key is visited in the bundle's key-set order, not by numeric suffix; only the
		// "tag" and "string" prefixes are used.
		for(String key : savedInstanceState.keySet())
		{
			if(key.startsWith("tag"))
			{
				final RFIDTag tmp = (RFIDTag) savedInstanceState.getSerializable(key);
				// Saved tags are kept only if they are non-null and have a valid ID.
				if((tmp != null) && tmp.isValidId())
				{
					scannedTags.add(tmp);
					allTags.add(tmp);
				}
			}
			else if(key.startsWith("string"))
			{
				sCodes.add(savedInstanceState.getString(key));
				final RFIDTag tag = new RFIDTag();
				tag.m_sParentName = savedInstanceState.getString(key);
				allTags.add(tag);
			}
		}
		fillListView();
	}
	
	//-----------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_scanlist_1: // Abbrechen
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_scanlist:	// Scannen
			// These scanner-type comparisons are case-sensitive.
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
			{
				final Intent tagIntent = new Intent(this, ScanTag.class);
				startActivityForResult(tagIntent, REQUEST_NFC);
			}
			else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
			{
				final BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
		        integrator.initiateScan(this);
			}
			else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
			{}
			else
			{
				Toast.makeText(this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_scanlist_2:	// Übernehmen
			// The result carries "tag_i" as each tag's m_nID, "string_i" as each raw code,
			// "action" as dv.m_sValue, and "stock" only when a valid stock was passed in. The
			// caller has to read the entries by key prefix.
			final Intent intent = new Intent();
			int i;
			for(i = 0; i < scannedTags.size(); i++)
				intent.putExtra("tag_" + String.valueOf(i), scannedTags.elementAt(i).m_nID);
			for(i = 0; i < sCodes.size(); i++)
				intent.putExtra("string_" + String.valueOf(i), sCodes.elementAt(i));
			
			intent.putExtra("action", dv.m_sValue);
			if((stock != null) && (stock.isValidId()))
				intent.putExtra("stock", stock.m_nID);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_scanlist_3:	// per input eingeben
			final Intent input = new Intent(this, InputText.class);
			input.putExtra("message", "Bitte geben Sie den Barcode des zu erfassenden Tanks ein:");
			startActivityForResult(input, REQUEST_MANUAL);
			break;
		default: break;
		}
	}

	//-----------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Manual entry goes straight to scanAction when the "input" key is present. All other
		// results are handled according to the current scanner type, and any result that is not
		// RESULT_OK only shows a cancel toast.
		if(requestCode == REQUEST_MANUAL)
		{
			if(resultCode == RESULT_OK)
			{
				if(data.getExtras().containsKey("input"))
				{
					scanAction(data.getExtras().getString("input"));
				}
			}
			else
			{
				Toast.makeText(this, "Objekterfassung abgebrochen!", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			if(resultCode == RESULT_OK)
			{
				if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
				{
					// NFC results are accepted only for REQUEST_NFC and only when the "m_sRFID"
					// extra is present.
					if((requestCode == REQUEST_NFC) && (data.getExtras().containsKey("m_sRFID")))
					{
						scanAction(data.getExtras().getString("m_sRFID"));
					}
				}
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
				{
					// The integrator checks the request code itself; a null result means there is
					// nothing to add.
					final BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, data);
					if (result != null)
					{
						scanAction(result.getContents());
					}
				}
				else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
				{}
			}
			else
			{
				Toast.makeText(this, "Objekterfassung abgebrochen!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
