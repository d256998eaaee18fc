/*
 * Builds and drives the app's start screen: while a loading screen is showing, a background
 * start-up task prepares storage and settings and then either opens the first-start wizard or
 * switches to the main menu. The menu shows the device, the user, the running work time, an
 * equipment or vehicle time, the active report and a list of open reports, and refreshGUI rebuilds
 * all of it from the shared GlobalSettings singleton. Scans from NFC, the camera barcode app or an
 * external Bluetooth scanner all arrive in scanActionRFID, which works out whether the code
 * belongs to a person, an object or a piece of equipment and starts or stops the matching times or
 * reports. Sub-screens report back through onActivityResult by request code. Synchronisation runs
 * either by hand on a worker thread or through the bound AutomatedTasks service, and both post
 * their result to syncHandler.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.FacilityReportAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.customize.hmp.CaptureMobilePart;
import de.brarolor.cajacmobile.customize.hmp.ScanAction;
import de.brarolor.cajacmobile.customize.hmp.Stocks;
import de.brarolor.cajacmobile.gui.datacomp.BluetoothNotification;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.StockToPart;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.db.BrarolorDB;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.MailHelper;
import de.brarolor.cajacmobile.util.UpdateHelper;
import de.brarolor.cajacmobile.util.X;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the listener for its own buttons, dialog items, long clicks, list taps and list
 * context menus, so each callback below switches on a view id, a dialog index or a menu item id.
 */
public class MainMenu extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, View.OnCreateContextMenuListener
{
	// Constants
	public final static int REQUEST_OBJECTFACILITYREPORT = 2;
	/**
	 * Request codes for startActivityForResult, all read by onActivityResult; REQUEST_SYNC and
	 * REQUEST_OTHERACTION are declared further down, and the NFC tag scan uses the bare code 1.
	 */
	public final static int REQUEST_FIRSTSTART = 5;
	public final static int REQUEST_CREATEFACILITYREPORT = 6;
	public final static int REQUEST_SENDBACK=7;
	public final static int REQUEST_CALL_FOR_FACILITYREPORT = 8;
	public final static int REQUEST_RESOURCETIMETYPE = 9;
	public final static int REQUEST_LOGFILE = 10;

    /**
     * Item ids for the context menu of the open-report list; onContextItemSelected switches on
     * them.
     */
    private final static int Menu_Activate = 0;
	private final static int Menu_Pause = 1;
	private final static int Menu_Deactivate = 2;
	private final static int Menu_SendBack = 3;
	
	public final static int REQUEST_SYNC = 3;	
	public final static int REQUEST_OTHERACTION = 4;
	
	/**
	 * Message codes posted to startUpHandler by the start-up task: STARTUP_FIRST when the stored
	 * settings fail checkVariables, STARTUP_NORMAL when they pass.
	 */
	private final static int STARTUP_FIRST = 999;
	private final static int STARTUP_NORMAL = 1000;
	
	
	// Variables
    private String scannedUID;     	// Last scanned UID
    /**
     * Set by scanActionExecuteRFIDPerson and read later by the dialog callbacks and by the
     * REQUEST_OTHERACTION result, so it must still hold the same person when the user answers.
     */
    private Person scannedPerson;  	// Last scanned Person
    /**
     * Report currently handed to the detail screen by showMeldung or showMeldungStorageWorkerHMP;
     * those methods set it to null again before they return.
     */
    private FacilityReport offeneMeldung; 
    /**
     * Open "other" times found for the scanned person; the work-day menus label their last item
     * from it and otherAction either closes these or starts a new one.
     */
    private Vector<ResourceTime> openEtc;
    /**
     * Equipment from the latest equipment scan, kept so the REQUEST_RESOURCETIMETYPE result can
     * start its time once the time type has been picked.
     */
    private TechnicalEquipment currentEquip;
    private BluetoothAdapter btAdapter; 
    
    private ViewSwitcher switcher;
    /**
     * Report chosen from the list context menu or, on a long click, the active report;
     * onContextItemSelected and the long-click dialog act on it.
     */
    private FacilityReport rep;
    /**
     * Open reports behind the list view; fillListView fills it and repList with the same elements
     * in the same order, so a list position indexes both.
     */
    private Vector<FacilityReport> reps; 
    private FacilityReport repactive;
    
    /**
     * Static, so it keeps its value across instances; while true refreshGUI does nothing, which
     * keeps the menu untouched until the first-start wizard has completed.
     */
    static boolean m_bFirst = true;
	/**
	 * Static so that the static showState can reach them; initComponents rebinds them to the
	 * current layout on every call.
	 */
	private static TextView tv_state_1;
	private static TextView tv_state_2;
	private static ImageView iv_state;
	
	private TextView tv_host;
	private ImageView iv_host;
	
	private TextView tv_activeuser;
	private ImageView  iv_activeuser;
	
	private ImageView iv_vehicle;
	private TextView tv_vehicle;
    private TextView tv_lotno;
    
    private TextView tv_externalScanner_1;
    private TextView tv_externalScanner_2;
    private ImageView iv_externalScanner;
    
    private ImageView iv_newReports;
    private TextView tv_newReports;
	
	/**
	 * Public static views for the active-report panel; initComponents rebinds them and hides the
	 * panel each time it runs.
	 */
	public static LinearLayout ll_aktiveMeldung;
	public static TextView tv_aktiveMeldung_1;
	public static TextView tv_aktiveMeldung_2;	
	public static TextView tv_aktiveMeldung_3;
	public static TextView tv_aktiveMeldung_4;
	
	public static LinearLayout ll_state;
	private LinearLayout ll_vehicle;
	private LinearLayout ll_externalScanner;
	private LinearLayout ll_details;
	private LinearLayout ll_newReports;	
	private LinearLayout ll_buttons;
    private View sep_aktiveMeldung;
    private ProgressBar pb_externalScanner;
	
    private Button btn_userlist;
    private Button btn_facilityreportlist;
    private Button btn_facilityreportdonelist;
    private Button btn_refresh;    
    private Button btn_syncReport;
    private Button btn_rfidtaglist;
    private Button btn_times;
    private Button btn_runningtimes;
    private Button btn_technicalequipmentlist;
    private Button btn_handlager;
    private Button btn_hauptlager;
    private Button btn_hmp_storageWorker;
    private Button btn_stocks;
    private Button btn_capturemobilepart;
    private Button btn_refill;
    private Button btn_scan;
    
    /**
     * One progress dialog shared by both manual sync paths; it is shown before the work starts and
     * dismissed from syncHandler or from onPostExecute.
     */
    private AlertDialog cajProgress_sync;
    /**
     * Holds the messenger around syncHandler while the service is being bound, and the service's
     * own messenger once conn reports the connection.
     */
    private Messenger messenger;
    private Messenger serviceMessenger;
	private ArrayList repList;
	private final String TAG = "MainMenu";
			
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection conn = new ServiceConnection() 
	{
	    // Replaces the local messenger with one that talks to the bound AutomatedTasks service.
	    public void onServiceConnected(ComponentName className, IBinder binder) 
	    {
	    	messenger = new Messenger(binder);
	    }

	    public void onServiceDisconnected(ComponentName className) 
	    {
	      messenger = null;
	    }
	};
	
