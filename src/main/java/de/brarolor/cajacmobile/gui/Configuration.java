/*
 * Android activity that shows and edits the app's connection and device settings held in
 * GlobalSettings.instance, then writes them back. onCreate binds the views and reads an optional
 * "m_bStartOk" extra. It then either fills the fields from the stored settings or shows a
 * first-run notice over empty fields, adjusts which sections are visible, and locks the host,
 * user, password and config-password fields. One listener, onCheckedChanged, serves both radio
 * groups: it records the chosen scanner in the scanner field and shows or hides the GPS and sync
 * sections. The save button passes the map from getConfigParams to
 * GlobalSettings.instance.setConfig and finishes; the scanner button opens DeviceList, and
 * onActivityResult stores the chosen Bluetooth device's name and address.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.StringCrypter;

import java.util.HashMap;
import java.util.List;

/**
 * Configuration screen
 */
public class Configuration extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener 
{
	/**
	 * Request code passed to startActivityForResult when opening DeviceList; onActivityResult acts
	 * only on results carrying this code.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	
	private static final String CHECKAVAILABILITY = "brarolor.isAvailable";
	
    private EditText et_uri;
    private EditText et_port;
    private EditText et_host;
    private EditText et_user;
    private EditText et_password;
    
    private EditText et_configpassword;
    private EditText et_customize;
    
	private RadioButton rb_nfc;
	private RadioButton rb_barcode;
	private RadioButton rb_external_barcode;
	private RadioGroup rg_scanner;
	private TextView txt_gps;
	private TextView txt_sync;
	private CheckBox cb_handlager;
	private CheckBox cb_hauptlager;
	private RadioGroup rg_automatic;
	private RadioButton rb_on;
	private RadioButton rb_off;
    
    private AlertDialog cajDialog;
    
    private Button btn_scanner;
    private Button btn_save;  
    
	/**
	 * Scanner type chosen on this screen: "NFC", "BARCODE" or "EXTERNAL_BARCODE". It stays null
	 * until a scanner radio button becomes checked, and then getConfigParams falls back to the
	 * stored setting.
	 */
	private String scanner;
	
	private ImageView iv_external_barcode;
	private TextView tv_external_barcode;
	
	/**
	 * True unless the launching intent passes "m_bStartOk" as false; decides whether onCreate
	 * fills the fields from stored settings or leaves them empty behind a first-run notice.
	 */
	private boolean m_bStartOk = true;

    @Override  
    public void onCreate(Bundle savedInstanceState) 
    {  
    	Customizer.setDialogLayout(this);
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.configuration);
    
		et_uri = (EditText) findViewById(R.id.et_configuration_webservice_1);
		et_port = (EditText) findViewById(R.id.et_configuration_webservice_2);
		et_host = (EditText) findViewById(R.id.et_configuration_host_1);
		// Host, user and password are shown but disabled here; checkPermission also removes their
		// key listeners.
		et_host.setEnabled(false);
		et_user = (EditText) findViewById(R.id.et_configuration_user_1);
		et_user.setEnabled(false);
		et_password = (EditText) findViewById(R.id.et_configuration_password_1);
		et_password.setEnabled(false);
		et_configpassword = (EditText) findViewById(R.id.et_configuration_configpassword);
		
		et_customize = (EditText) findViewById(R.id.et_configuration_customize);
	
		rg_scanner = (RadioGroup) findViewById(R.id.rg_configuration_scanner_1);		
		// The activity is also the listener of rg_automatic, so onCheckedChanged must tell the two
		// groups apart by the checked button's id.
		rg_scanner.setOnCheckedChangeListener(this);		
		
		btn_scanner = (Button) findViewById(R.id.btn_configuration_scanner_1);
		btn_scanner.setOnClickListener(this);
		// Hidden by default; it becomes visible only when the external barcode option is selected.
		btn_scanner.setVisibility(View.GONE);
		
		btn_save = (Button) findViewById(R.id.btn_configuration_1);
		btn_save.setOnClickListener(this);
		
		iv_external_barcode = (ImageView) findViewById(R.id.iv_configuration_scanner_1);
		tv_external_barcode = (TextView) findViewById(R.id.tv_configuration_scanner_1);
				
