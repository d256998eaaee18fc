/*
 * First-run setup screen that gets server connection settings from a ".caj" file or typed fields,
 * tests them against the server, and stores them in GlobalSettings. Picking a file goes through
 * getConfigFile and onActivityResult. readConfigFile then fills the read-only text views and flips
 * configRead, so the same button next calls checkConfig instead of the picker. checkConfig runs
 * AutomatedTasks.checkAvailability in the background and stores every setting on success.
 * Confirming the result dialog runs startFullSync, which finishes the activity with RESULT_OK.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.StringCrypter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

/**
 * FirstStart.java<br>
 * Start-activity for the very first configuration of the application.
 */
public class FirstStart extends Activity implements View.OnClickListener
{
	/**
	 * Request code passed to startActivityForResult in getConfigFile; onActivityResult ignores any
	 * other code.
	 */
	private static final int REQUEST_FILEEXPLORER = 0;
	
	private Button btn_ok;
	private EditText et_user;
	private EditText et_host;
	private EditText et_pass;
	private EditText et_url;
	private EditText et_port;
	
	private TextView tv_user;
	private TextView tv_host;
	private TextView tv_pass;
	private TextView tv_url;
	private TextView tv_port;
	private TextView tv_customize;
	
	private TabHost tabHost;
	
	private AlertDialog cajDialog;
	
	/**
	 * Set only after readConfigFile parses a file; decides whether the check-file button opens the
	 * picker or validates the values already read.
	 */
	private boolean configRead = false;
	/**
	 * Regex for a literal pipe; split takes a regex, where an unescaped "|" means alternation
	 * rather than the separator.
	 */
	private static final String SPLIT = "\\|";
	/**
	 * Line prefixes of the config file; each line has the form key|value, and readConfigFile
	 * matches lines with startsWith.
	 */
	private static String USERNAME = "username";
	private static String DEVICENAME = "devicename";
	private static String URL = "url";
	private static String PORT = "port";
	private static String PASSWORD = "password";
	private static String CUSTOMIZE = "customize";
	private static String ENCRYPTIONKEY = "key";
	private static String DEVICEGUID = "deviceguid";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate and before the layout is inflated.
		Customizer.setLayout(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firststart);