	/**
	 * Passed to meldung_Aktivieren; a message whose data holds the key REFRESH_GUI redraws the
	 * menu, and any other message is ignored.
	 */
	public Handler guiHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.getData().containsKey("REFRESH_GUI"))
			{
				refreshGUI();
			}
		}
	};
	
	/**
	 * Receives sync results from the manual sync thread, the manual sync task and the
	 * AutomatedTasks service, always on the main thread, so it may touch views. The data bundle
	 * carries "type", "success", "message", "messagebox" and "playstore".
	 */
	public Handler syncHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (cajProgress_sync != null)
			{
			  try
			  {
				cajProgress_sync.dismiss();	
			  }
			  catch (Exception e)
			  {
				  Log.instance.addLogEntry(e);
			  }					
			}			
			
			// A manual sync always reports its outcome; an automatic sync only rebuilds the menu
			// on success and stays silent on failure.
			Bundle data = msg.getData();			
			if (data.getString("type").equals("manual_sync"))
			{
				if (data.getBoolean("success"))
				{
					showInfo(data.getString("message"));
					
					initComponents();
					refreshGUI();
				}						
				else
				{
					showInfo(data.getString("message"), data.getBoolean("messagebox"), data.getBoolean("playstore"));
				}	
			}
			else if (data.getString("type").equals("auto_sync"))
			{
				if (data.getBoolean("success"))
				{				
					initComponents();
					refreshGUI();
				}
			}
									
			// New report IDs are left in GlobalSettings by the sync; each is turned into one
			// notification, a sound plays once for the whole batch, and the list is cleared so the
			// next sync result does not notify again.
			if (GlobalSettings.instance.newReportIDs != null && GlobalSettings.instance.newReportIDs.size() > 0)
			{
				setNotifications(GlobalSettings.instance.newReportIDs);
				
				X.playSound(MainMenu.this);
				
				GlobalSettings.instance.newReportIDs = null;
			}
			
			// Re-applies the customer-specific look after every sync result, since initComponents
			// may have rebound the views.
			customize();						
		}
	};
	
	public Handler refreshHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			refreshGUI();			
		}
	};
		
	/**
	 * Runs on the main thread after the start-up task, because the background task cannot start
	 * activities or touch views itself.
	 */
	public Handler startUpHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// First start: m_bFirst stays true so refreshGUI is skipped, settings are reloaded and
			// the wizard opens; its result arrives as REQUEST_FIRSTSTART.
			if (msg.what == STARTUP_FIRST)
			{
				m_bFirst = true;				
				
				GlobalSettings.instance.getConfig();						
				startActivityForResult(new Intent(MainMenu.this, FirstStart.class), REQUEST_FIRSTSTART);	
			}
			else if (msg.what == STARTUP_NORMAL)
			{
				m_bFirst = false;		
				
				Log.instance.addLogEntry("Initialisierung der Komponenten");
				initComponents();
				
				// m_sBlob is the word used for a scanned code in later log entries and messages,
				// chosen from the scanner type; for any other scanner type it keeps its current
				// value.
				if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
				{
					GlobalSettings.instance.m_sBlob = "Barcode";
				}
				else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
				{
					GlobalSettings.instance.m_sBlob = "RFID-Tag";
				}
				else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
				{
					GlobalSettings.instance.m_sBlob = "Barcode";
				}
				
				Log.instance.addLogEntry("GUI wird aktualisiert");
				refreshGUI();
				// Moves the switcher from the loading screen to the main menu; the same step ends
				// the first-start path in onActivityResult.
				switcher.showNext();		
			}	
		}
	};
	
	/**
	 * Receives codes from the external Bluetooth scanner service, which refreshGUI registers it
	 * with; message 0 carries the code under the key "0" and goes into the same path as an NFC or
	 * camera scan.
	 */
	private final Handler btHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{			
	    	switch (msg.what) 
	    	{
		    	case 0:
		    	{
		    		String scannedUID = msg.getData().getString(String.valueOf(0));	
		    		scanActionRFID(scannedUID);
		    		break;
		    	}
		    	default:
		    		break;
	    	}
		}
	};
	
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
     * once and then each later change; the level is stored as text in the settings.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent i) 
        {
        	// When the extra is missing the level defaults to 0 and is stored as "0".
        	int level = i.getIntExtra("level", 0);
        	
        	GlobalSettings.instance.m_sSV_BatteryState.m_sValue = String.valueOf(level);   
        	GlobalSettings.instance.m_sSV_BatteryState.store();
        }        
    };
        
	public MainMenu()
	{
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {        
		// The layout choice is applied before super.onCreate, and requestWindowFeature must come
		// before setContentView because Android rejects window features once content has been set.
		Customizer.setLayout(this);		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      
        setContentView(R.layout.mainmenu);     
        
        // Registered here and never unregistered in the shown code, so battery levels are recorded
        // for as long as the activity object lives.
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        TextView tv_version = (TextView)findViewById(R.id.tv_loadscreen_2);
        try 
        {
	        // A failing package lookup is only logged; the version label then keeps its layout
	        // text.
	        tv_version.setText("Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		}
        catch (Exception e) 
        {
        	Log.instance.addLogEntry(e);
		}
        
        // The custom title can be set only after setContentView, since the title bar is created
        // together with the content.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mainmenu_title);
      
        TextView title = (TextView) findViewById(R.id.tv_mainmenu_title); 
        ImageView icon = (ImageView) findViewById(R.id.iv_mainmenu_title); 

        title.setText("BRAROLORMobile");
        icon.setImageResource(R.drawable.brarolor_logo72x72);

        reps = new Vector<FacilityReport>();
        repList = new ArrayList();
                        
        // Created once here and reused for every manual sync.
        cajProgress_sync = (new CajProgressDialog(this, "Synchronisation", "Bitte warten ...")).create();
        
        // The AutomatedTasks object is created once and shared through GlobalSettings, because
        // both manual sync paths call its sync methods directly rather than through the service.
        if (GlobalSettings.instance.m_cAutomatedTasks == null)
    	{
        	GlobalSettings.instance.m_cAutomatedTasks = new AutomatedTasks();
    	}
        
        switcher = (ViewSwitcher) findViewById(R.id.mainmenu_loadscreen_switcher); 
              
        BluetoothNotification.instance.setContext(this);
    		    	
        // All heavy set-up happens off the main thread in startApplication; the loading screen
        // stays visible until startUpHandler switches away from it.
        startApplication();				
    }
	
	private void startApplication()
	{
		// start(this) runs on the main thread before the task is created, so the task can rely on
		// GlobalSettings and its database being ready.
		GlobalSettings.instance.start(this);  		
		
		AsyncTask<Void, Void, Boolean> startUp = new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params) 
			{
				// Table checks and clearing the temporary document folder happen only while
				// m_bFirst is still true, which holds on a fresh process start and again whenever
				// STARTUP_FIRST has set it.
				if (m_bFirst)
				{
					Log.instance.addLogEntry("-------------------------------- Start BRAROLOR-Mobile ------------------------------------------");
					Log.instance.addUserLogEntry("Start BRAROLOR-Mobile", false);
					Log.instance.addLogEntry("Überprüfung der Tabellen");
										
					BrarolorDB.checkTables(GlobalSettings.instance.db.getWritableDatabase());
									
					Log.instance.addLogEntry("Temp Verzeichnis löschen");
					
					X.clearDirectory(GlobalSettings.HOME_DOCTMP);												
				}
				
				Log.instance.addLogEntry("Letzte ID wird überprüft");
				GlobalSettings.instance.checkLastID();

				Log.instance.addLogEntry("Einstellungen werden geholt");
				GlobalSettings.instance.getConfig();
						
				Log.instance.addLogEntry("Variablen werden überprüft");
				
				BluetoothNotification.instance.onFirstStart();
				
				// The boolean from checkVariables decides the path: true leads to the normal menu,
				// false to the first-start wizard.
				return GlobalSettings.instance.checkVariables();
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				// A finishing activity gets no message, so neither a wizard nor the menu is opened
				// after the user has left.
				if (!MainMenu.this.isFinishing())
				{
					if (result)
					{
						startUpHandler.sendEmptyMessage(STARTUP_NORMAL);
					}
					else 
					{
						startUpHandler.sendEmptyMessage(STARTUP_FIRST);
					}	
				}
			}
		};
		
		startUp.execute((Void[]) null);
	}
	
    @Override
	public void onResume()
	{
	   super.onResume();
	   
	   // Rebinding the views and redrawing on every resume picks up changes made by other screens,
	   // such as a report paused in the detail view or a new user chosen in the user list.
	   initComponents();
	   refreshGUI();	 
	   
	   BluetoothNotification.instance.checkStatus();
	   
	   UpdateHelper.checkForUpdatesToInstall(this);
	}
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	try
		{
			// Detaches the Bluetooth scanner handler before stopping the service so no further
			// scan is delivered to this destroyed activity; any failure is only logged.
			ExternalBarcodeScannerService.instance.setHandler(null);
			ExternalBarcodeScannerService.instance.stop();
			
			// The Bluetooth status setting is written as "2" and stored on the way out.
			GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(2);
			GlobalSettings.instance.m_sSV_BluetoothStatus.store();
		}
    	catch (Exception e)
		{
			Log.instance.addLogEntry(e);
		}
    }
	
	/**
	 * Looks up every view and sets this activity as its click listener; it runs again on resume,
	 * after syncs and after the first start, so it must stay free of side effects beyond the
	 * views. Any lookup failure stops the remaining bindings and is only logged.
	 */
	private void initComponents()
	{
		try
		{			
			ll_details = (LinearLayout)findViewById(R.id.ll_mainmenu_1);
			ll_details.setOnClickListener(this);
			iv_host = (ImageView)findViewById(R.id.iv_mainmenu_host);
			tv_host = (TextView)findViewById(R.id.tv_mainmenu_host);
			iv_activeuser = (ImageView)findViewById(R.id.iv_mainmenu_activeuser);
			tv_activeuser = (TextView)findViewById(R.id.tv_mainmenu_activeuser);
			
			ll_state = (LinearLayout)findViewById(R.id.ll_mainmenu_2);    
	        // The state, active-report, external-scanner and new-report panels start hidden on
	        // every call; refreshGUI and its helpers show them again when there is something to
	        // display.
	        ll_state.setVisibility(LinearLayout.GONE);
			iv_state = (ImageView)findViewById(R.id.iv_mainmenu_state);
			tv_state_1 = (TextView)findViewById(R.id.tv_mainmenu_state_1);
	        tv_state_2 = (TextView)findViewById(R.id.tv_mainmenu_state_2);  
	        
	        tv_vehicle = (TextView)findViewById(R.id.tv_mainmenu_vehicle);
	        tv_lotno = (TextView)findViewById(R.id.tv_mainmenu_lotno);
	        ll_vehicle = (LinearLayout)findViewById(R.id.ll_mainmenu_vehicle);
	        iv_vehicle = (ImageView)findViewById(R.id.iv_mainmenu_vehicle); 
	        
	        ll_aktiveMeldung = (LinearLayout)findViewById(R.id.ll_mainmenu_3);
	        ll_aktiveMeldung.setOnClickListener(this);
	        ll_aktiveMeldung.setVisibility(LinearLayout.GONE);
	        ll_aktiveMeldung.setOnLongClickListener(this);
	        sep_aktiveMeldung = findViewById(R.id.sep_mainmenu_aktiveMeldung_1);
	        
	        tv_aktiveMeldung_1 = (TextView)findViewById(R.id.tv_mainmenu_aktiveMeldung_1);
	        tv_aktiveMeldung_2 = (TextView)findViewById(R.id.tv_mainmenu_aktiveMeldung_2);
	        tv_aktiveMeldung_3 = (TextView)findViewById(R.id.tv_mainmenu_aktiveMeldung_3);
	        tv_aktiveMeldung_4 = (TextView)findViewById(R.id.tv_mainmenu_aktiveMeldung_4);
	        
	        ll_externalScanner = (LinearLayout)findViewById(R.id.ll_mainmenu_5);
	        ll_externalScanner.setVisibility(LinearLayout.GONE);
	        iv_externalScanner = (ImageView)findViewById(R.id.iv_mainmenu_externalscanner);
	        tv_externalScanner_1 = (TextView)findViewById(R.id.tv_mainmenu_externalscanner_1);
	        tv_externalScanner_2 = (TextView)findViewById(R.id.tv_mainmenu_externalscanner_2);
	        pb_externalScanner = (ProgressBar)findViewById(R.id.pb_mainmenu_externalscanner);
	        // The progress bar stays in the layout but invisible, so showing it later does not
	        // shift the panel.
	        pb_externalScanner.setVisibility(ProgressBar.INVISIBLE);
	        
	        ll_newReports = (LinearLayout)findViewById(R.id.ll_mainmenu_6);
	        ll_newReports.setVisibility(LinearLayout.GONE);
	        ll_newReports.setClickable(true);
	        ll_newReports.setOnClickListener(this);
	        iv_newReports = (ImageView)findViewById(R.id.iv_mainmenu_newReports);
	        tv_newReports = (TextView)findViewById(R.id.tv_mainmenu_newReports);
	                      
	        ll_buttons = (LinearLayout)findViewById(R.id.ll_mainmenu_buttons_1);
	        
	        btn_userlist = (Button)findViewById(R.id.btn_userlist);
			btn_userlist.setOnClickListener(this);
			btn_facilityreportlist = (Button)findViewById(R.id.btn_facilityreportlist);
			btn_facilityreportlist.setOnClickListener(this);
			btn_facilityreportdonelist = (Button)findViewById(R.id.btn_donereports);
			btn_facilityreportdonelist.setOnClickListener(this);
			btn_refresh = (Button)findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);			
			btn_rfidtaglist = (Button)findViewById(R.id.btn_rfidtaglist);
			btn_rfidtaglist.setOnClickListener(this);
			btn_times = (Button)findViewById(R.id.btn_times);
			btn_times.setOnClickListener(this);
			btn_runningtimes = (Button)findViewById(R.id.btn_runningtimes);
			btn_runningtimes.setOnClickListener(this);
			btn_technicalequipmentlist = (Button)findViewById(R.id.btn_technicalequipmentlist);
			btn_technicalequipmentlist.setOnClickListener(this);
			btn_handlager = (Button)findViewById(R.id.btn_handlager);
			btn_handlager.setOnClickListener(this);
			btn_hauptlager = (Button)findViewById(R.id.btn_hauptlager);
			btn_hauptlager.setOnClickListener(this);
			btn_stocks = (Button)findViewById(R.id.btn_stocks);
			btn_stocks.setOnClickListener(this);
			// The stock button starts hidden; customize and checkPermissions later decide which
			// buttons are visible.
			btn_stocks.setVisibility(Button.GONE);
			btn_syncReport = (Button)findViewById(R.id.btn_syscReports);
			btn_syncReport.setOnClickListener(this);
			btn_capturemobilepart = (Button)findViewById(R.id.btn_capturemobilepart);
			btn_capturemobilepart.setOnClickListener(this);
			btn_refill = (Button)findViewById(R.id.btn_refill);
			btn_refill.setOnClickListener(this);
			btn_scan = (Button)findViewById(R.id.btn_scan);			
			btn_scan.setOnClickListener(this);
			btn_hmp_storageWorker = (Button)findViewById(R.id.btn_hmp_storageworker);			
			btn_hmp_storageWorker.setOnClickListener(this);
		}
		catch (Exception e) 
		{
			Log.instance.addLogEntry(e);
		}	
	}
	
	/**
	 * Applies the customer-specific logo and button set; it runs at the end of refreshGUI and
	 * after every sync result, so its visibility choices override earlier ones.
	 */
	private void customize()
	{
		ImageView ivLogo = (ImageView)findViewById(R.id.iv_logo);
		btn_stocks = (Button)findViewById(R.id.btn_stocks);
		
		if (Customizer.isCustomized_HMP())
		{
			ivLogo.setBackgroundResource(R.drawable.hmp_logo_262x128_transparent);
			
			Drawable draw = null;
			
			// The vehicle icon comes in a tablet and a phone size; the choice relies on
			// m_sDeviceType having been set by checkDevice.
			if (GlobalSettings.instance.m_sDeviceType.equals("tablet"))
			{	
				draw = getResources().getDrawable(R.drawable.tablet_button_fahrzeuge);
				
			}
			else
			{
				draw = getResources().getDrawable(R.drawable.handy_button_fahrzeuge);				
			}
			
			btn_technicalequipmentlist.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
			btn_technicalequipmentlist.setText("Fahrzeuge");		
						
			// Storage workers get their own button in place of the scan button.
			if (GlobalSettings.instance.isStorageWorker())
			{				
				btn_scan.setVisibility(Button.GONE);
				btn_hmp_storageWorker.setVisibility(Button.VISIBLE);
				
			}
			else
			{
				if (!GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")
				&&  !Customizer.isCustomized_HMP()) 
				{
					btn_scan.setVisibility(Button.VISIBLE);
				}
				
				btn_hmp_storageWorker.setVisibility(Button.GONE);
			}
		}
		else if (Customizer.isCustomized_GS())
		{
			ivLogo.setBackgroundResource(R.drawable.gs_logo_250x130_transparent);
		}
		else 
		{
			ivLogo.setBackgroundResource(R.drawable.brarolor_logo_300x93_transparent);
		}
		
		// The logo image is chosen but then hidden in every branch.
		ivLogo.setVisibility(ImageView.GONE);
	}
	
	/**
	 * Picks a scanner type only when none is stored: NFC when the device reports the NFC feature,
	 * otherwise the camera barcode scanner, and stores that choice. A value that is already set is
	 * never changed here.
	 */
	private void setDefaultScanner()
	{				
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.trim().length() == 0) 
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) 
			{
			    GlobalSettings.instance.m_sSV_ScannerType.m_sValue = "NFC";
			}
			else
			{
				GlobalSettings.instance.m_sSV_ScannerType.m_sValue = "BARCODE";
			}
			
			GlobalSettings.instance.m_sSV_ScannerType.store();
		}
	}
	
	/**
	 * Rebuilds the menu from GlobalSettings and the database; it is skipped while m_bFirst is
	 * true. Several helpers write the same button visibilities, so the order matters: the last
	 * writer wins, and customize at the end overrides the rest.
	 */
	private void refreshGUI()
	{
		if (!m_bFirst)
		{
			// The stored orientation is an ActivityInfo constant kept as text; requesting it only
			// when it differs avoids a needless call that could recreate the activity.
			int screenOrientation = Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue);
			
			if (this.getRequestedOrientation() != screenOrientation)
			{
				this.setRequestedOrientation(screenOrientation);
			}			
										
			// Registering btHandler here makes every refresh the point at which the external
			// scanner delivers codes to this screen.
			ExternalBarcodeScannerService.instance.setHandler(btHandler);
			
			// getUserName runs first because it sets m_pCurrentUser, which checkState reads below.
			getUserName();
			getDeviceName();			
			checkForNewReports();					
			fillListView();
			
			// Reloads the active report from the database by its ID so the menu shows its stored
			// state rather than the copy held in memory.
			repactive = GlobalSettings.instance.m_cAktiveMeldung;
	        
			if (repactive != null)
			{
				repactive.retrieveBy_m_nID(repactive.m_nID);
			}
						
			// checkPermissions overrides the report-list visibility that fillListView has just
			// set; the tablet rule and checkScreenOrientation below then override it again.
			checkPermissions();			
				        
	        checkDevice();	
	        
	        // Tablets show the report list inline, so the separate list button is hidden; in
	        // landscape checkScreenOrientation shows it again.
	        if (GlobalSettings.instance.m_sDeviceType.equals("tablet"))
	    	{
	    		btn_facilityreportlist.setVisibility(Button.GONE);
	    	}
	        
	        checkScreenOrientation();
	        checkState();
	        
	        setDefaultScanner();
	        	        
	        // With a running work day and an active report that has a non-zero ID, the report is
	        // activated again on every refresh, with the flags false and true and no handler.
	        if (GlobalSettings.instance.m_cWorkday != null && GlobalSettings.instance.m_cAktiveMeldung != null && GlobalSettings.instance.m_cAktiveMeldung.m_nID != 0)
	        {
	        	GlobalSettings.instance.m_cAktiveMeldung.meldung_Aktivieren(this, false, true, null);
	        }	        
	              
	        // The external scanner needs Bluetooth, so the adapter is switched on without asking
	        // when it is off; with any other scanner type the external scanner service is stopped.
	        if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
			{		
				btn_scan.setVisibility(Button.GONE);
				
				btAdapter = BluetoothAdapter.getDefaultAdapter();
					
				if (!btAdapter.isEnabled())
				{
					btAdapter.enable();
				}
			}
	        else
	        {
	            ExternalBarcodeScannerService.instance.stop();
	        }
	        
	        customize();
	        
	        // The service is started and bound or stopped and unbound to match the stored
	        // automatic-sync setting on every refresh.
	        if (GlobalSettings.instance.automaticSyncIsOn())
	        {
	        	startSyncService();
	        }
	        else
	        {
	        	stopSyncService();
	        }
		}
    }
	
	// Shows device name
	public void getDeviceName()
	{
		// A null or empty device name shows a placeholder; both branches use the same icon.
		if(GlobalSettings.instance.m_sSV_DeviceName.m_sValue != null && GlobalSettings.instance.m_sSV_DeviceName.m_sValue.length() != 0)
		{
			tv_host.setText("Gerät: " + GlobalSettings.instance.m_sSV_DeviceName.m_sValue);
			iv_host.setImageResource(R.drawable.pda64x64);
		}
		else
		{
			tv_host.setText("Kein Gerätename");
			iv_host.setImageResource(R.drawable.pda64x64);
		}
	}
	
	// Displays a username (read from local repository)
	public void getUserName()
    {
		if(GlobalSettings.instance.m_sSV_UserName.m_sValue != null && GlobalSettings.instance.m_sSV_UserName.m_sValue.length() != 0)
		{
				// Change the image
				iv_activeuser.setImageResource(R.drawable.worker64x64);
				// Write the key value record to the label.
				tv_activeuser.setText("Benutzer: " + GlobalSettings.instance.m_sSV_UserName.m_sValue);   
				
				// Only a user found by login replaces m_pCurrentUser; for an unknown login the
				// previous current user stays in place although the label shows the new name.
				Person p = new Person();
				p.retrieveBy_m_sLogin(GlobalSettings.instance.m_sSV_UserName.m_sValue);
				
				if (p.isValidId())
				{
					GlobalSettings.instance.m_pCurrentUser = p;
				}
		}
		else
		{
				// Change the image
				iv_activeuser.setImageResource(R.drawable.worker64x64);
				// Write text.
				tv_activeuser.setText("Kein Benutzer");                      
		} 
    }
	
	// Checks the logged-in user (in the local repository) with the login value.
	public boolean checkUser()
	{
		// True only when a login is stored and the database returns a person for it; the list,
		// times, store and scan buttons use this check as their gate.
		if (GlobalSettings.instance.m_sSV_UserName.m_sValue != null && !GlobalSettings.instance.m_sSV_UserName.m_sValue.equals(""))
		{
			Person person = new Person();
			
			// If we have a user, return true
			if (person.retrieveBy_m_sLogin(GlobalSettings.instance.m_sSV_UserName.m_sValue) != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	// Standard error message when an incorrect user attempts to apply for actions
	public void showFailureDialog(String title, String message)
	{
		// A plain notice whose single close button does nothing beyond dismissing the dialog.
		AlertDialog failure = new AlertDialog.Builder(this).create();
		failure.setTitle(title);
		failure.setMessage(message);
		failure.setButton("Schließen", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {  }
		});
		
		failure.show(); 
	}
	
	/**
	 * Classes the screen by its diagonal in inches, from pixels divided by dots per inch. A 1280 x
	 * 800 screen at 160 dpi is 8 x 5 inches, about 9.4 inches across, and counts as "tablet"; 480
	 * x 800 at 240 dpi is about 3.9 inches and counts as "handy".
	 */
	public void checkDevice()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float screenWidth = dm.widthPixels/dm.xdpi;
		float screenHeight = dm.heightPixels/dm.ydpi;
		
		double size = Math.sqrt(Math.pow(screenWidth, 2)+Math.pow(screenHeight, 2));
		
		// Exactly 7.2 inches or more counts as a tablet.
		if (size >= 7.2f)
		{
			GlobalSettings.instance.m_sDeviceType = "tablet";
		}
		else 
		{
			GlobalSettings.instance.m_sDeviceType = "handy";
		}
	}
	
	/**
	 * Dispatches taps from the buttons and from the clickable panels registered in initComponents;
	 * ids with no case are ignored.
	 */
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btn_userlist:
				startActivity(new Intent(this, UserList.class));			
				break;
								
			case R.id.btn_facilityreportlist:
				// Screens that act on the user's own data open only for a logged-in user found in
				// the database; the others open for anyone.
				if (checkUser())
				{
					startActivity(new Intent(this, FacilityReportList.class));
				}				
				else
				{
					showFailureDialog("Falscher Benutzer", "Es ist kein oder ein falscher Benutzer angemeldet!\nDiese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
				}				
				break;
				
			case R.id.btn_donereports:
				if (checkUser())
				{
					startActivity(new Intent(this, FacilityReportDoneList.class));
				}				
				else
				{
					showFailureDialog("Falscher Benutzer", "Es ist kein oder ein falscher Benutzer angemeldet!\nDiese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
				}				
				break;
				
			case R.id.btn_rfidtaglist:
				startActivity(new Intent(this, FacilityBaseBrowser.class));		
				break;
				
			case R.id.btn_times:
				if (checkUser())
				{
					startActivity(new Intent(this, ResourceTimeList.class));
				}				
				else
				{
					showFailureDialog("Falscher Benutzer", "Es ist kein oder ein ein falscher Benutzer angemeldet!\nDiese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
				}				
				break;
				
			case R.id.btn_runningtimes:
				startActivity(new Intent(this, RunningTimes.class));
				break;
				
			case R.id.btn_technicalequipmentlist:
				startActivity(new Intent(this, TechnicalEquipmentList.class));
				break;
				
			case R.id.btn_handlager:
				if (checkUser())
				{
					startActivity(new Intent(this, Handlager.class));
				}
				else
				{
					showFailureDialog("Falscher Benutzer", "Es ist kein oder ein ein falscher Benutzer angemeldet!\nDiese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
				}
				
				break;
				
			case R.id.btn_hauptlager:
				startActivity(new Intent(this, Hauptlager.class));
				break;
			
			case R.id.btn_stocks:
				startActivity(new Intent(this, Stocks.class));
				break;
				
			// The extra flags this capture screen as online capture.
			case R.id.btn_capturemobilepart:
			{
				Intent intent = new Intent(this, CaptureMobilePart.class);
				intent.putExtra("captureMobilePartOnline", true);
				
				startActivity(intent);
				break;
			}
			// Lets the user pick between two refill modes; both start ScanAction and differ only
			// in the TYPE extra, TANKFAHRZEUG or TANK.
			case R.id.btn_refill:
			{
				final AlertDialog refillChooser = new AlertDialog.Builder(this).create();
				refillChooser.setTitle("Art der Befüllung");
				refillChooser.setMessage("Bitte wählen Sie, ob es sich um eine Befüllung eines Tankfahrzeuges oder eines rollierenden Tanks aus dem Hauptlager handelt.");
				refillChooser.setButton("Tankfahrzeug", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
						Intent refillIntent = new Intent(MainMenu.this, ScanAction.class);
						refillIntent.putExtra("TYPE", "TANKFAHRZEUG");
						
						startActivity(refillIntent);
					}
				});
	
				refillChooser.setButton2("Rollierender Tank", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialogInterface, int i) 
					{
						Intent refillIntent = new Intent(MainMenu.this, ScanAction.class);
						refillIntent.putExtra("TYPE", "TANK");
						
						startActivity(refillIntent);						
					}
				});
				
				refillChooser.setOnShowListener(new DialogInterface.OnShowListener()
				{
					public void onShow(DialogInterface dialogInterface)
					{
						// Icons can be set only once the dialog is shown, because the buttons do
						// not exist before then; BUTTON_POSITIVE is the one added with setButton
						// and BUTTON_NEGATIVE the one added with setButton2.
						Button btn_tankfahrzeug = refillChooser.getButton(DialogInterface.BUTTON_POSITIVE);
						Button btn_tank = refillChooser.getButton(DialogInterface.BUTTON_NEGATIVE);
						
						btn_tankfahrzeug.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minibus128x128, 0, 0, 0);
						btn_tank.setCompoundDrawablesWithIntrinsicBounds(R.drawable.data128x128, 0, 0, 0);
					}
				});
				
				refillChooser.show();
				
				break;	
			}
			case R.id.btn_syscReports:	 // One off sync reports
			{			
				// The stored maximum replaces the default of 25 when it parses as an integer; a
				// parse error is logged and the default stays. A value of 0 or less turns the
				// limit check off.
				int maxReports = 25;
				int currentReports = FacilityReport.getReportCount();
				
				if (GlobalSettings.instance.m_sSV_MaxReports != null 
				&&  GlobalSettings.instance.m_sSV_MaxReports.m_sValue != null 
				&&  GlobalSettings.instance.m_sSV_MaxReports.m_sValue.length() > 0)
				{
					try
					{
						maxReports = Integer.parseInt(GlobalSettings.instance.m_sSV_MaxReports.m_sValue);
					}
					catch (Exception e)
					{
						Log.instance.addLogEntry(e);
					}	
				}									
				
				// Example: with a limit of 25 and 25 reports on the device the notice appears. The
				// sync below is still started when no other sync is running.
				if (maxReports > 0 && currentReports >= maxReports)
				{
					AlertDialog alert = new AlertDialog.Builder(this).create();
	        		alert.setTitle("Maximale Meldungsanzahl überschritten");					
	        		alert.setMessage("Es ist bereits die maximal zulässige Anzahl von Meldungen auf dem Gerät vorhanden (" + maxReports + ")." +
	        				         "\nDas Abholen von Meldungen wird ausgesetzt bis genügend Meldungen abgearbeitet wurden.");
	        		alert.setButton("Schließen", new DialogInterface.OnClickListener() 
	        		{
	        			public void onClick(DialogInterface dialog, int which) 
	        			{
	        				
	        			}
	        		});
	        		alert.show();
				}
				
				// checkForSyncService shows its own notice when a sync is already in progress and
				// returns true, so only one sync runs at a time.
				if (!checkForSyncService())
    			{
					cajProgress_sync.show();
					
					new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							@SuppressWarnings("deprecation")
							PowerManager.WakeLock wl = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Synchronize");
							
							try 
							{																			
								GlobalSettings.instance.isSynchronizing = true;																
								
								wl.acquire();
										
								// syncFast's result list is wrapped as a manual_sync message;
								// syncHandler then dismisses the progress dialog and reports the
								// outcome.
								syncHandler.sendMessage(X.createMessage("manual_sync", GlobalSettings.instance.m_cAutomatedTasks.syncFast()));
								
								GlobalSettings.instance.isSynchronizing = false;
																
								if (wl != null) 
								{
									wl.release();
									wl = null;
								}
							}
							catch (Exception e) 
							{
								Log.instance.addLogEntry(e);
								
								if (wl != null && wl.isHeld()) 
								{
									wl.release();
								}
								
								GlobalSettings.instance.isSynchronizing = false;
								
								cajProgress_sync.dismiss();
							}
						};
					}).start();
    			}
						
				break;
			}
			case R.id.btn_refresh:
				// The Synchronisation screen returns the chosen table names, which the
				// REQUEST_SYNC branch of onActivityResult then syncs.
				startActivityForResult(new Intent(this, Synchronisation.class), REQUEST_SYNC);				
				break;
				
			// Tapping the user panel acts as if the current user had scanned their own tag, but
			// only with the manual resource-time permission.
			case R.id.ll_mainmenu_1:
			{
				Vector<Person> p = new Vector<Person>();
				// The vector holds just the current user; scanActionExecuteRFIDPerson always works
				// with its first element.
				p.add(GlobalSettings.instance.m_pCurrentUser);								
				
				if (new Permissions().hasPermission("CAJMOB.PERMISSION.RESOURCETIME.MANUAL"))
				{				
					scanActionExecuteRFIDPerson(p);	
					refreshGUI();
				}
				
				break;
			}
			// The new-reports panel opens the report list filtered to new reports.
			case R.id.ll_mainmenu_6:
				
				if (checkUser())
				{
					Intent i = new Intent(this, FacilityReportList.class);
					i.putExtra("showNew", true);
					
					startActivity(i);
				}				
				else
				{
					showFailureDialog("Falscher Benutzer", "Es ist kein oder ein falscher Benutzer angemeldet!\nDiese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
				}							
				
				break;
				
            case R.id.ll_mainmenu_3:          
            {            	
            	// The active-report panel opens that report's details; with no active report the
            	// tap does nothing.
            	if (GlobalSettings.instance.m_cAktiveMeldung != null)
            	{
                	showMeldung(GlobalSettings.instance.m_cAktiveMeldung);
            	}
                break;
            }
            case R.id.btn_scan:
			{
            	if (checkUser())
            	{
        			// The scan path depends on the stored scanner type: NFC opens ScanTag with
        			// request code 1, BARCODE starts the external barcode app, and an external
        			// Bluetooth scanner delivers its codes through btHandler.
        			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
        			{
        				Intent i = new Intent(this, ScanTag.class);
        				startActivityForResult(i, 1);
        			}
        			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
        			{
        				BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
        				
        				integrator.initiateScan(this);
        			}
        			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
        			{
        				// Wird auf anderem Weg behandelt
        			}
        			else
        			{
        				Toast.makeText(this, "Es ist aktuell kein Scanner-Typ eingestellt.", Toast.LENGTH_LONG).show();
        			}
            	}			
            	else
				{
					showFailureDialog("Falscher Benutzer", "Es ist kein oder ein ein falscher Benutzer angemeldet!\nDiese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
				}
            	
        		break;
			}
			case R.id.btn_hmp_storageworker:
			{
				storageWorkerActionHMP();		
				
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * The request-code checks are partly independent ifs and partly one else-if chain. Codes
	 * handled only by the independent ifs at the top, such as REQUEST_FIRSTSTART, REQUEST_SENDBACK
	 * or REQUEST_LOGFILE, also reach the final else of the chain, which is where scan results are
	 * read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i)
	{
		super.onActivityResult(requestCode, resultCode, i);
		
		// A log file picked in the values list is attached to an email only if it still exists in
		// the logs folder.
		if (requestCode == REQUEST_LOGFILE && resultCode == Activity.RESULT_OK && i.hasExtra("value"))
		{
			String fileName = i.getExtras().getString("value");
			
			File logFile = new File(GlobalSettings.HOME_LOGS + File.separator + fileName);
			
			if (logFile.exists())
			{
				MailHelper.sendGmail(this, logFile);
			}
		}
		
		// Ends the first start: the sync service is started if it is not running, m_bFirst is
		// cleared so refreshGUI works, and the switcher leaves the loading screen just as in the
		// normal start path.
		if (requestCode == REQUEST_FIRSTSTART && resultCode == Activity.RESULT_OK)
		{
			if (!isSyncServiceRunning())
			{
				startSyncService();
			}
			
			m_bFirst = false;				
			
			Log.instance.addLogEntry("Gerät wird überprüft");
									
			// The device class must be known before refreshGUI, whose button choices depend on it.
			checkDevice();
			
			Log.instance.addLogEntry("Initialisierung der Komponenten");
			
			initComponents();
			
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
			{
				GlobalSettings.instance.m_sBlob = "Barcode";
			}
			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
			{
				GlobalSettings.instance.m_sBlob = "RFID-Tag";
			}
			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
			{
				GlobalSettings.instance.m_sBlob = "Barcode";
			}
			
			// initComponents runs twice on this path; the second call rebinds the same views and
			// hides the same panels again.
			initComponents();
			
			Log.instance.addLogEntry("GUI wird aktualisiert");			
			
			refreshGUI();
			
			switcher.showNext();			
		}
		
		// Requestcode 9 = DataValuesList für Gerätezeiten
		if (requestCode == REQUEST_RESOURCETIMETYPE && resultCode == Activity.RESULT_OK)
		{				
			// The time type comes either from a picked DataValue or, with the "useName" extra,
			// from the equipment's own name; an empty or missing value starts no time.
			String value = "";
			
			if (i.hasExtra("m_nID"))
			{									
				DataValue dv = new DataValue();						
				dv.retrieveBy_m_nID(i.getExtras().getInt("m_nID"));
				
				value = dv.m_sValue;
			}
			else if (i.hasExtra("useName"))
			{
				value = currentEquip.m_sName.toString();
			}

			// currentEquip was set by the equipment scan that opened the type picker, so the time
			// is started for that scanned equipment.
			if (value != null && value.trim().toString().length() > 0)
			{
				ResourceTime.startTime(currentEquip, null, value);
				
				Toast.makeText(this, "Zeit für Gerät " + currentEquip.m_sIdent + " gestartet!", Toast.LENGTH_LONG).show();
				Log.instance.addUserLogEntry("Zeit für Gerät " + currentEquip.m_sIdent + " gestartet!", false);
			}
		}
		
		// Requestcode 8 = CallForFacilityReport
		if (requestCode == REQUEST_CALL_FOR_FACILITYREPORT && resultCode == Activity.RESULT_OK)
		{
			// A report created from a template is shown in the report list filtered to new
			// reports.
			Intent y = new Intent(this, FacilityReportList.class);
			y.putExtra("showNew", true);
			
			startActivity(y);
		}
		
		// Sending a report back changes the set of open reports, so the list is rebuilt.
		if (requestCode == REQUEST_SENDBACK && resultCode == Activity.RESULT_OK)
		{
			fillListView();
		}
		
		// Requestcode 6 = CreateFacilityReport
		if (requestCode == REQUEST_CREATEFACILITYREPORT && resultCode == Activity.RESULT_OK && i.hasExtra("m_nID"))
		{									
			// The new report is loaded by the ID the creation screen returned and then opened in
			// the detail view.
			FacilityReport rep = new FacilityReport();						
			rep.retrieveBy_m_nID(Integer.valueOf(i.getExtras().getInt("m_nID")));
			
			showMeldung(rep);
		}	
		else if (requestCode == REQUEST_OTHERACTION && resultCode == Activity.RESULT_OK)
		{				
			// Starts a time for the picked activity and keeps it as the active pause-or-other
			// time, so the person's next scan of their own tag stops it.
			if (i.hasExtra("m_nID"))
			{									
				DataValue dv = new DataValue();						
				dv.retrieveBy_m_nID(i.getExtras().getInt("m_nID"));				
				ResourceTime res = ResourceTime.startTime(dv);				
				// The user log names scannedPerson, so that field must still hold the person from
				// the scan that opened the picker.
				GlobalSettings.instance.m_cActivePauseOrEtc = res;				
				
				showInfo("Zeit für " + dv.m_sValue + " gestartet!");
				Log.instance.addUserLogEntry("Zeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " gestartet!", false);		
			}
		}		
		// Synchronisation manuell aufgerufen
		else if (requestCode == REQUEST_SYNC)
		{
			// The Synchronisation screen returns the chosen tables as string extras under the keys
			// "0", "1" and so on; without extras nothing is synced.
			if (resultCode == Activity.RESULT_OK && i.getExtras() != null)
			{	
				// As on the button path, no second sync starts while one is already running.
				if (!checkForSyncService())
    			{
					cajProgress_sync.show();
					
					final Intent intent = i;
					
					AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>()
					{
						@Override
						protected Void doInBackground(String... params) 
						{
							@SuppressWarnings("deprecation")
							PowerManager.WakeLock wl = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Synchronize");
							
							try
							{								
								GlobalSettings.instance.isSynchronizing = true;									
								
								wl.acquire();
								
								// Starts as a success status; the list's first element is the
								// success flag, as the Boolean cast further down relies on.
								List status = new ArrayList();
								status.add(true);												
								status.add("Synchronisation erfolgreich abgeschlossen.");
								status.add(null);
								status.add(false);
								
								// One pass per extra; an unknown table name syncs no table but
								// still runs the two calls after the if-chain.
								for (int j = 0; j < intent.getExtras().size(); j++)
								{
									List retMsg = new ArrayList();
									
									String table = intent.getExtras().getString(String.valueOf(j));
									
									if (table.equals("Benutzer"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncUsers();
									}
									else if (table.equals("RFIDTags"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncRFIDTags(true);
									}
									else if (table.equals("Objekte"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncObjects();
									}
									else if (table.equals("Geräte"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncEquipment();
									}
									else if (table.equals("Meldungen"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncReports();										
									}
									else if (table.equals("Lager"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncStorage();
									}
									else if (table.equals("Auswahlwerte"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncDataValues();
									}
									else if (table.equals("Zeiten"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncResourceTimes();
									}
									else if (table.equals("Logs"))
									{
										GlobalSettings.instance.m_cAutomatedTasks.syncLogs();
									}							
									
									// Permissions and system state are synced after every table,
									// so choosing three tables runs them three times.
									GlobalSettings.instance.m_cAutomatedTasks.syncPermissions();
									
									retMsg = GlobalSettings.instance.m_cAutomatedTasks.syncSystemState();							
									
									// A failing system-state result replaces the status, so the
									// last failure reaches syncHandler; when all passes succeed
									// the initial success status is sent.
									if (!(Boolean)retMsg.get(0))
									{
										status = retMsg;
									}
								}	
								
								// syncHandler also dismisses the dialog; onPostExecute dismisses
								// it again and rebuilds the list.
								syncHandler.sendMessage(X.createMessage("manual_sync", status));
								
								GlobalSettings.instance.isSynchronizing = false;
								
								if (wl != null) 
								{
									wl.release();
									wl = null;
								}
							}
							catch (Exception e) 
							{
								Log.instance.addLogEntry(e);
								
								if (wl != null && wl.isHeld()) 
								{
									wl.release();
								}
								
								GlobalSettings.instance.isSynchronizing = false;
							}
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result)
						{
							// onPostExecute runs on the main thread once the task ends, whether it
							// succeeded or the exception was caught.
							cajProgress_sync.dismiss();
							
							fillListView();
						}
					};
					
					task.execute(new String [] {""});
    			}
			}			
		}
		else if (requestCode == REQUEST_OBJECTFACILITYREPORT)
		{
			// A report picked in the object report list is activated only when the user has no
			// personal time running; otherwise the dialog explains which time must be closed
			// first.
			if (resultCode == Activity.RESULT_OK && i.hasExtra("reportID"))
			{
				Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
				
				if (personalTimes.size() > 0)
				{
					showPersonalTimeDialog(this, personalTimes);
				}
				else
				{
					// The previously active report is paused before the picked one becomes active.
					if (GlobalSettings.instance.m_cAktiveMeldung != null)
					{
						GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
					}
					
					FacilityReport selectedReport = new FacilityReport();
					selectedReport.retrieveBy_m_nID(Integer.valueOf(i.getExtras().getInt("reportID")));
					selectedReport.meldung_Aktivieren(this, true, false, guiHandler);
					
					showMeldung(selectedReport);
				}
			}
		}
		else
		{
			// Scan results are read according to the scanner type stored now, not the type that
			// was set when the scan started.
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC"))
			{
				// Code 1 is the result of the ScanTag screen; its tag value goes into the same
				// path as the other scanners.
				if (requestCode == 1) // RFID-Tag wurde gescannt
				{
					if(resultCode == Activity.RESULT_OK && i.getExtras().containsKey("m_sRFID"))
				  	{
						// Keeps the raw code in the field as well as passing it on.
						scannedUID = i.getExtras().getString("m_sRFID");
							  
						scanActionRFID(scannedUID);						
				 	}
				}	
				else if (requestCode == 2)
				{
					if (resultCode == Activity.RESULT_OK)
					{
						if (i.getExtras().containsKey("report"))
						{
							Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
							
							if (personalTimes.size() > 0)
							{
								showPersonalTimeDialog(this, personalTimes);
							}
							else
							{
								GlobalSettings.instance.m_cAktiveMeldung = (FacilityReport)i.getExtras().getSerializable("report");
								
								if (GlobalSettings.instance.m_cAktiveMeldung != null)
								{
									Log.instance.addUserLogEntry(GlobalSettings.instance.m_sReportName + " aktiviert: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent , false);	
								}	
								
								GlobalSettings.instance.m_cAktiveMeldung.meldung_Aktivieren(this, true, false, guiHandler);									
								showMeldung(GlobalSettings.instance.m_cAktiveMeldung);
								
								if (offeneMeldung != null)
								{
								}
							}
						}
					}
					else if (resultCode == Activity.RESULT_CANCELED)
					{
						GlobalSettings.instance.m_cAktiveMeldung = null;
						
						Toast.makeText(MainMenu.this, "Objekterfassung abgebrochen", Toast.LENGTH_LONG).show();
					}
				}	
				else if (requestCode == 3)
				{
					if (resultCode == Activity.RESULT_OK)
					{
						if (i.getExtras().containsKey("report"))
						{
							Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
							
							if (personalTimes.size() > 0)
							{
								showPersonalTimeDialog(this, personalTimes);
							}
							else
							{
								GlobalSettings.instance.m_cAktiveMeldung = (FacilityReport)i.getExtras().getSerializable("report");										
								
								GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");								
								GlobalSettings.instance.m_cAktiveMeldung.meldung_Aktivieren(this, true, false, guiHandler);
								
								showMeldung(GlobalSettings.instance.m_cAktiveMeldung);
								
								if (offeneMeldung != null)
								{
								}
							}
						}
					}
					else if (resultCode == Activity.RESULT_CANCELED)
					{
						Toast.makeText(MainMenu.this, "Objekterfassung abgebrochen", Toast.LENGTH_LONG).show();
					}
				}			
				else if (requestCode == 4)
				{
					if (resultCode == Activity.RESULT_OK)
					{
						offeneMeldung = null;						
					}
				}
			}
			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE"))
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// The barcode app's result is parsed from whatever request code arrived here.
					BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, i);
				
					// Only the barcode app's own result is a scan.
					if (result != null)
					{
						scannedUID = result.getContents();	
						scanActionRFID(scannedUID);
					}
				}
			}
			else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
			{
				if (resultCode == Activity.RESULT_OK)
				{
					
				}
			}
		}
	}
	
	/**
	 * Resolves a scanned code in a fixed order: person, then tag, then the object behind the tag
	 * by parent ID, then the object by tag ID, then equipment. The first match decides the action
	 * and the menu is redrawn; when nothing matches a notice names the code. A code assigned to
	 * several tags stops with a warning.
	 */
	private void scanActionRFID(String scannedUID)
	{
		Log.instance.addLogEntry(GlobalSettings.instance.m_sBlob + " gescannt: " + scannedUID);
		Log.instance.addUserLogEntry(GlobalSettings.instance.m_sBlob + " gescannt: " + scannedUID, false);
	
		// Several persons may share one code; the whole set is passed on and only the first is
		// used.
		Vector<Person> retPers = new Person().retrieveBy_m_sRFID(scannedUID);
		
		if (retPers.size() != 0)
		{
			scanActionExecuteRFIDPerson(retPers);
			refreshGUI();
		}			
		else
		{
			Vector<RFIDTag> retTag = new RFIDTag().retrieveBy_m_sRFID(scannedUID);
			
			// More than one tag for the same code cannot be resolved to a single object, so
			// nothing further happens.
			if (retTag.size() > 1)
			{
				AlertDialog alert = new AlertDialog.Builder(this).create();
        		alert.setTitle("Hinweis");					
        		alert.setMessage("Tank konnte nicht eindeutig identifiziert werden.\nBarcode " + scannedUID + " ist mehrfach vergeben.\nBitte überprüfen!");
        		alert.setButton("Schließen", new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				
        			}	
        		});
        		alert.show();
			}
			else if (retTag.size() != 0)
			{
				// The tag's parent ID is tried as an object ID first; only if no object has that
				// ID is the object searched by the tag's own ID.
				Vector<FacilityBase> retBase = new FacilityBase().retrieveBy_m_nID(retTag.elementAt(0).m_nParentID);
				
				if (retBase.size() != 0)
				{
					scanActionExecuteRFIDFacilityObject(retBase.elementAt(0), scannedUID);
					refreshGUI();
				}		
				else
				{
					// The tag's ID is searched as an object's tag reference, as text.
					retBase = new FacilityBase().retrieveBy_m_sRFIDTag(retTag.elementAt(0).m_nID.toString());
					
					if (retBase.size() != 0)
					{
						scanActionExecuteRFIDFacilityObject(retBase.elementAt(0), scannedUID);
						refreshGUI();
					}		
					else
					{
						// A known tag with no object behind it may still be stored on equipment,
						// so the equipment table is checked before giving up.
						Vector<TechnicalEquipment> retTech = new TechnicalEquipment().retrieveBy_m_sRFID(scannedUID);
						
						if (retTech.size() > 0)
						{
							scanActionExecuteRFIDAusruestung(retTech.elementAt(0));
							refreshGUI();
						}
						else
						{
							AlertDialog noTag = new AlertDialog.Builder(this).create();
			        		noTag.setTitle("Hinweis");					
			        		noTag.setMessage(GlobalSettings.instance.m_sBlob + ": " + scannedUID + "\nKeine Zuordnung zu diesem " + GlobalSettings.instance.m_sBlob + " gefunden.");
			        		noTag.setButton("Schließen", new DialogInterface.OnClickListener() 
			        		{
			        			public void onClick(DialogInterface dialog, int which) { }	
			        		});
			        		noTag.show();
						}
					}					
				}
			}
			else
			{
				// No tag with this code exists, so only equipment can still match.
				Vector<TechnicalEquipment> retTech = new TechnicalEquipment().retrieveBy_m_sRFID(scannedUID);
				
				if (retTech.size() > 0)
				{
					scanActionExecuteRFIDAusruestung(retTech.elementAt(0));
					refreshGUI();
				}
				else
				{
					AlertDialog noTag = new AlertDialog.Builder(this).create();
	        		noTag.setTitle("Hinweis");					
	        		noTag.setMessage(GlobalSettings.instance.m_sBlob + ": " + scannedUID + "\nKeine Zuordnung zu diesem " + GlobalSettings.instance.m_sBlob + " gefunden.");
	        		noTag.setButton("Schließen", new DialogInterface.OnClickListener() 
	        		{
	        			public void onClick(DialogInterface dialog, int which) { }	
	        		});
	        		noTag.show();
				}

			}
		}	
	}
	
	/**
	 * Handles a scanned person. Scanning the logged-in user's own tag steps through the day: start
	 * a work day or other time, then pause, finish the work day or other time, then stop a running
	 * pause or other time. Anyone else's tag starts or stops their time on the active report.
	 */
	private void scanActionExecuteRFIDPerson(Vector<Person> persons)
	{
		// Only the first match is used; the log records how many persons share the code.
		scannedPerson = persons.elementAt(0);
				
		Log.instance.addLogEntry("Personen: " + String.valueOf(persons.size()));
		
		// Logins are compared case-insensitively.
		if (scannedPerson.m_sLogin.toLowerCase().equals(GlobalSettings.instance.m_sSV_UserName.m_sValue.toLowerCase()))
		{								
			Log.instance.addUserLogEntry(GlobalSettings.instance.m_sBlob + " des angemeldeten Benutzers erkannt, " + scannedPerson.m_sRFID, false);							
			
			// No work day yet: offer to start one, or to close an open other time or start a new
			// one.
			if (GlobalSettings.instance.m_cWorkday == null)
			{						
				// Open times are looked up by the DataValue class name, so only times started from
				// a picked value count as open other times.
				openEtc = new ResourceTime().retrieveBy_OpenActionClassName(new DataValue().getClassName());		
				
				String [] items;
				if (openEtc.size() > 0)
				{
					items = new String[] { "Arbeitstag beginnen ...", openEtc.elementAt(0).m_sActivity + " abschließen ..." };
				}
				else
				{
					items = new String[] { "Arbeitstag beginnen ...", "Sonstige Zeiten ..." };
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName);
				builder.setItems(items, new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int item) 
				    {
				    	// Item 0 starts the work day and shows its state; item 1 goes to
				    	// otherAction whether it was labelled as closing an open time or as
				    	// starting a new one.
				    	switch (item)
					    {
					    	case 0:
								GlobalSettings.instance.m_cWorkday = ResourceTime.startTime(scannedPerson);
								showInfo("Arbeitstag für: " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " begonnen.");
								
								showState(GlobalSettings.instance.m_cWorkday);
								
								if (scannedPerson != null)
								{
									Log.instance.addUserLogEntry("Arbeitstag begonnen für: " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName, false);
								}	
								
								break;							
							case 1:								
								otherAction(MainMenu.this, openEtc);								
								break;							
							default:
								break;				    	
					    }
				    }
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();				 				  
							
			}
			else if (GlobalSettings.instance.m_cActivePauseOrEtc == null)
			{
				// With a work day and no running pause or other time, the three-item menu is
				// answered by this activity's own onClick(DialogInterface, int), which maps
				// indexes 0, 1 and 2 to pause, work-day action and otherAction.
				openEtc = new ResourceTime().retrieveBy_OpenActionClassName(new DataValue().getClassName());
				
				String [] items;
				
				if (openEtc.size() > 0)
				{
					items = new String[] { "Pause beginnen ...", "Arbeitstag abschließen ... ", openEtc.elementAt(0).m_sActivity + " abschließen ..." };
				}
				else
				{
					items = new String[] { "Pause beginnen ...", "Arbeitstag abschließen ... ", "Sonstige Zeiten ..." };
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName);
				builder.setItems(items, this);
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{			
				// A running pause or other time is stopped by any scan of the user's own tag.
				GlobalSettings.instance.m_cActivePauseOrEtc.timeStop();
				
				if (GlobalSettings.instance.m_cActivePauseOrEtc.m_sType.equals("Pause"))
				{
					String message = "Die Pause für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName; 
					
					// For a pause, every other open pause is stopped too and each owner whose
					// person is found is added to the message, e.g. "Die Pause für A B, C D wurde
					// beendet."
					Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_Pausen();
					
					for (int i = 0; i < resTimes.size(); i++)
					{
						ResourceTime res = resTimes.elementAt(i);
						
						Vector<Person> result = new Person().retrieveBy_m_nID(res.m_nParentID);
						
						if (result.size() > 0)
						{	
							message += ", " + result.elementAt(0).m_sFirstName + " " + result.elementAt(0).m_sLastName;
						}						
						
						res.timeStop();
					}					
												
					message += " wurde beendet.";
					
					// The user's open work day is looked up again and set as the shown state,
					// since the pause had taken its place in m_cWorkday.
					Vector<ResourceTime> res = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Arbeitstag", "");
					
					if (res.size() > 0)
					{
						GlobalSettings.instance.m_cWorkday = res.elementAt(0);					
						
						showState(GlobalSettings.instance.m_cWorkday);
					}	
					
					showInfo(message);
					Log.instance.addUserLogEntry(message, false);
				}
				else
				{
					showInfo("Tätigkeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " beendet.");  
					Log.instance.addUserLogEntry("Tätigkeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " beendet.", false);
				}
				
				// Cleared in both cases so the next own-tag scan shows the work-day menu again.
				GlobalSettings.instance.m_cActivePauseOrEtc = null;
			}
		}
		else
		{
			// Times for other persons are booked on the active report only, so without one only a
			// notice is shown, worded for the customization.
			if (GlobalSettings.instance.m_cAktiveMeldung == null)
			{
				String msg;
				
				if (Customizer.isCustomized_HMP())
				{
					msg = "Kein aktiver Lieferschein.\nFremdzeiten können nur mit aktivem Lieferschein gebucht werden!";
				}
				else
				{
					msg = "Keine aktive Meldung.\nFremdzeiten können nur mit aktiver Meldung gebucht werden!";
				}
				
				showInfo(msg);			
				Log.instance.addUserLogEntry(msg, false);
			}
			else
			{
				// Toggles the person's "Objekteinsatz" time: an open one is stopped and the report
				// stored, otherwise a new one is started.
				Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_OpenAction(scannedPerson.m_nID.toString(), "Objekteinsatz", "");
				
				if (resTimes.size() > 0)
				{
					ResourceTime res = resTimes.elementAt(0);
					res.timeStop();
					
					GlobalSettings.instance.m_cAktiveMeldung.store();
					
					showInfo("Zeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " auf " + GlobalSettings.instance.m_sReportName + " " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + " gestoppt!");  	
					Log.instance.addUserLogEntry("Zeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " auf Meldung " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + " gestoppt!", false);	
					
					if (scannedPerson != null && GlobalSettings.instance.m_cAktiveMeldung != null)
					{
						Log.instance.addUserLogEntry(scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + "; " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + " Zeit gestoppt", false);	
					}						
				}
				else
				{
					// Starts the scanned person's time.
					ResourceTime.startTime(scannedPerson);									
					
					showInfo("Zeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " gestartet!");
					Log.instance.addUserLogEntry("Zeit für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName + " gestartet!", false);		
				}
			}
		}
	}
	
	/**
	 * Short form: a long toast with no dialog.
	 */
	private void showInfo(String msg)
	{
		showInfo(msg, false, false);
	}
	
	/**
	 * With showMessageBox a dialog with a close button is shown, plus a store button when
	 * showPlayStore is set; otherwise the text appears as a long toast.
	 */
	private void showInfo(String msg, boolean showMessageBox, boolean showPlayStore)
	{
		if (showMessageBox)
		{
			AlertDialog alert = new AlertDialog.Builder(this).create();
    		alert.setMessage(msg);
    		alert.setTitle("Hinweis");
    		alert.setButton("Schließen", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which) { }
    		});
    		
    		if (showPlayStore)
    		{
    			alert.setButton2("Google Play Store", new DialogInterface.OnClickListener()
    			{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try 
				        {
					        // Tries the store app's market link first and falls back to the web
					        // page when no activity can handle it.
					        Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.brarolor.cajacmobile"));
					        
					        startActivity(marketLaunch);
				        } 
				        catch (ActivityNotFoundException exc) 
				        {
				        	Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=de.brarolor.cajacmobile"));
					        
				        	startActivity(marketLaunch);
				        }
					}
    			});
    		}
    		
    		alert.show();
		}
		else
		{
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Answers the three-item work-day menu built in scanActionExecuteRFIDPerson, where this
	 * activity is the item listener; index 0 starts a pause, 1 runs the work-day action with
	 * refreshHandler, 2 goes to otherAction.
	 */
	public void onClick(DialogInterface dialog, int which) 
	{
	    switch (which)
	    {
	    	case 0:
	    		ResourceTime rest = new ResourceTime();
				rest.pauseAction(this, scannedPerson);	
				
				refreshGUI();
				break;							
			case 1:							
				ResourceTime rest2 = new ResourceTime();
				rest2.workdayAction(this, refreshHandler, scannedPerson);	
				
				refreshGUI();			
				
				break;
			case 2:
				otherAction(this, openEtc);		
				break;							
			default:
				break;				    	
	    }
	}
		
	/**
	 * Handles a scanned object. A running personal time blocks everything. With an active report
	 * whose tag matches the scan, the finish, pause and send-back menu opens; otherwise the
	 * object's reports are listed or, when it has none, creating one is offered.
	 */
	private void scanActionExecuteRFIDFacilityObject(FacilityBase retBase, String scannedUID)
	{
		final FacilityBase base = retBase;

		// getPersonalTime(false) returns the running personal times; any entry blocks object work
		// until it is closed.
		Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
		
		if (personalTimes.size() > 0)
		{
			showPersonalTimeDialog(this, personalTimes);
		}
		else
		{
			// An active report with ID 0 is treated as no active report.
			if (GlobalSettings.instance.m_cAktiveMeldung != null && GlobalSettings.instance.m_cAktiveMeldung.m_nID != 0)
			{
				if (GlobalSettings.instance.m_cAktiveMeldung.m_sRFID.equals(scannedUID)) // Gehört der gescannte Tag zur aktiven Meldung?
				{																			
					// If a different report was left open in offeneMeldung, the user is asked
					// whether to switch to the active one; the menu below opens either way.
					if (offeneMeldung != null && !GlobalSettings.instance.m_cAktiveMeldung.m_nID.equals(offeneMeldung.m_nID))
					{
						String msg;
						
						// The wording depends on whether the customization setting equals the
						// report name setting.
						if (GlobalSettings.instance.m_sSV_Customize.m_sValue.equals(GlobalSettings.instance.m_sReportName))
						{
							msg = "Es ist ein anderer Lieferschein auf Ihrem Gerät aktiv.\nDiese Funktionen stehen Ihnen nur im aktiven Lieferschein zur Verfügung.\nMöchten Sie zum aktiven Lieferschein wechseln?";
						}
						else
						{
							msg = "Es ist eine andere Meldung auf Ihrem Gerät aktiv.\nDiese Funktionen stehen Ihnen nur in der aktiven Meldung zur Verfügung.\nMöchten Sie zur aktiven Meldung wechseln?";
						}						
						
						AlertDialog alert = new AlertDialog.Builder(this).create();
			    		alert.setTitle("Hinweis");					
			    		alert.setMessage(msg);
			    		alert.setButton("Ja", new DialogInterface.OnClickListener() 
			    		{
			    			public void onClick(DialogInterface dialog, int which) 
			    			{
			    				showMeldung(GlobalSettings.instance.m_cAktiveMeldung);
								return;	
			    			}	
			    		});
			    		
			    		alert.setButton2("Nein", new DialogInterface.OnClickListener() 
			    		{
			    			public void onClick(DialogInterface dialog, int which) 
			    			{
			    				
			    			}	
			    		});
			    		
			    		alert.show();
					}
					
					showOrderDonePause();
				}
				else
				{
					// The active report is for another object, so the scanned object's reports are
					// listed; on this path the list screen gets only the scanned code.
					Vector<FacilityReport> reports = new FacilityReport().retrieveBy_m_sRFID(scannedUID);
					
					if (reports.size() > 0)
					{
						Intent i = new Intent(this, ObjectFacilityReportList.class);				
						i.putExtra("scannedUID", scannedUID);
						startActivityForResult(i, REQUEST_OBJECTFACILITYREPORT);					
					}			
					else
					{
						String msg;
						
						if (Customizer.isCustomized_HMP())
						{
							msg = "Es wurde kein Lieferschein für dieses Objekt gefunden.\nMöchten Sie einen neuen Lieferschein erstellen?";
						}
						else
						{
							msg = "Es wurden keine Meldungen für dieses Objekt gefunden.\nMöchten Sie eine neue Meldung erstellen?";
						}						
						
						// Offers three choices: "Nein" closes, "Ja" opens the creation screen with
						// the object ID, and "Aus Vorlage" opens the template screen; both results
						// return through onActivityResult.
						AlertDialog alert = new AlertDialog.Builder(this).create();
			    		alert.setTitle(base.m_sName);					
			    		alert.setMessage(msg);
			    		alert.setButton("Nein", new DialogInterface.OnClickListener() 
			    		{
			    			public void onClick(DialogInterface dialog, int which) { }
			    		});
			    		
			    		alert.setButton2("Ja", new DialogInterface.OnClickListener() 
			    		{
			    			public void onClick(DialogInterface dialog, int which) 
			    			{		    											
			    				Intent i = new Intent(MainMenu.this, CreateFacilityReport.class);				
			    				i.putExtra("baseID", base.m_nID);
			    				startActivityForResult(i, REQUEST_CREATEFACILITYREPORT);
			    			}	
			    		});
			    		
			    		alert.setButton3("Aus Vorlage", new DialogInterface.OnClickListener() 
			    		{
			    			public void onClick(DialogInterface dialog, int which) 
			    			{		    											
			    				Intent i = new Intent(MainMenu.this, CallForFacilityReport.class);				
			    				i.putExtra("baseID", base.m_nID);
			    				startActivityForResult(i, REQUEST_CALL_FOR_FACILITYREPORT);
			    			}	
			    		});
			    		
			    		alert.show();
					}					
				}
			}
			else // Keine aktive Meldung
			{
				// With no active report the list screen also receives each found report as an
				// extra under "0", "1" and so on, next to the scanned code.
				Vector<FacilityReport> reports = new FacilityReport().retrieveBy_m_sRFID(scannedUID);
				
				if (reports.size() > 0)
				{
					Log.instance.addLogEntry("FacilityReports: " + String.valueOf(reports.size()));
					
					Intent i = new Intent(this, ObjectFacilityReportList.class);
					
					i.putExtra("scannedUID", scannedUID);					
					
					for (int j = 0; j < reports.size(); j++)
					{
						i.putExtra(String.valueOf(j), reports.elementAt(j));
					}
					
					startActivityForResult(i, REQUEST_OBJECTFACILITYREPORT);							
				}
				else
				{
					String msg;
					
					if (Customizer.isCustomized_HMP())
					{
						msg = "Es wurde kein Lieferschein für dieses Objekt gefunden.\nMöchten Sie einen neuen Lieferschein erstellen?";
					}
					else
					{
						msg = "Es wurden keine Meldungen für dieses Objekt gefunden.\nMöchten Sie eine neue Meldung erstellen?";
					}
					
					AlertDialog alert = new AlertDialog.Builder(this).create();
		    		alert.setTitle(base.m_sName);					
		    		alert.setMessage(msg);
		    		alert.setButton("Nein", new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int which) { }
		    		});
		    		
		    		alert.setButton2("Ja", new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int which) 
		    			{		    				
			    			Intent i = new Intent(MainMenu.this, CreateFacilityReport.class);				
		    				i.putExtra("baseID", base.m_nID);
		    				startActivityForResult(i, REQUEST_CREATEFACILITYREPORT);
		    			}	
		    		});
		    		
		    		alert.setButton3("Aus Vorlage", new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int which) 
		    			{		    											
		    				Intent i = new Intent(MainMenu.this, CallForFacilityReport.class);				
		    				i.putExtra("baseID", base.m_nID);
		    				startActivityForResult(i, REQUEST_CALL_FOR_FACILITYREPORT);
		    			}	
		    		});
		    		
		    		alert.show();
				}					
			}
		}
	}
	
	/**
	 * Toggles a time for scanned equipment: an open time is stopped, otherwise a new one starts,
	 * either at once or after a type is picked when the resource dialog setting is "true" in any
	 * case.
	 */
	private void scanActionExecuteRFIDAusruestung(TechnicalEquipment equip)
	{										
		currentEquip = equip;
		String message = "Gerät " + equip.m_sIdent.toString() + ", " + equip.m_sName + " gescannt.";
		Log.instance.addUserLogEntry(message, false);
		
		// Open times are looked up by the equipment ID alone.
		Vector<ResourceTime> res = new ResourceTime().retrieveBy_OpenAction(equip.m_nID.toString());
		
		if (res.size() > 0)
		{
			res.elementAt(0).timeStop();
			
			message = "Zeit für Gerät " + equip.m_sName + " gestoppt.";
			Log.instance.addUserLogEntry(message, false);
		    Toast.makeText(this, message, Toast.LENGTH_LONG).show();           
		}
		else
		{
			if (GlobalSettings.instance.m_sSV_ResourceDLGActive.m_sValue.toLowerCase().equals("true"))
			{
	    		Intent i = new Intent(this, DataValuesList.class);							
				// The picker's root is the equipment-times key, a dot and the upper-cased
				// equipment type; for key "K" and type "bagger" it is "K.BAGGER". The picked value
				// returns as REQUEST_RESOURCETIMETYPE.
				i.putExtra("rootValue", GlobalSettings.instance.m_sSV_EquipmentTimesKey.m_sValue + "." + equip.m_sEquipmentType.toUpperCase());
				startActivityForResult(i, REQUEST_RESOURCETIMETYPE); 	
			}
			else
			{
				ResourceTime.startTime(equip);
				
				message = "Zeit für: " + equip.m_sName + " gestartet!";
				Log.instance.addUserLogEntry(message, false);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}		
	    }	
	}
	
	/**
	 * Offers finish and pause for the active report, plus send back with the send-back permission;
	 * it does nothing when no report is active. Both variants act on the active report at the
	 * moment an item is tapped.
	 */
	public void showOrderDonePause()
    {
    	if (GlobalSettings.instance.m_cAktiveMeldung != null)
 		{
    		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(GlobalSettings.instance.m_sReportName);
			
			if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK"))
			{
			    final String[] items = {GlobalSettings.instance.m_sReportName + " abschließen ...", GlobalSettings.instance.m_sReportName + " pausieren ...", GlobalSettings.instance.m_sReportName + " zurücksenden ..."};
			    builder.setItems(items, new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int which) 
			        {
			        	if (which == 0)
			        	{
			        		if (GlobalSettings.instance.m_cAktiveMeldung != null)
	   		        	    {
	     		    	        Log.instance.addUserLogEntry(GlobalSettings.instance.m_sReportName + " abgeschlossen: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + "," + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);		        	    	 	
	   		        	    }	        		
			        		
			        		// Finishing needs mayBeFinished to pass, otherwise the missing-tasks
			        		// dialog appears; meldung_Deaktivieren("erledigt") returning false
			        		// shows the missing-subject dialog.
			        		if (GlobalSettings.instance.m_cAktiveMeldung.mayBeFinished())
			        		{
					        	if (GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("erledigt"))
					        	{
					        		showInfo(GlobalSettings.instance.m_sReportName + " abgeschlossen.");
					        		
					        		fillListView();
					        		
					        	}
					        	else
					        	{
					        		showMissingTextDialog();
					        	}
			        		}
			        		else
			        		{
			        			showMissingWorkElementsDialog();		        			
			        		}
				        	
			        	}
			        	else if (which == 1)
			        	{
			        		if (GlobalSettings.instance.m_cAktiveMeldung != null)
	   		        	    {
	     		    	        Log.instance.addUserLogEntry(GlobalSettings.instance.m_sReportName + " pausiert: " +GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);		        	    	 	
	   		        	    }	
			        		
			        		// Pausing also clears the active report in GlobalSettings before the
			        		// list is rebuilt.
			        		GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
				        	GlobalSettings.instance.m_cAktiveMeldung = null;
				        	
				        	showInfo(GlobalSettings.instance.m_sReportName + " pausiert.");
				        	
				        	fillListView();
			        	}
			        	else if (which == 2)
			        	{
			        		// The send-back screen gets the report ID as text; its result returns
			        		// as REQUEST_SENDBACK and rebuilds the list.
			        		Intent i = new Intent(MainMenu.this,SendBackFacilityReport.class);
			                i.putExtra("m_nID", GlobalSettings.instance.m_cAktiveMeldung.m_nID.toString());
			                startActivityForResult(i,REQUEST_SENDBACK);
			        	}	
			        }
			    });
			    
			    AlertDialog alert = builder.create();
			    alert.show();	
			}
	    	else
	    	{
			    final String[] items = {GlobalSettings.instance.m_sReportName + " abschließen ...", GlobalSettings.instance.m_sReportName + " pausieren ..."};
			    builder.setItems(items, new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int which) 
			        {
			        	if (which == 0)
			        	{
			        		if (GlobalSettings.instance.m_cAktiveMeldung != null)
	   		        	    {
	     		    	        Log.instance.addUserLogEntry(GlobalSettings.instance.m_sReportName + " abgeschlossen: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + "," + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);		        	    	 	
	   		        	    }	 
			        		
			        		if (GlobalSettings.instance.m_cAktiveMeldung.mayBeFinished())
			        		{
					        	if (GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("erledigt"))
					        	{
					        		showInfo(GlobalSettings.instance.m_sReportName + " abgeschlossen.");				        	
					        		fillListView();	
					        	}
					        	else
					        	{
					        		showMissingTextDialog();
					        	}
			        		}
			        		else
			        		{
			        			showMissingWorkElementsDialog();		        			
			        		}
			        	}
			        	else if (which == 1)
			        	{
			        		if (GlobalSettings.instance.m_cAktiveMeldung != null)
	   		        	    {
	     		    	        Log.instance.addUserLogEntry(GlobalSettings.instance.m_sReportName + " pausiert: " +GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);		        	    	 	
	   		        	    }	 
			        		
			        		GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
				        	GlobalSettings.instance.m_cAktiveMeldung = null;
				        	
				        	showInfo(GlobalSettings.instance.m_sReportName + " pausiert.");			        	
				        	fillListView();			        	
			        	}		        	
			        }
			    });
			    
			    AlertDialog alert = builder.create();
			    alert.show();	
	    	}
 		}
    }
	
	/**
	 * Opens the detail screen for a report by ID. startActivity returns at once, so the work-state
	 * check below sees the report as it was passed in; a report in state schicken, erledigt or
	 * pause is stored here.
	 */
	private void showMeldung(FacilityReport rep)
	{
		offeneMeldung = rep;
		Intent i = new Intent(this, FacilityReportDetail.class);			
		i.putExtra("m_nID", rep.m_nID);
		startActivity(i);	
		
		if (offeneMeldung != null && (offeneMeldung.m_sWorkState.equals("schicken") || offeneMeldung.m_sWorkState.equals("erledigt") || offeneMeldung.m_sWorkState.equals("pause")))
		{
			offeneMeldung.store();
			
			// Bei "schicken", "erledigt" und "pause" wird die aktive Meldung deaktiviert
			if (GlobalSettings.instance.m_cAktiveMeldung != null && offeneMeldung.m_nID.equals(GlobalSettings.instance.m_cAktiveMeldung.m_nID))
			{	
				GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("");
			}
		}
		
		// Cleared again so no later callback mistakes this report for one still open.
		offeneMeldung = null;
	}
		
	/**
	 * Static so it works only through the static state views; it shows a clock icon for a work day
	 * or a pause and the time's type and start.
	 */
	private static void showState(ResourceTime res)
	{
		if (res != null)
		{
			if (res.m_sType.equals("Arbeitstag"))
			{
				iv_state.setImageResource(R.drawable.clock_run64x64);
			}
			else if (res.m_sType.equals("Pause"))
			{
				iv_state.setImageResource(R.drawable.clock_pause64x64);
			}
		}
		
		tv_state_1.setText(res.m_sType);
		tv_state_2.setText(res.m_sBegin);
		
		ll_state.setVisibility(LinearLayout.VISIBLE);
	}
		
    /**
     * Restores the running-state panels from the database for the current user: the open work day,
     * then an open pause, which takes its place in the display, then any open equipment time with
     * its vehicle and lot number.
     */
    private void checkState()    
	{
    	// A current user whose ID is null or empty gets no state shown.
    	if (GlobalSettings.instance.m_pCurrentUser.m_nID != null && !GlobalSettings.instance.m_pCurrentUser.m_nID.equals("")) 
    	{   	
    		Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Arbeitstag", "");
		
    		if (resTimes.size() > 0)
    		{
				GlobalSettings.instance.m_cWorkday = resTimes.elementAt(0);
			
    			showState(GlobalSettings.instance.m_cWorkday);
    		}
		
    		// An open pause is kept both as the active pause and as m_cWorkday, so the pause
    		// replaces the work day in the display until it is stopped.
    		resTimes = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Pause", "");
		
    		if (resTimes.size() > 0)
    		{						
    			GlobalSettings.instance.m_cActivePauseOrEtc = resTimes.elementAt(0);
				GlobalSettings.instance.m_cWorkday = resTimes.elementAt(0);
				
    			tv_state_1.setText(GlobalSettings.instance.m_cWorkday.m_sType);
    			tv_state_2.setText(GlobalSettings.instance.m_cWorkday.m_sBegin);	
			
				showState(GlobalSettings.instance.m_cActivePauseOrEtc);
    		}
			
			// Only the first open equipment time is shown; with none the vehicle panel is hidden.
			resTimes = new ResourceTime().retrieveBy_OpenActionAllTechnicalEquipment();
			
			if (resTimes.size() > 0)
			{
				TechnicalEquipment equip = new TechnicalEquipment();
				
				equip.retrieveBy_m_nID((resTimes.elementAt(0).m_nParentID));
				
				if (equip.isValidId())
				{	
					if (equip.m_sName.trim().length() > 0)
					{
						tv_vehicle.setText("Zeit für Fahrzeug " + equip.m_sName + " läuft.");
					}
					else
					{
						tv_vehicle.setText("Zeit für Fahrzeug " + equip.m_sIdent + " läuft.");
					}
					
					ll_vehicle.setVisibility(LinearLayout.VISIBLE);
					
					// The lot number is looked up for the stock on this vehicle and the part with
					// the fixed barcode shown; a missing lot number shows a warning icon.
					Stock st = new Stock();
					st.retrieveBy_m_cTechnicalEquipment(equip.m_nID.toString());
					
					if (st.isValidId())
					{
						Part p = new Part();
						p.retrieveBy_m_sBarcode("HMPA10001");						
						
						String LotNo = StockToPart.getLotNo(st.m_nID.toString(), p.m_nID.toString());					
						
						if (LotNo != null && LotNo.length() > 0)
						{
							tv_lotno.setText("Chargennummer: " + LotNo);
							iv_vehicle.setBackgroundResource(R.drawable.minibus128x128);
						}
						else
						{
							tv_lotno.setText("Keine Chargennummer für Tankfahrzeug erfasst!");
							iv_vehicle.setBackgroundResource(R.drawable.warning128x128);
						}
					}
					else
					{
						tv_lotno.setText("Kein Tankfahrzeug in Benutzung!");
					}					
				}
			}
			else
			{
				ll_vehicle.setVisibility(LinearLayout.GONE);
			}	    		
		}	
	}
    
    /**
     * Only tablets switch layouts by orientation: landscape hides the inline report panel and
     * shows the list button, portrait does the reverse; any other stored value changes nothing.
     */
    private void checkScreenOrientation()
    {
    	if (GlobalSettings.instance.m_sDeviceType.equals("tablet"))
    	{
	    	int screenOrientation = Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue);
	    	
			LinearLayout allReports = (LinearLayout)findViewById(R.id.ll_mainmenu_7);
			
			if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				allReports.setVisibility(LinearLayout.GONE);
				btn_facilityreportlist.setVisibility(Button.VISIBLE);
			}
			else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
			{
				allReports.setVisibility(LinearLayout.VISIBLE);
				btn_facilityreportlist.setVisibility(Button.GONE);
			}
    	}
    }

    /**
     * The customization block at the end runs last and overrides the permission results for
     * those buttons.
     */
    private void checkPermissions()
    {
        // Verwalten
        btn_userlist.setVisibility(View.VISIBLE);
		
		// RFID-Tag
        if (new Permissions().hasPermission("CAJMOB.PERMISSION.RFIDTAG") && !Customizer.isCustomized_HMP())
		{
			btn_rfidtaglist.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_rfidtaglist.setVisibility(View.GONE);	
		}
		
		// Laufende Zeiten
	    if (!new Permissions().hasPermission("CAJMOB.PERMISSION.RUNNINGTIMES"))
		{
			btn_runningtimes.setVisibility(View.GONE);
		}
		else
		{
			btn_runningtimes.setVisibility(View.VISIBLE);	
		}
		
	    // Geräte
	    if (!new Permissions().hasPermission("CAJMOB.PERMISSION.TECHNICALEQUIPMENT"))
		{
			btn_technicalequipmentlist.setVisibility(View.GONE);
		}
		else
		{
			btn_technicalequipmentlist.setVisibility(View.VISIBLE);	
		}
		
	    if (new Permissions().hasPermission("CAJMOB.PERMISSION.HANDLAGER") && !Customizer.isCustomized_HMP())
		{
			btn_handlager.setVisibility(View.VISIBLE);
		}		
		else
		{
			btn_handlager.setVisibility(View.GONE);
		}
		
	    if (new Permissions().hasPermission("CAJMOB.PERMISSION.HAUPTLAGER") && !Customizer.isCustomized_HMP())
		{
			btn_hauptlager.setVisibility(View.VISIBLE);
		}		
		else
		{
			btn_hauptlager.setVisibility(View.GONE);
		}
			
		// The one-off sync button is shown for everyone.
		btn_syncReport.setVisibility(View.VISIBLE);		
				
		// Meldungen
		if (!new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT"))
		{
			btn_facilityreportlist.setVisibility(View.GONE);
		}
		else
		{
			btn_facilityreportlist.setVisibility(View.VISIBLE);	
		}
		
		if (Customizer.isCustomized_HMP())
		{
			btn_capturemobilepart.setVisibility(View.VISIBLE);
			btn_refill.setVisibility(View.VISIBLE);
			
			btn_scan.setVisibility(Button.GONE);
			btn_runningtimes.setVisibility(View.GONE);	
			btn_facilityreportlist.setVisibility(View.GONE);
			btn_stocks.setVisibility(View.GONE);
			btn_userlist.setVisibility(View.GONE);
		}
		else
		{
			btn_capturemobilepart.setVisibility(View.GONE);
			btn_refill.setVisibility(View.GONE);
			btn_scan.setVisibility(Button.VISIBLE);
		}
    }
    
    /**
     * Shows the new-report panel with a count worded in singular or plural and for the
     * customization; with no new reports the panel is hidden.
     */
    private void checkForNewReports()
    {
    	if (ll_newReports == null)
		{
			ll_newReports = (LinearLayout)findViewById(R.id.ll_mainmenu_6);
		}
    	
    	// The count is queried once for the check and again for each wording, so each text uses a
    	// fresh count.
    	if (new FacilityReport().getNewReportCount() > 0)
    	{
    		ll_newReports.setVisibility(LinearLayout.VISIBLE);
    		
    		if (new FacilityReport().getNewReportCount() == 1)
    		{
    			if (Customizer.isCustomized_HMP())
    			{
    				tv_newReports.setText("Es ist 1 neuer Lieferschein vorhanden!");
    			}
    			else
    			{
    				tv_newReports.setText("Es ist 1 neue Meldung vorhanden!");
    			}
    			
        		iv_newReports.setImageResource(R.drawable.bell64x64);
    		}
    		else
    		{
    			if (Customizer.isCustomized_HMP())
    			{
    				tv_newReports.setText("Es sind " +  new FacilityReport().getNewReportCount() + " neue Lieferscheine vorhanden!");
    			}
    			else
    			{
    				tv_newReports.setText("Es sind " +  new FacilityReport().getNewReportCount() + " neue Meldungen vorhanden!");
    			}    		
    			    		
        		iv_newReports.setImageResource(R.drawable.bell64x64);
    		}     		    		
    	}
    	else
    	{
    		ll_newReports.setVisibility(LinearLayout.GONE);
    	}
    }
	    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Rebuilt every time the menu opens, so items removed by an earlier setting come back once
    	// the setting changes.
    	menu.clear();
    	
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu_mainmenu, menu);
    	
    	// The restart-sync item appears only while automatic sync is on, the picture archive only
    	// when archiving is "true" in any case.
    	if (!GlobalSettings.instance.automaticSyncIsOn())
    	{
    		menu.removeItem(R.id.menu_automaticsync);
    	}
    	
    	if (!GlobalSettings.instance.m_sSV_ArchivePictures.m_sValue.toLowerCase().equals("true"))
    	{
    		menu.removeItem(R.id.menu_archive);
    	}	    	
	    	
	    return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.menu_configuration)
        {
			startActivity(new Intent(this, Configuration.class));
        }	
		else if (item.getItemId() == R.id.menu_orientation)
        {
			// Toggles between portrait and landscape, stores the choice and re-applies the tablet
			// layout and the list.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue = String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				GlobalSettings.instance.m_sSV_ScreenOrientation.store();
			}
			else 
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
				GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue = String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				GlobalSettings.instance.m_sSV_ScreenOrientation.store();
			}
			
			checkScreenOrientation();
			
			fillListView();
        }	
		else if (item.getItemId() == R.id.menu_showuserlog)
		{			
			startActivity(new Intent(this, UserLogList.class));	
		}
		else if (item.getItemId() == R.id.menu_version)
        {
			startActivity(new Intent(this, Version.class));						
		}
		else if (item.getItemId() == R.id.menu_automaticsync)
		{
			// Restarting the service: stop and unbind first, then start and bind again.
			stopSyncService();
			
			startSyncService();
		}	
		else if (item.getItemId() == R.id.menu_archive)
		{
			startActivity(new Intent(this, PicturesArchive.class));
		}
		else if (item.getItemId() == R.id.menu_transferlog)
		{						
			Intent i = new Intent(this, ValuesList.class);
			i.putExtra("logFiles", true);
			
			// The values list in log-file mode returns the picked file name as REQUEST_LOGFILE.
			startActivityForResult(i, REQUEST_LOGFILE);
		}		
		else if (item.getItemId() == R.id.menu_changeuser)
		{
			startActivity(new Intent(this, UserList.class));
		}
		
		return super.onOptionsItemSelected(item);	
	}	 
    
	/**
	 * Rebuilds the open-report list from the database; the list is shown only in portrait and only
	 * when it has entries, while landscape shows the list button instead.
	 */
	public void fillListView()
	{
		final ListView lv = (ListView)findViewById(R.id.lv_mainmenu_1);	
		
		if (lv != null)
		{
			lv.setVisibility(View.VISIBLE);
						
			// Reports not yet done, in the order the query returns them.
			reps = new FacilityReport().retrieveBy_notDone();
		
			// repList mirrors reps for the adapter and the context menu; both must be replaced
			// together so positions stay aligned.
			repList = new ArrayList();
			for(int i = 0; i < reps.size(); i++)
			{
				repList.add(reps.elementAt(i));
			}
			
			FacilityReportAdapter adapter = new FacilityReportAdapter(this, R.layout.row_facilityreportlist, R.id.tv_facilityreportlist_m_sComment, repList);
			lv.setAdapter(adapter);	
			lv.setOnItemClickListener(this);
			lv.setOnCreateContextMenuListener(this);			
			
			if (Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				lv.setVisibility(ListView.GONE);
				btn_facilityreportlist.setVisibility(Button.VISIBLE);
			}
			else
			{
				lv.setVisibility(ListView.VISIBLE);
				btn_facilityreportlist.setVisibility(Button.GONE);
			}
			
			// An empty list is hidden even in portrait.
			if (reps.size() == 0)
			{
				lv.setVisibility(ListView.GONE);
			}
		}		
	}
	
	/**
	 * Builds one KML placemark named with the current date and time; the stored GPS position is
	 * inserted as-is, so it must already be in KML's longitude,latitude order.
	 */
	public String getPositionKML()
	{
		String kmlPlacemark = "<Placemark>" +
			                   "<name>" +
			                    DateAndTime.instance.dateAndTime() +
			                    "</name>" +
			                    "<Point>" +
			                     "<coordinates>" +
			                     GlobalSettings.instance.m_sSV_GPSPos.m_sValue + 
			                     "</coordinates>" +
			                    "</Point>" +
			                   "</Placemark>";	
		
		return kmlPlacemark;
	}
	
	/**
	 * The tapped position indexes reps, which matches the adapter's list because fillListView
	 * built both together.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {	
		showMeldung(reps.elementAt(position));
    }
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{	
	  super.onCreateContextMenu(menu, v, menuInfo);
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  // Keeps the long-pressed report in rep for onContextItemSelected.
	  rep = (FacilityReport) repList.get(info.position);
	  
	  menu.setHeaderTitle(rep.m_sUbergeordnet);
	  	  
	  // With the manual permission the active report can be finished or paused and any other
	  // report activated.
	  if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL"))
	  {
		  // Wenn diese Meldung aktiv ist, dann kann sie pausiert oder abgeschlossen werden
		  if (GlobalSettings.instance.m_cAktiveMeldung != null && String.valueOf(rep.m_nID).equals(String.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_nID)))
		  {
			  menu.add(0, Menu_Deactivate, 0, GlobalSettings.instance.m_sReportName + " abschließen ...");
			  menu.add(0, Menu_Pause, 1, GlobalSettings.instance.m_sReportName + " pausieren ..."); 
		  }
		  else // Ansonsten kann die Meldung aktiviert werden
		  { 
			menu.add(0, Menu_Activate, 0, GlobalSettings.instance.m_sReportName + " aktivieren ...");
		  }
	  } 
	  
	  if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK"))
	  {
		  menu.add(0, Menu_SendBack, 2, GlobalSettings.instance.m_sReportName + " zurücksenden ..."); 	
	  }
	  
	  // Wenn hier ein Lieferschein vorhanden ist
	  if (!rep.isActive() && rep.hasShippingNote())
	  {
		  // A report that is not active but has a shipping note also gets the finish item.
		  menu.add(0, Menu_Deactivate, 0, GlobalSettings.instance.m_sReportName + " abschließen ..."); 
	  }
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) 
	{
		menuItem.getMenuInfo();
		
		switch (menuItem.getItemId()) 
		{
			case Menu_Activate:
			{
				
				// As with object scans, a running personal time blocks activation.
				Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
				
				if (personalTimes.size() > 0)
				{
					showPersonalTimeDialog(this, personalTimes);
				}
				else
				{
					// When another report is already active, the user must confirm; on "Ja" the
					// old one is paused before the chosen one is activated.
					if (GlobalSettings.instance.m_cAktiveMeldung != null && GlobalSettings.instance.m_cAktiveMeldung.m_nID != 0)
					{					
						String msg;
						
						if (Customizer.isCustomized_HMP())
						{
							msg = "Es ist bereits ein Lieferschein auf dem Gerät aktiv.\nSoll dieser Lieferschein dennoch aktiviert werden?\nDer aktuell aktive Lieferschein wird pausiert.";
						}
						else
						{
							msg = "Es ist bereits eine Meldung auf dem Gerät aktiv.\nSoll diese Meldung dennoch aktiviert werden?\nDie aktuell aktive Meldung wird pausiert.";
						}						
						
						AlertDialog alert = new AlertDialog.Builder(this).create();
		        		alert.setTitle(GlobalSettings.instance.m_sReportName + " aktivieren?");					
		        		alert.setMessage(msg);
		        		
		        		// "Ja" is the negative button and "Nein" the positive one here, so their
		        		// places on screen follow that mapping.
		        		alert.setButton2("Ja", new DialogInterface.OnClickListener() 
		        		{
		        			public void onClick(DialogInterface dialog, int which) 
		        			{		        				
		        				// The read flag is set before activation on both paths.
		        				rep.setReadFlag();
		        				
		        				GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
		        				rep.meldung_Aktivieren(MainMenu.this, true, false, guiHandler); 
								fillListView();
								checkState();
		        			}	
		        		});
		        		
		        		alert.setButton("Nein", new DialogInterface.OnClickListener() 
		        		{
		        			public void onClick(DialogInterface dialog, int which) 
		        			{
		        				
		        			}	
		        		});
		        		
		        		alert.show();						
					}
					else
					{
						rep.setReadFlag();
						rep.meldung_Aktivieren(this, true, false, guiHandler);
						fillListView();
						checkState();						
					}				
				}				
				
				break;
			}
			case Menu_Deactivate:
			{
				// Same finish rules as in showOrderDonePause: tasks are required, then a subject.
				if (rep.mayBeFinished())
		        {
				  if (rep.meldung_Deaktivieren("erledigt"))
				  {
					  showInfo(GlobalSettings.instance.m_sReportName + " abgeschlossen.");
					  fillListView();
				  }
				 else
				 {
					 showMissingTextDialog();
				 }
	        	}
		        else
				{
	        		showMissingWorkElementsDialog();		        			
				}
			  	
			  break;
			}
			case Menu_Pause:
			{
				rep.meldung_Deaktivieren("pause");
				
				Toast t = Toast.makeText(this, GlobalSettings.instance.m_sReportName + " pausiert." , Toast.LENGTH_LONG);	
				t.show();
				
				fillListView();
				
				break;
			}
			case Menu_SendBack:
			{
				Intent i = new Intent(MainMenu.this,SendBackFacilityReport.class);
	            i.putExtra("m_nID", rep.m_nID.toString());
				startActivity(i);			
				break;
			}
		}
		
		// Always returns false.
		return false;
	}
	
	/**
	 * Shown when mayBeFinished fails.
	 */
	private void showMissingWorkElementsDialog()
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Aufgaben benötigt");					
		alert.setMessage("Meldungen ohne Aufgaben können nicht abgeschlossen werden.\nBitte erfassen Sie eine Aufgabe.");
		alert.setButton("Schließen", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {  }
		});
		
		alert.show();
	}
	
	/**
	 * Shown when meldung_Deaktivieren("erledigt") returns false.
	 */
	private void showMissingTextDialog()
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Betreff benötigt");					
		alert.setMessage("Meldungen ohne Betreff können nicht abgeschlossen werden.\nBitte geben Sie einen Betreff ein.");
		alert.setButton("Schließen", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {  }
		});
		
		alert.show();
	}
	
	/**
	 * Returns the sync-in-progress flag and shows a notice when it is set; both manual sync paths
	 * skip their work on true.
	 */
	private boolean checkForSyncService()
	{
		if (GlobalSettings.instance.isSynchronizing)
		{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setButton("Schließen", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {  }
			});
			
			alert.setTitle("Hinweis");
			alert.setMessage("Die automatische Synchronisation wird derzeit ausgeführt.\nBitte warten Sie bis diese abgeschlossen ist.");
			alert.show();
		}
		
		return GlobalSettings.instance.isSynchronizing;
	}
	
	/**
	 * Starts the service only when it is not already listed as running, records automatic sync as
	 * on, and binds to it with syncHandler's messenger in the intent so the service can post
	 * results back. A bind failure is only logged.
	 */
	private void startSyncService()
	{
		if (!isSyncServiceRunning())
		{
			Log.instance.addLogEntry("Synchronisations-Dienst wird gestartet");
			
			startService(new Intent(this, AutomatedTasks.class));
		}					
			
		GlobalSettings.instance.turnAutomaticSyncOn();
		
		try
		{
			Intent i = new Intent(this, AutomatedTasks.class);
			// This messenger travels in the intent; after binding, conn replaces the field with
			// the service's messenger.
			messenger = new Messenger(syncHandler);
		    i.putExtra("MESSENGER", messenger);
			bindService(i, conn, Context.BIND_AUTO_CREATE);
			
			Log.instance.addLogEntry("Synchronisationsdienst gebindet");
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry("Fehler beim Binden des Synchronisationsdienst");
		}
	}
	
	/**
	 * Stops and unbinds the service and records automatic sync as off; an error from stopping or
	 * unbinding, such as unbinding when not bound, is only logged.
	 */
	private void stopSyncService()
	{
		Log.instance.addLogEntry("Synchronisations-Dienst wird gestoppt");
		
		try
		{
			stopService(new Intent(this, AutomatedTasks.class));
			unbindService(conn);
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry("Fehler beim Unbinden des Synchronisationsdienst");
		}
		
		GlobalSettings.instance.turnAutomaticSyncOff();
	}
	
	/**
	 * Scans the running services for AutomatedTasks by class name and stops at the first match.
	 */
	private boolean isSyncServiceRunning()
	{
		boolean isRunning = false;
		
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		// Integer.MAX_VALUE asks for every running service, so none is missed.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		
		for (ActivityManager.RunningServiceInfo service : services) 
		{
			if (AutomatedTasks.class.getName().equals(service.service.getClassName())) 
			{
				isRunning = true;
				
				break;
			}
	    }
		
		return isRunning;
	}
	
	/**
	 * Static so other screens can use it; it describes only the first running time and asks the
	 * user to close it before starting another.
	 */
	public static void showPersonalTimeDialog(Context context, Vector<ResourceTime> personalTimes)
	{
		ResourceTime time = personalTimes.elementAt(0);			
	      
	    String msg = "Es ist bereits eine Zeit gestartet:\n" + time.m_sType;

	    // The activity is added after a dash only when it is not blank, e.g. "Pause - Mittag".
	    if (time.m_sActivity.trim().length() > 0)
	    {
	        msg += " - " + time.m_sActivity;
	    }

	    msg += "\nUm eine neue Zeit starten zu können, müssen Sie diese erst abschließen.";

	    AlertDialog alert = new AlertDialog.Builder(context).create();
	    alert.setTitle("Hinweis");					
		alert.setMessage(msg);
		alert.setButton("Schließen", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {  }
		});
			
		alert.show();
	}
	
	/**
	 * With open other times the closing is delegated to ResourceTime; otherwise a new one is
	 * offered through the value picker, unless a personal time is already running.
	 */
	private void otherAction(Context c, Vector<ResourceTime> openEtc)
	{
		if (openEtc.size() > 0)
		{
			ResourceTime rest3 = new ResourceTime();
			
			rest3.otherAction(this, openEtc);		
		}
		else
		{
			// Here getPersonalTime is called with true, unlike the object and report paths, which
			// use false.
			Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(true);
			
			if (personalTimes.size() > 0)
			{
				showPersonalTimeDialog(this, personalTimes);
			}
			else
			{
				Intent i = new Intent(this, DataValuesList.class);							
				i.putExtra("rootValue", GlobalSettings.instance.m_sSV_EtcKey.m_sValue);
				// The picked value returns as REQUEST_OTHERACTION, which starts its time.
				startActivityForResult(i, REQUEST_OTHERACTION);	
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.ll_mainmenu_3:
			{
				// A long press on the active-report panel offers finish, pause and send back for
				// the active report, without checking the send-back permission.
				rep = GlobalSettings.instance.m_cAktiveMeldung;	

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet);
				
				final String[] items = {GlobalSettings.instance.m_sReportName + " abschließen ...", GlobalSettings.instance.m_sReportName + " pausieren ...", GlobalSettings.instance.m_sReportName + " zurücksenden ..."};
				builder.setItems(items, new DialogInterface.OnClickListener() 
			    {			        
					@Override
					public void onClick(DialogInterface arg0, int pos) 
					{
						switch (pos)
						{
							case 0:
							{
								if (GlobalSettings.instance.m_cAktiveMeldung.mayBeFinished())
						        {
								  if (GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("erledigt"))
								  {
									  Toast.makeText(MainMenu.this, GlobalSettings.instance.m_sReportName + " abgeschlossen.", Toast.LENGTH_LONG).show();

									  fillListView();									  
								  }
								 else
								 {
									 showMissingTextDialog();								
								 }
					        	}
						        else
								{
					        		showMissingWorkElementsDialog();		        			
								}
							  	
							  break;
							}
							case 1:
								GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
								
								Toast t = Toast.makeText(MainMenu.this, GlobalSettings.instance.m_sReportName + " pausiert." , Toast.LENGTH_LONG);	
								t.show();
								
								fillListView();
								
								break;

							case 2:
								Intent i = new Intent(MainMenu.this,SendBackFacilityReport.class);
					            i.putExtra("m_nID", rep.m_nID.toString());
								startActivity(i);		
								
								break;							
						}	
					}
			    });
				
				builder.create().show();	
			    
				break;
			}
			default:
				break;
		}	
		
		// Returns false.
		return false;
	}
	
	/**
	 * Posts one notification per new report found by ID, opening its detail screen on tap, then
	 * marks the report as notified. Reports that cannot be loaded are skipped, and any error ends
	 * the loop and is only logged.
	 */
	private void setNotifications(Vector<String> newIDs)
	{
		try
		{
			for (String id : newIDs)
			{
				FacilityReport rep = new FacilityReport();
				rep.retrieveBy_m_nID(id);
				
				if (rep.isValidId())
				{		
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					getApplicationContext().getPackageName();
					final Intent nIntent = new Intent(this, FacilityReportDetail.class);
					nIntent.putExtra("m_nID", rep.m_nID);
					nIntent.putExtra("m_sIdent", rep.m_sIdent);
					
					// The current time as an int gives each PendingIntent its own request code, so
					// FLAG_UPDATE_CURRENT does not overwrite the extras of another report's
					// intent.
					int requestID = (int) System.currentTimeMillis();
					
					PendingIntent nPending=PendingIntent.getActivity(this, requestID, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification not = new Notification(R.drawable.report_new_gray64x64, "BRAROLORMobile - Neue Meldung ...", System.currentTimeMillis());					
					not.flags |= Notification.FLAG_AUTO_CANCEL;
					not.setLatestEventInfo(this, "BrarolorMobile - Neue Meldung ...", rep.m_sTargetDate, nPending);
		
					// The report ID is the notification ID, so a second notification for the same
					// report replaces the first.
					notificationManager.notify(rep.m_nID, not);
					
					rep.setNotifiedFlag();
				}
			}
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}			
	}
		
	/**
	 * For storage workers: without an active report, a new storage report is created on the object
	 * whose ident matches the user's main stock and then opened; with one, the active report is
	 * opened. Missing stock or object shows a dialog, and any exception is logged and shown as a
	 * toast.
	 */
	private void storageWorkerActionHMP()
	{
		try
		{
			if (GlobalSettings.instance.m_cAktiveMeldung == null)
			{
				Stock hauptlager = new Stock();
				// The user's main stock is stored as text; a value that is not a number throws and
				// lands in the catch below.
				hauptlager.retrieveBy_m_nID(Integer.parseInt(GlobalSettings.instance.m_pCurrentUser.m_sMainStock));
				
				if (hauptlager.isValidId())
				{
					FacilityBase base = new FacilityBase();
					base.retrieveBy_m_sIdent(hauptlager.m_sIdent);
					
					if (base.isValidId())
					{
						// The created report is opened straight away with the storage-worker flag.
						FacilityReport rep = FacilityReport.meldungErzeugen(this, "", "Lagertätigkeit", base, true);
						
						showMeldungStorageWorkerHMP(rep);				
					}
					else
					{
						showInfo("Es wurde kein Objekt für '" + hauptlager.m_sName + "' gefunden.\nBitte synchronisieren Sie die Objekte.", true, false);
					}
				}
				else
				{
					showInfo("Dem Benutzer ist kein bevorzugtes Hauptlager zugewiesen.", true, false);
				}
			}
			else
			{
				showMeldungStorageWorkerHMP(GlobalSettings.instance.m_cAktiveMeldung);
			}	
		}							
		catch (Exception e) 
		{
			Log.instance.addLogEntry(e);
			
			Log.instance.addUserLogEntry("Fehler beim Erfassen einer Aktion", true);
			
			Toast.makeText(MainMenu.this, "Fehler beim Erfassen einer Aktion", Toast.LENGTH_LONG ).show();
		}		
	}
	
	/**
	 * Looks up a main store by its barcode and stock type "Hauptlager" and opens the scan action
	 * screen for it; an unknown code only shows a notice.
	 */
	private void scanActionStockHMP(String scannedUID)
	{
		Stock lager = new Stock();
		lager.retrieveBy_m_sBarcode_m_sStockType(scannedUID, "Hauptlager");
		
		if (lager.isValidId())
		{
			Intent i = new Intent(this, ScanAction.class);		
			i.putExtra("m_nID", lager.m_nID);		
			startActivity(i);	
		}
		else
		{
			showInfo(GlobalSettings.instance.m_sBlob + " nicht erkannt: " + scannedUID);  	
			Log.instance.addUserLogEntry(GlobalSettings.instance.m_sBlob + " nicht erkannt: " + scannedUID, false);	
		}
	}
	
	/**
	 * Same as showMeldung, with the extra storageWorker flag set for the detail screen.
	 */
	private void showMeldungStorageWorkerHMP(FacilityReport rep)
	{
		offeneMeldung = rep;
		Intent i = new Intent(this, FacilityReportDetail.class);			
		i.putExtra("m_nID", rep.m_nID);
		i.putExtra("storageWorker", true);
		
		startActivity(i);	
		
		if (offeneMeldung != null && (offeneMeldung.m_sWorkState.equals("schicken") || offeneMeldung.m_sWorkState.equals("erledigt") || offeneMeldung.m_sWorkState.equals("pause")))
		{
			offeneMeldung.store();
			
			// Bei "schicken", "erledigt" und "pause" wird die aktive Meldung deaktiviert
			if (GlobalSettings.instance.m_cAktiveMeldung != null && offeneMeldung.m_nID.equals(GlobalSettings.instance.m_cAktiveMeldung.m_nID))
			{	
				GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("");
			}
		}
		
		offeneMeldung = null;
	}
}