		rb_nfc = (RadioButton) findViewById(R.id.rb_configuration_scanner_1);
		rb_barcode = (RadioButton) findViewById(R.id.rb_configuration_scanner_2);
		rb_external_barcode  = (RadioButton) findViewById(R.id.rb_configuration_scanner_3);
		
		txt_gps = (TextView) findViewById(R.id.tv_configuration_gps_2);
		// The GPS interval is shown even on first start, whereas the sync interval is filled only
		// when m_bStartOk is true.
		txt_gps.setText(GlobalSettings.instance.m_sSV_GPSSleepTime.m_sValue);
		
		txt_sync = (TextView) findViewById(R.id.tv_configuration_sync_2);
		
    	cb_handlager = (CheckBox) findViewById(R.id.cb_configuration_handlager);
    	cb_hauptlager = (CheckBox) findViewById(R.id.cb_configuration_hauptlager);

		rg_automatic = (RadioGroup) findViewById(R.id.rg_configuration_automatic);
		rg_automatic.setOnCheckedChangeListener(this);
		
		rb_on = (RadioButton) findViewById(R.id.rb_configuration_automatic_on);
		rb_off = (RadioButton) findViewById(R.id.rb_configuration_automatic_off);

		
		
		if (this.getIntent().hasExtra("m_bStartOk"))
		{
			// getExtras cannot be null here because hasExtra just returned true.
			m_bStartOk = this.getIntent().getExtras().getBoolean("m_bStartOk");
		}