		initTabs();
	}
	
	/**
	 * Initializes the tabs. Only the config-file tab is added to the TabHost.
	 */
	private void initTabs()
	{
		tabHost = (TabHost) findViewById(R.id.firststart_tabhost);
		tabHost.setup();
		
		TabHost.TabSpec specConfigFile;
		TabHost.TabSpec specManual;

		// Both tab specs are built and both init methods run, so the manual-tab views (btn_ok,
		// et_*) are bound and clickable. Only the config-file tab is actually added.
		specConfigFile = tabHost.newTabSpec("Konfigurationsdatei");
		specConfigFile.setIndicator("Konfigurationsdatei", getResources().getDrawable(R.drawable.tab_configfile));
		specConfigFile.setContent(R.id.tabConfigFile);
		initConfigFileTab();
		
		specManual = tabHost.newTabSpec("Manuell");
		specManual.setIndicator("Manuell", getResources().getDrawable(R.drawable.tab_manualconfig));
		specManual.setContent(R.id.tabManualConfig);
		initManualConfigTab();
		
		tabHost.addTab(specConfigFile);
	}

	/**
	 * Customizes the tab for the ConfigFile.
	 */
	private void initConfigFileTab()
	{
		TextView tv;
		
		// Every data and config view starts hidden; readConfigFile and the file-found branches
		// reveal them once a file has been read.
		tv = (TextView) findViewById(R.id.tv_firststart_msg);
		tv.setText("Bitte w\u00e4hlen Sie eine Konfigurationsdatei aus:");
		
		Button btnCheckFile = (Button) findViewById(R.id.btn_firststart_checkFile);
		btnCheckFile.setOnClickListener(this);
		
		tv = (TextView) findViewById(R.id.tv_firststart_dataHeader);
		tv.setVisibility(View.GONE);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_firststart_data);
		ll.setVisibility(View.GONE);
		
		tv = (TextView) findViewById(R.id.tv_firststart_configHeader);
		tv.setVisibility(View.GONE);
		
		ll = (LinearLayout) findViewById(R.id.ll_firststart_config);
		ll.setVisibility(View.GONE);
		
		tv = (TextView) findViewById(R.id.tv_firststart_configPassword_title);
		tv.setVisibility(View.GONE);
		
		// tv_pass is hidden here and no later code makes it visible, but its text is still read by
		// checkConfig and getConfigParams.
		tv_pass = (TextView) findViewById(R.id.tv_firststart_configPassword);
		tv_pass.setVisibility(View.GONE);
		
		tv_user = (TextView) findViewById(R.id.tv_firststart_configUser);
		tv_user.setVisibility(View.GONE);
		
		tv_host = (TextView) findViewById(R.id.tv_firststart_configDevice);
		tv_host.setVisibility(View.GONE);
		
		tv_url = (TextView) findViewById(R.id.tv_firststart_configUrl);
		tv_url.setVisibility(View.GONE);
		
		tv_port = (TextView) findViewById(R.id.tv_firststart_configPort);
		tv_port.setVisibility(View.GONE);
		
		tv_customize = (TextView) findViewById(R.id.tv_firststart_configCustomize);
		tv_customize.setVisibility(View.GONE);
	}
	
	/**
	 * Customizes the tab for the manual configuration.
	 */
	private void initManualConfigTab()
	{
		btn_ok = (Button) findViewById(R.id.btn_firststart_1);
		btn_ok.setOnClickListener(this);
		
		et_user = (EditText) findViewById(R.id.et_firststart_1);
		et_host = (EditText) findViewById(R.id.et_firststart_2);
		et_pass = (EditText) findViewById(R.id.et_firststart_3);
		et_url = (EditText) findViewById(R.id.et_firststart_4);
		et_port = (EditText) findViewById(R.id.et_firststart_5);
	}

	/**
	 * Gets the configuration-file.
	 */
	private void getConfigFile()
	{
		try
		{
			// Asks any installed app to pick a file; the chosen Uri comes back to onActivityResult
			// under REQUEST_FILEEXPLORER.
			Intent fileExplorerIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			fileExplorerIntent.setType("file/*");
			
			startActivityForResult(fileExplorerIntent, REQUEST_FILEEXPLORER);
		}
		catch (Exception e)
		{
			// Reached when no activity can handle the intent; the dialog offers to open a file
			// manager listing in the market app.
			Log.instance.addLogEntry(e);
			
			AlertDialog noFileExplorer = new AlertDialog.Builder(this).create();
			noFileExplorer.setTitle("Keine Anwendung vorhanden!");
			noFileExplorer
					.setMessage("Es konnte keine Anwendung zum \u00d6ffnen der Datei gefunden werden!\n"
							+ "M\u00f6chten Sie einen kostenlosen Dateimanager nun installieren?");
			noFileExplorer.setButton2("Ja", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Uri uri = Uri
							.parse("market://details?id=com.estrongs.android.pop");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException anfe)
					{
						// Thrown when no market app is installed either; it is only logged.
						Log.instance.addLogEntry(anfe);
					}
				}
			});
			noFileExplorer.setButton("Nein", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			
			noFileExplorer.show();
		}
	}
	
	/**
	 * Checks for a config-file
	 */
	private void checkForConfigFile()
	{
		// Takes the first entry in the config directory that is a regular file ending in ".caj",
		// shows its name, and parses it. If no entry matches, or the directory cannot be listed
		// (list() returns null), the hint dialog below appears.
		File configDir = new File(GlobalSettings.HOME_CONFIG);
		
		String[] files = configDir.list();
		
		if (files != null && files.length > 0)
		{
			for (String tmp : files)
			{
				File config = new File(GlobalSettings.HOME_CONFIG+File.separator+tmp);
				
				if (config.exists() && config.isFile() && config.toString().endsWith(".caj"))
				{
					TextView tvMsgHeader = (TextView) findViewById(R.id.tv_firststart_msgHeader);
					tvMsgHeader.setVisibility(View.GONE);
					
					TextView tvMsg = (TextView) findViewById(R.id.tv_firststart_msg);
					tvMsg.setVisibility(View.GONE);
					
					TextView tvData = (TextView) findViewById(R.id.tv_firststart_data);
					tvData.setText(tmp);
					
					TextView tvDataHeader = (TextView) findViewById(R.id.tv_firststart_dataHeader);
					tvDataHeader.setVisibility(View.VISIBLE);
					
					LinearLayout llData = (LinearLayout) findViewById(R.id.ll_firststart_data);
					llData.setVisibility(View.VISIBLE);
					
					readConfigFile(config);
					
					// Stops after the first matching file, so any further ".caj" files are
					// ignored.
					return;
				}
			}
		}

		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Hinweis");
		alert
				.setMessage("Es wurde keine g\u00fcltige Konfigurationsdatei gefunden.");
		alert.setButton("Schlie\u00dfen", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});
		
		alert.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == REQUEST_FILEEXPLORER)
		{
			if (resultCode == RESULT_OK)
			{
				// The Uri path is treated as a filesystem path, so only file-style Uris resolve to
				// an existing File.
				File config = new File(intent.getData().getPath());

				// A picked file that is missing or lacks the ".caj" ending is ignored without any
				// message.
				if (config.exists() && config.isFile() && config.toString().endsWith(".caj"))
				{
					TextView tvMsgHeader = (TextView) findViewById(R.id.tv_firststart_msgHeader);
					tvMsgHeader.setVisibility(View.GONE);
					
					TextView tvMsg = (TextView) findViewById(R.id.tv_firststart_msg);
					tvMsg.setVisibility(View.GONE);
					
					TextView tvData = (TextView) findViewById(R.id.tv_firststart_data);
					tvData.setText(intent.getData().getPath());
					
					TextView tvDataHeader = (TextView) findViewById(R.id.tv_firststart_dataHeader);
					tvDataHeader.setVisibility(View.VISIBLE);
					
					LinearLayout llData = (LinearLayout) findViewById(R.id.ll_firststart_data);
					llData.setVisibility(View.VISIBLE);
					
					readConfigFile(config);
				}
			}
			else
			{
				Toast.makeText(this, "Keine Konfigurationsdatei ausgew\u00e4hlt!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Reads and interprets the config-file.
	 * 
	 * @param config
	 *            the config-file.
	 */
	private void readConfigFile(File config)
	{
		try
		{
			FileInputStream fIn = new FileInputStream(config);
			// The file is decoded as ISO-8859-15, so non-ASCII characters are read in that
			// encoding.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fIn, "ISO-8859-15"));
			
			String input = "";
			String tmp = "";
			
			do
			{
				tmp = reader.readLine();
				if (tmp != null) input += tmp + "\n";
			} while (tmp != null);
			reader.close();

			// Lines are joined with "\n" and split again, which turns the file into one entry per
			// line.
			String[] parts = input.split("\n");
			
			// Branch order matters because matching is by prefix. A line such as "url|myserver"
			// splits into ["url", "myserver"], and index 1 becomes the value. A key line with
			// nothing after the pipe yields a one-element array, so [1] throws. The catch below
			// logs that, and the rest of the file is then not processed.
			for (String part : parts)
				if(part.startsWith(ENCRYPTIONKEY))
				{
					// The encryption key, customize value and device GUID are stored to settings
					// immediately while parsing, before the check runs.
					GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue = part
							.split(SPLIT)[1];
					GlobalSettings.instance.m_sSV_EncryptionKey.store();
				}
				else if(part.startsWith(DEVICENAME))
				{
					tv_host.setText(part.split(SPLIT)[1]);
					tv_host.setVisibility(View.VISIBLE);
				}
				else if(part.startsWith(URL))
				{
					tv_url.setText(part.split(SPLIT)[1]);
					tv_url.setVisibility(View.VISIBLE);
				}
				else if(part.startsWith(PORT))
				{
					tv_port.setText(part.split(SPLIT)[1]);
					tv_port.setVisibility(View.VISIBLE);
				}
				else if(part.startsWith(PASSWORD))
				{
					// "password|" has length 9 = 8 + 1. Split drops the trailing empty string, so
					// index 1 would not exist; the empty password is set explicitly instead.
					if (part.length() == PASSWORD.length() + 1) { tv_pass.setText(""); }
					else { tv_pass.setText(part.split(SPLIT)[1]); }
				}
				else if(part.startsWith(CUSTOMIZE))
				{
					tv_customize.setText(part.split(SPLIT)[1]);
					tv_customize.setVisibility(View.VISIBLE);
					GlobalSettings.instance.m_sSV_Customize.m_sValue = part
							.split(SPLIT)[1];
					GlobalSettings.instance.m_sSV_Customize.store();
				}
				else if(part.startsWith(USERNAME))
				{
					tv_user.setText(part.split(SPLIT)[1]);
					tv_user.setVisibility(View.VISIBLE);
				}
				else if(part.startsWith(DEVICEGUID))
				{
					GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue = part
							.split(SPLIT)[1];
					GlobalSettings.instance.m_sSV_DeviceGUID.store();
				}
			
			// Konfigurationsbereich in der GUI anzeigen
			
			TextView tvHeader = (TextView) findViewById(R.id.tv_firststart_configHeader);
			tvHeader.setVisibility(View.VISIBLE);
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_firststart_config);
			ll.setVisibility(View.VISIBLE);
			
			Button btnCheckFile = (Button) findViewById(R.id.btn_firststart_checkFile);
			btnCheckFile.setText("Einstellungen überprüfen");
			
			// Switches the check-file button to validation mode; its label was changed just above.
			configRead = true;
			
			// The file is deleted only after a full parse; if an exception is thrown earlier, the
			// file stays in place.
			config.delete();
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry(e);
		}
	}
	
	/**
	 * Checks this configuration and saves it if the check succeeds.
	 */
	private void checkConfig(String url, String port, String host, String user, String pass)
	{
		// Positional layout consumed in doInBackground: url, port, device name, device GUID, user,
		// password.
		String[] params = new String[6];
		
		params[0] = url;
		params[1] = port;
		params[2] = host;
		
		// Without a GUID from a config file, "MANUALCONFIG" is used. It is set in memory here and
		// stored only if the check succeeds.
		if (GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue == null
				|| GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue.length() == 0)
		{
			GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue = "MANUALCONFIG";
		}
		params[3] = GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue;
		
		params[4] = user;

		// The password is encrypted only when an encryption key exists, for example one read from
		// the config file. Otherwise it is sent and stored as typed.
		if (GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue != null
				&& GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue.length() != 0)
		{
			params[5]= StringCrypter.instance.encrypt(pass);
		}
		else
		{
			params[5]=pass;
		}

		cajDialog = new CajProgressDialog(this, "Überprüfung", "Bitte warten ...").create();
		cajDialog.show();
		
		AsyncTask<String, Void, List> task = new AsyncTask<String, Void, List>()
		{
			@Override
			protected List doInBackground(String... params)
			{
				String version="";
				try
				{
					PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					version = pi.versionName;
				}
				catch(Exception e)
				{
					Log.instance.addLogEntry(e);
					// Version sent to the server if the package info cannot be read.
					version = "1.0";
				}
				
				List result = AutomatedTasks.checkAvailability(params[0], params[1], params[2], params[3], params[4], params[5], "", version);

				// On success every setting is stored here already. The yes/no dialog in
				// onPostExecute only decides whether startFullSync runs.
				if ((Boolean) result.get(0))
				{
					// save these settings if no error occurred.
					GlobalSettings.instance.setConfig(getConfigParams());
					GlobalSettings.instance.m_sSV_ServerName.m_sValue = params[0];
					GlobalSettings.instance.m_sSV_ServerName.store();
					GlobalSettings.instance.m_sSV_Port.m_sValue = params[1];
					GlobalSettings.instance.m_sSV_Port.store();
					GlobalSettings.instance.m_sSV_DeviceName.m_sValue = params[2];
					GlobalSettings.instance.m_sSV_DeviceName.store();
					GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue = params[3];
					GlobalSettings.instance.m_sSV_DeviceGUID.store();
					GlobalSettings.instance.m_sSV_UserName.m_sValue = params[4];
					GlobalSettings.instance.m_sSV_UserName.store();
					GlobalSettings.instance.m_sSV_Password.m_sValue = params[5];
					GlobalSettings.instance.m_sSV_Password.store();
					
					String completeUri;
					
					String serverName = GlobalSettings.instance.m_sSV_ServerName.m_sValue.toLowerCase();
					
					if (serverName.startsWith("http://") || serverName.startsWith("https://"))
					{
						completeUri=GlobalSettings.instance.m_sSV_ServerName.m_sValue 
								+ ":" + GlobalSettings.instance.m_sSV_Port.m_sValue;
					}
					else
					{
						completeUri = "http://"
								+ GlobalSettings.instance.m_sSV_ServerName.m_sValue + ":"
								+ GlobalSettings.instance.m_sSV_Port.m_sValue;
					}
					
					completeUri = completeUri.replace(" ", "");
					GlobalSettings.instance.m_sSV_URI.m_sValue = completeUri;
					GlobalSettings.instance.m_sSV_URI.store();
					
					// Written after m_sSV_Customize is final, which is either the value from the
					// config file or what was stored earlier.
					createCustomizationFile();
					
					setScannerType();
					
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(List result)
			{
				// Runs on the UI thread after the check; the progress dialog from checkConfig is
				// closed before any result dialog appears.
				cajDialog.dismiss();
				
				AlertDialog alert = new AlertDialog.Builder(FirstStart.this).create();
				alert.setTitle("Hinweis");
				
				if ((Boolean) result.get(0))
				{
					alert
							.setMessage("\u00dcberpr\u00fcfung erfolgreich abgeschlossen!\n"
									+ "M\u00f6chten Sie diese Einstellungen nun speichern?");
					alert.setButton2("Ja", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							startFullSync();
						}
					});
					alert.setButton("Nein", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
				}
				else
				{
					// Shows the failure message returned at index 1 of the check result.
					alert.setMessage(result.get(1).toString());
					alert.setButton("Schlie\u00dfen", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
				}
				alert.show();
			}
		};
		task.execute(params);
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			
			// The same button first opens the file picker and, once configRead is set, validates
			// the values read from the file.
			case R.id.btn_firststart_checkFile:
			{
				if (configRead)
				{
					checkConfig(
							tv_url.getText().toString(), 
							tv_port.getText().toString(), 
							tv_host.getText().toString(), 
							tv_user.getText().toString(), 
							tv_pass.getText().toString()
					);
				}
				else
				{
					getConfigFile();
				}
				
				break;
			}
			
			case R.id.btn_firststart_1:
			{
				// Manual input must have all five fields non-empty before any check starts;
				// otherwise only the missing-fields dialog appears.
				if (et_user.getText().length() > 0 && et_host.getText().length() > 0
						&& et_pass.getText().length() > 0 && et_url.getText().length() > 0
						&& et_port.getText().length() > 0)
				{
					checkConfig(
							et_url.getText().toString(), 
							et_port.getText().toString(), 
							et_host.getText().toString(), 
							et_user.getText().toString(), 
							et_pass.getText().toString()
					);
				}
				else
				{
					showMissingFieldsDialog();
				}
				break;
			}
		}
	}
	
	/**
	 * Gets config params from the currently selected Tab
	 * 
	 * @return Map with the params and their values
	 */
	private HashMap<String,String> getConfigParams()
	{
		HashMap<String,String> configParams = new HashMap<String, String>();
		
		// Tab index 0 is the config-file tab and adds the customize value (upper-cased) and the
		// stored URI. Index 1 gives only the five basic values. Any other index returns an empty
		// map.
		if (tabHost.getCurrentTab() == 0)
		{
			configParams.put("m_sServerName", tv_url.getText().toString());
			configParams.put("m_sPort", tv_port.getText().toString());
			configParams.put("m_sDeviceName", tv_host.getText().toString());
			configParams.put("m_sUserName", tv_user.getText().toString());
			
			String pass = tv_pass.getText().toString();
			
			// Encrypted unconditionally, unlike checkConfig, which encrypts only when a key is
			// set.
			configParams.put("m_sPassword", StringCrypter.instance.encrypt(pass));
			
			configParams.put("m_sCustomize", tv_customize.getText().toString().toUpperCase());
			configParams.put("m_sURI", GlobalSettings.instance.m_sSV_URI.m_sValue);
		}
		else if (tabHost.getCurrentTab() == 1)
		{
			configParams.put("m_sServerName", et_url.getText().toString());
			configParams.put("m_sPort", et_port.getText().toString());
			configParams.put("m_sDeviceName", et_host.getText().toString());
			configParams.put("m_sUserName", et_user.getText().toString());
			
			String pass = et_pass.getText().toString();
			
			configParams.put("m_sPassword", StringCrypter.instance.encrypt(pass));
		}
		
		return configParams;
	}
	
	/**
	 * Starts a full synchronisation and finishes the activity afterwards.
	 */
	private void startFullSync()
	{
		cajDialog = new CajProgressDialog(this, "Synchronisation", "Bitte warten ...").create();
		cajDialog.show();
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// A full wake lock keeps the device awake for the whole sync, and it is released
				// when syncFull returns.
				PowerManager.WakeLock wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.FULL_WAKE_LOCK, "Synchronize");
				wl.acquire();
				
				GlobalSettings.instance.m_cAutomatedTasks.syncFull();
				
				wl.release();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void params)
			{
				cajDialog.dismiss();
				
				// Reports success to the launching activity; the activity closes only after the
				// sync finishes.
				setResult(RESULT_OK);
				finish();
			}
		};
		task.execute((Void[]) null);
	}
	
	/**
	 * Shows an alert-dialog about missing fields.
	 */
	private void showMissingFieldsDialog()
	{
		AlertDialog missingFields = new AlertDialog.Builder(this).create();
		missingFields.setTitle("Hinweis");
		missingFields.setMessage("Ein oder mehrere Felder sind nicht vollst\u00e4ndig ausgef\u00fcllt.");
		missingFields.setButton("Zur\u00fcck", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		missingFields.show();
	}
	
	@Override
	public void onBackPressed()
	{
		// After the activity is finished, the home screen is launched in a new task instead of
		// returning to the caller.
		super.onBackPressed();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	/**
	 * Creates the customization file to store customize-information.
	 */
	private void createCustomizationFile()
	{
		try
		{
			// Any existing file is deleted, so the output holds only one line in the same
			// key|value form that readConfigFile parses, e.g. "customize|X".
			String fileDir = GlobalSettings.HOME_CUSTOMIZE_FILE;
			
			File config = new File(fileDir);
			
			if (config.exists()) config.delete();
			
			FileWriter fw = new FileWriter(fileDir);
			BufferedWriter bOut = new BufferedWriter(fw);
			
			bOut.write(CUSTOMIZE + "|" + GlobalSettings.instance.m_sSV_Customize.m_sValue);
			bOut.close();
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry(e);
		}
	}
	
	/**
	 * Sets the GlobalSettings.m_sSV_ScannerType member.
	 */
	private void setScannerType()
	{
		// Devices reporting the NFC feature get "NFC"; all others get "BARCODE".
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
		{
			GlobalSettings.instance.m_sSV_ScannerType.m_sValue = "NFC";
			GlobalSettings.instance.m_sSV_ScannerType.store();
		}
		else
		{
			GlobalSettings.instance.m_sSV_ScannerType.m_sValue = "BARCODE";
			GlobalSettings.instance.m_sSV_ScannerType.store();
		}
	}
}