		// Hide config password section
		TextView txt = (TextView) findViewById(R.id.tv_configuration_configpassword_header);
		// The config password section is hidden, yet et_configpassword is still filled below and
		// its text is still saved by getConfigParams.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_configuration_4);
		txt.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);

		
		// Values have valid values
		if (m_bStartOk)
		{
			et_configpassword.setText(GlobalSettings.instance.m_sSV_ConfigPassword.m_sValue);
			// The stored password is decrypted for display; getConfigParams encrypts the field
			// text again on save, so the value round-trips through StringCrypter.
			et_password.setText(StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue));
			et_user.setText(GlobalSettings.instance.m_sSV_UserName.m_sValue);
			txt_sync.setText(GlobalSettings.instance.m_sSV_SynchSleepTime.m_sValue);
			et_port.setText(GlobalSettings.instance.m_sSV_Port.m_sValue);
			et_uri.setText(GlobalSettings.instance.m_sSV_ServerName.m_sValue);
			et_host.setText(GlobalSettings.instance.m_sSV_DeviceName.m_sValue);
			
			// Set customized flags
			et_customize.setText(GlobalSettings.instance.m_sSV_Customize.m_sValue);
			
			// Matching is case-insensitive, so a stored "nfc" also checks the NFC button; any
			// other value checks none of the three here and scanner stays null. Each setChecked
			// also notifies onCheckedChanged through the group listener set above, which sets
			// scanner and updates the scanner views.
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.toUpperCase().equals("NFC"))
			{
				rb_nfc.setChecked(true);
				rb_barcode.setChecked(false);
				rb_external_barcode.setChecked(false);
			}
			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.toUpperCase().equals("BARCODE"))
			{
				rb_nfc.setChecked(false);
				rb_barcode.setChecked(true);
				rb_external_barcode.setChecked(false);
			}
			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.toUpperCase().equals("EXTERNAL_BARCODE"))
			{
				rb_nfc.setChecked(false);
				rb_barcode.setChecked(false);
				rb_external_barcode.setChecked(true);
				btn_scanner.setVisibility(View.VISIBLE);
			}
			
			// As with the scanner group, checking rb_on or rb_off fires onCheckedChanged, which
			// shows or hides the GPS and sync sections to match.
			if (GlobalSettings.instance.automaticSyncIsOn())
			{
				rb_on.setChecked(true);
				rb_off.setChecked(false);
			}
			else
			{
				rb_on.setChecked(false);
				rb_off.setChecked(true);
			}
			
			// Only the exact string "1" checks the box; null, "0" or any other value leaves it
			// unchecked.
			if (GlobalSettings.instance.m_sSV_ShowZeroQuantInHandlager.m_sValue != null && GlobalSettings.instance.m_sSV_ShowZeroQuantInHandlager.m_sValue.equals("1"))
			{
				cb_handlager.setChecked(true);
			}
			else
			{
				cb_handlager.setChecked(false);
			}
			
			if (GlobalSettings.instance.m_sSV_ShowZeroQuantInHauptlager.m_sValue != null && GlobalSettings.instance.m_sSV_ShowZeroQuantInHauptlager.m_sValue.equals("1"))
			{
				cb_hauptlager.setChecked(true);
			}
			else
			{
				cb_hauptlager.setChecked(false);
			}
		}
		else
		{
			// Values are empty
			AlertDialog alert = new AlertDialog.Builder(this).create();
			// In this branch no field is filled; the Ok handler does nothing, so closing the
			// dialog leaves the user on the empty form.
			alert.setTitle("Erstkonfiguration");
			alert.setMessage("Die Applikation wurde zum ersten Mal gestartet, daher müssen einige Einstellungen vorgenommen werden.");
			alert.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					
				}
			});
			alert.show();
		}

		// Both run after the fields are set. checkExternalScanner relies on the stored settings
		// and, through checkAutomaticSync, on the external radio's state.
		checkForNFC();
		checkExternalScanner();

		
		// Disable fields which are not editable
		checkPermission();
		checkAutomaticSync();
    } 
    
	/**
	 * Shows the external-scanner layout only while the external barcode button is checked; it is
	 * reached from onCreate and, through checkExternalScanner, on every scanner change.
	 */
	private void checkAutomaticSync() {
		// Check if external scanner must be prepared
		LinearLayout ll_external = (LinearLayout) findViewById(R.id.ll_configuration_external);
		
		if (rb_external_barcode.isChecked())
		{
			ll_external.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_external.setVisibility(View.GONE);
		}
	}  

	private void checkExternalScanner()
	{
		// Exact, case-sensitive comparison against the stored scanner type, not the current radio
		// selection, unlike the toUpperCase checks in onCreate.
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
		{
			// Label and icon appear only when both the stored name and MAC are non-null and
			// non-empty; for example, name "X" with MAC "" hides both.
			if (GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue == null || GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue == null
					|| GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue.equals("") || GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue.equals(""))
			{
				tv_external_barcode.setVisibility(View.GONE);	
				iv_external_barcode.setVisibility(View.GONE);				
			}
			else
			{
				tv_external_barcode.setText("Scanner: "  + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue);
				tv_external_barcode.setVisibility(View.VISIBLE);	
				iv_external_barcode.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			tv_external_barcode.setVisibility(View.GONE);	
			iv_external_barcode.setVisibility(View.GONE);			
		}
		
		checkAutomaticSync();
	}    
    
	private void checkPermission()
	{
		// Disable config password, host, password and user
		et_configpassword.setKeyListener(null);
		et_host.setKeyListener(null);
		et_password.setKeyListener(null);
		et_user.setKeyListener(null);
	}
	
	public void checkForNFC()
    {
    	// Only the NFC button is hidden on devices without NFC; a stored "NFC" setting still
    	// checks it in onCreate.
    	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
        {
    		rb_nfc.setVisibility(View.GONE);
        }
    }
    
    /**
     * Populating Hashmap with all configuration parameters 
     * @return HashMap<String, String>
     */
    private HashMap<String, String> getConfigParams()
    {
    	// Besides filling the map, this writes the scanner type, automatic sync and both
    	// zero-quantity flags straight into GlobalSettings.instance, so the in-memory settings
    	// change before setConfig receives the map.
    	HashMap<String, String> configParams = new HashMap<String, String>();

    	configParams.put("m_sServerName", et_uri.getText().toString());
    	configParams.put("m_sPort", et_port.getText().toString());
    	configParams.put("m_sDeviceName", et_host.getText().toString());
    	configParams.put("m_sUserName", et_user.getText().toString());
    	// Encrypted password
    	configParams.put("m_sPassword", StringCrypter.instance.encrypt(et_password.getText().toString()));
    	configParams.put("m_sConfigPassword", et_configpassword.getText().toString());
    	configParams.put("m_sGPSSleepTime", txt_gps.getText().toString());
    	configParams.put("m_sSynchSleepTime", txt_sync.getText().toString());
    	// Fallback when no scanner button was checked during this screen's life: a stored
    	// "BARCODE" is kept as "BARCODE", and a null setting becomes "".
    	if (scanner == null)
    	{
    		scanner = GlobalSettings.instance.m_sSV_ScannerType.m_sValue != null ? GlobalSettings.instance.m_sSV_ScannerType.m_sValue : "";
    	}
    	configParams.put("m_sScannerType", scanner);
    	// The external device values come from GlobalSettings, which onActivityResult updates when
    	// a device is picked, not from any field on this screen.
    	configParams.put("m_sExternalBarcodeMAC", GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue);
    	configParams.put("m_sExternalBarcodeName", GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue);
    	
    	// Set customize to upper case
    	configParams.put("m_sCustomize", et_customize.getText().toString().toUpperCase());
    	
    	GlobalSettings.instance.m_sSV_ScannerType.m_sValue = scanner;
    	
    	// If neither automatic button is checked, the map gets no "m_sAutomaticSync" key and the
    	// stored value is left as it was.
    	if (R.id.rb_configuration_automatic_on == rg_automatic.getCheckedRadioButtonId())
    	{
    		configParams.put("m_sAutomaticSync", "1");
    		GlobalSettings.instance.m_sSV_AutomaticSync.m_sValue = "1";
    	}
    	else if (R.id.rb_configuration_automatic_off == rg_automatic.getCheckedRadioButtonId())
    	{
    		configParams.put("m_sAutomaticSync", "0");
    		GlobalSettings.instance.m_sSV_AutomaticSync.m_sValue = "0";
    	}
    	
    	// Flags are stored as "1" or "0", the format onCreate reads back.
    	if (cb_handlager.isChecked())
    	{
    		configParams.put("m_sShowZeroQuantInHandlager", "1");
    		GlobalSettings.instance.m_sSV_ShowZeroQuantInHandlager.m_sValue = "1";
    	}
    	else
    	{
    		configParams.put("m_sShowZeroQuantInHandlager", "0");
    		GlobalSettings.instance.m_sSV_ShowZeroQuantInHandlager.m_sValue = "0";
    	}
    	if (cb_hauptlager.isChecked())
    	{
    		configParams.put("m_sShowZeroQuantInHauptlager", "1");
    		GlobalSettings.instance.m_sSV_ShowZeroQuantInHauptlager.m_sValue = "1";
    	}
    	else
    	{
    		configParams.put("m_sShowZeroQuantInHauptlager", "0");
    		GlobalSettings.instance.m_sSV_ShowZeroQuantInHauptlager.m_sValue = "0";
    	}
    	
    	return configParams;
    }
    
    /**
     * CheckedState on the RadioButtons of scanner selection and automatic sync.
     * @param group
     * @param checkedId
     */    
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// For a change in rg_automatic none of the scanner ids match, so only the later automatic
		// block acts; for a change in rg_scanner that later block does nothing. At most one branch
		// of each chain runs.
		if(R.id.rb_configuration_scanner_1 == group.getCheckedRadioButtonId())
		{
			//nfc
			scanner = "NFC";
			btn_scanner.setVisibility(View.GONE);
			// Label and icon are hidden first; checkExternalScanner then decides from the stored
			// settings and shows them again only if the stored type is EXTERNAL_BARCODE with a
			// known device.
			iv_external_barcode.setVisibility(View.GONE);
			tv_external_barcode.setVisibility(View.GONE);	
			checkExternalScanner();
		}
		else if(R.id.rb_configuration_scanner_2 == group.getCheckedRadioButtonId())
		{
			//barcode
			scanner = "BARCODE";
			btn_scanner.setVisibility(View.GONE);
			iv_external_barcode.setVisibility(View.GONE);
			tv_external_barcode.setVisibility(View.GONE);	
			checkExternalScanner();
		}
		else if(R.id.rb_configuration_scanner_3 == group.getCheckedRadioButtonId())
		{
			//external barcode
			scanner = "EXTERNAL_BARCODE";
			// The label is not hidden first here; checkExternalScanner shows or hides it from the
			// stored type and device values.
			btn_scanner.setVisibility(View.VISIBLE);
			checkExternalScanner();
			
		}
		
		// Check, if automatic sync is on
		if (R.id.rb_configuration_automatic_off == group.getCheckedRadioButtonId())
    	{
			TextView txt1 = (TextView) findViewById(R.id.tv_configuration_gps_header);
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll_configuration_6);
			TextView txt2 = (TextView) findViewById(R.id.tv_configuration_sync_header);
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll_configuration_7);
			txt1.setVisibility(View.GONE);
			ll1.setVisibility(View.GONE);
			txt2.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
    	}
    	else if (R.id.rb_configuration_automatic_on == group.getCheckedRadioButtonId())
    	{
    		TextView txt1 = (TextView) findViewById(R.id.tv_configuration_gps_header);
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll_configuration_6);
			TextView txt2 = (TextView) findViewById(R.id.tv_configuration_sync_header);
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll_configuration_7);
			txt1.setVisibility(View.VISIBLE);
			ll1.setVisibility(View.VISIBLE);
			txt2.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
    	}

	}
	
	/**
     * Check availability of configured settings 
     */
    private void checkConfig()
    {
    	// Check server availability
    	cajDialog = new CajProgressDialog(this, "Überprüfung", "Bitte warten ...").create();
		cajDialog.show();
    	
    	AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>()
    	{
			@Override
			protected List doInBackground(Void... params) {
				return AutomatedTasks.checkAvailability(et_uri.getText().toString(), et_port.getText().toString(), et_host.getText().toString(),
						GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue, et_user.getText().toString(), StringCrypter.instance.encrypt(et_password.getText().toString()));
			}
			
			@Override
			protected void onPostExecute(List result) {
				cajDialog.dismiss();
				AlertDialog alert;
				
				alert = new AlertDialog.Builder(Configuration.this).create();
				alert.setTitle("Hinweis");
				if ((Boolean)result.get(0))
				{
					alert.setMessage("Überprüfung erfolgreich abgeschlossen!\nMöchten Sie diese Einstellungen nun speichern?");
					alert.setButton2("Ja", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GlobalSettings.instance.setConfig(getConfigParams());
							Configuration.this.finish();
						}
					});
					
					alert.setButton("Nein", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				}
				else
				{
					alert.setMessage(result.get(1).toString());
					alert.setButton("Schließen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
				}
				
				alert.show();
			}
    	};
		
		task.execute((Void[])null);
    }
	
	public void onClick(View v) {
    	switch (v.getId())
    	{
    	
    	case R.id.btn_configuration_scanner_1:
    		
    		// Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(this, DeviceList.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            
    		break;
    		
    	case R.id.btn_configuration_1:
    		
			// getConfigParams reads the views and updates GlobalSettings.instance before setConfig
			// gets the map, so it must run before finish.
			GlobalSettings.instance.setConfig(getConfigParams());
			Configuration.this.finish();
    		
    		break;
    		
    	default:
    		break;
    	}
    }
    
    @Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {  
        super.onActivityResult(requestCode, resultCode, i);  
        
        switch (requestCode) 
        {
        case REQUEST_CONNECT_DEVICE:  
        	// Cancelled or other results change nothing. The extras go into
        	// GlobalSettings.instance at once, before any save. A missing extra keeps the previous
        	// value, which the toast and label then show.
        	if (resultCode == Activity.RESULT_OK)
        	{
        		if (i.hasExtra("name"))
        		{
        			GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue = i.getExtras().getString("name");
        		}
         		if (i.hasExtra("address"))
        		{
        			GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue = i.getExtras().getString("address");
        		}
         		// The toast names the device by its address, while the label below shows its name.
         		Toast.makeText(this, "Bluetooth-Gerät " + GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue + " ausgewählt.", Toast.LENGTH_LONG).show();
         		
         		tv_external_barcode.setText("Scanner: "  + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue);
         		tv_external_barcode.setVisibility(View.VISIBLE);	
         		iv_external_barcode.setVisibility(View.VISIBLE);
         		
        	}
        	break;
        } 
	}
}
