/*
 * Keeps the app-wide settings of the mobile client in one shared object: it builds the folder tree
 * under external storage, opens the local database and loads dozens of named setting rows
 * (SessionValues) into public fields. start(Context) has to run first. It stores the context,
 * creates the folders, reads the log counters from SharedPreferences, opens the database and calls
 * getConfig, which loads each named row or creates it with a fresh negative ID from getNextID.
 * setSettingsFromHashMap then writes values from a key/value map into those fields and stores
 * them. The remaining helpers read device data, check the user's input and turn the full-sync
 * settings into times.
 */
package de.brarolor.cajacmobile.kernel.action;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.SessionValues;
import de.brarolor.cajacmobile.kernel.db.BrarolorDB;
import de.brarolor.cajacmobile.service.AutomatedTasks;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Globale Einstellungen für diese Anwendung
 *
 */
public class GlobalSettings extends Activity implements Serializable
{
    /*
     * Konstanten
     */
    public static final int BLUETOOTH_CONNECTED          = 1;
    /**
     * Connection status codes. getConfig stores BLUETOOTH_CONNECTING (4) as text as the default of
     * m_sSV_BluetoothStatus.
     */
    public static final int BLUETOOTH_BARCODE_READ       = 0;
    public static final int BLUETOOTH_CONNECTION_FAILED  = 2;
    public static final int BLUETOOTH_CONNECTION_LOST    = 3;
    public static final int BLUETOOTH_CONNECTING         = 4;

    public static enum types { tablet, handy }
    /**
     * These strings have the same spelling as the constants of types, so types.valueOf on either
     * one returns the matching constant.
     */
    public static final String DEVICE_TYPE_TABLET = "tablet";
    public static final String DEVICE_TYPE_PHONE  = "handy";
    /**
     * Serves as the folder name under external storage and as the database file name. With
     * external storage at /sdcard, DATENBANK_FULLNAME becomes
     * /sdcard/BRAROLORMobile/BRAROLORMobile.
     */
    public static final String DATENBANK_NAME     = "BRAROLORMobile";
    /**
     * Name of the private SharedPreferences file that getSharedPreferences and
     * setSharedPreferences read and write.
     */
    public static final String PREFERENCES        = "de.brarolor.cajacmobile.preferences";
    /**
     * Values compared with m_sSV_ScannerType. start only tests for SCANNER_NFC when it picks the
     * m_sBlob label.
     */
    public static final String SCANNER_NFC        = "NFC";
    public static final String SCANNER_EXTERNAL   = "EXTERNAL_BARCODE";
    public static final String SCANNER_BARCODE    = "BARCODE";
    public static final String BRAROLOR_USERLOG      = "BrarolorUser.log";
    public static final String BRAROLOR_GPSLOG       = "BrarolorGPS.log";
    public static final String BRAROLOR_LOG          = "Brarolor.log";

    /**
     * Evaluated once, when the class loads. Every HOME_* path below is built on this value with
     * File.separator.
     */
    public static final String HOME               = Environment.getExternalStorageDirectory().toString()+File.separator+DATENBANK_NAME;
    public static final String HOME_IMAGES        = HOME + File.separator + "images";
    public static final String HOME_TMP           = HOME + File.separator + "tmp";
    public static final String HOME_DOCTMP        = HOME + File.separator + "doctmp";
    public static final String HOME_CONFIG        = HOME + File.separator + "config";
    public static final String HOME_CUSTOMIZE     = HOME + File.separator + "customize";
    public static final String HOME_ARCHIVE       = HOME + File.separator + "archive";
    public static final String HOME_LOGS          = HOME + File.separator + "logs";
    /**
     * createDirectory's list leaves out HOME_UPDATES, so that folder is not created there.
     */
    public static final String HOME_UPDATES       = HOME + File.separator + "updates";
    /**
     * Same folder as HOME_CUSTOMIZE plus a file name. createDirectory creates only the folder, not
     * the file.
     */
    public static final String HOME_CUSTOMIZE_FILE= HOME + File.separator + "customize" + File.separator + "customize.caj";
    public static final String DATENBANK_FULLNAME = HOME + File.separator + DATENBANK_NAME;

    /**
     * The single shared object, created with a plain constructor call. start reads
     * instance.m_sSV_ScannerType right after getConfig has filled this object's field, so the two
     * agree only when start is called on instance.
     */
    public static GlobalSettings instance    = new GlobalSettings();
    private final String TAG                              = "GlobalSettings";

    /*
     * Datenbank
     */
    public static final int DATENBANK_VERSION                    = 1;

    /**
     * isSynchronizing is not changed in the code shown here. dbLocked is reset to false at the end
     * of a start that succeeds.
     */
    public boolean isSynchronizing = false;
    public boolean dbLocked        = false;

    /**
     * start overwrites this default with the package versionCode as text; for example, versionCode
     * 42 becomes "42".
     */
    public String version                = "1.00"       ;
    public String serviceVersion         = "5.13.168"   ;
    /**
     * Stays null until start. start builds the database only while db is null or
     * getWritableDatabase returns null, so later calls reuse the open one.
     */
    public BrarolorDB db                    = null         ;
    public String m_sDeviceType          = ""           ; //"Handy" oder "Tablet"...
    /**
     * Label that start sets: "RFID-Tag" when the scanner type is NFC, otherwise "Barcode".
     */
    public String m_sBlob                = ""           ;
    public String m_sReportName          = "Meldung"    ;
    /**
     * getConfig fills this once, by looking up the stored user name as login, and only while it is
     * still null.
     */
    public Person m_pCurrentUser         = null         ;
    /**
     * getConfig loads this only when it is null and m_sSV_ActiveReport holds a non-empty ID.
     */
    public FacilityReport m_cAktiveMeldung = null         ;
    public AutomatedTasks m_cAutomatedTasks = null         ;
    /**
     * Fetched in start. getIMEI, getSimSerialNumber and getNetworkProvider depend on
     * m_cTelephonyManager having been set there.
     */
    public NotificationManager m_cNotManager = null     ;
    public TelephonyManager m_cTelephonyManager = null  ;
    public AccountManager m_cAccountManager = null      ;
    public ResourceTime m_cActivePauseOrEtc ;
    public ResourceTime m_cWorkday ;
    /**
     * start sets this first. getSharedPreferences and setSharedPreferences read through it, so
     * they need start to have run.
     */
    public Context m_cContext = null;
    /**
     * Defaults used until loadPreferences or setSettingsFromHashMap replace them. The keys that
     * persist them are the PREFERENCES_* constants.
     */
    public int m_nCurrentLog = 0;
    public int m_nMaxLogLimit = 10;
    public int m_nMaxLogFiles = 10;

    public Vector<String> newReportIDs = null;
    public ScheduledExecutorService scheduleTaskExecutor = null;

    /**
     * Lege die Directory-Struktur an
     */
    public static void createDirectory()
    {
        try
        {
            // Each path in this list is created on its own. mkdirs also creates missing parent
            // folders, so the order of the list does not matter.
            Vector<String> Dirs = new Vector<String>();

            Dirs.add(HOME);
            Dirs.add(HOME_DOCTMP);
            Dirs.add(HOME_IMAGES);
            Dirs.add(HOME_TMP);
            Dirs.add(HOME_CONFIG);
            Dirs.add(HOME_CUSTOMIZE);
            Dirs.add(HOME_ARCHIVE);
            Dirs.add(HOME_LOGS);

            for(String Dir: Dirs)
            {
                // The inner try lets one failing path be logged without stopping the loop. The
                // remaining folders are still attempted.
                try
                {
                    File dir = new File(Dir);

                    // Folders that already exist are left as they are. The boolean result of
                    // mkdirs is not checked, so only thrown exceptions are logged.
                    if (!dir.exists())
                    {
                        dir.mkdirs();
                    }
                }
                catch(Exception ex){
                    if (ex.getMessage() != null) {}
                    Log.e("createDirectory()",ex.getMessage());
                }
            }
        }
        catch(Exception e)
        {
            Log.e("createDirectory()",e.getMessage());
        }
    }

    /**
     * Starte GlobalSettings
     */
    public void start(Context context)
    {
        // The context has to be stored before loadPreferences, because getSharedPreferences reads
        // m_cContext.
        m_cContext = context;
        // The folders are created before the database, because the database file lies inside HOME.
        createDirectory();
        // loadPreferences and createDirectory run outside the try block on every call. An
        // exception there leaves start without reaching the database setup.
        loadPreferences();

        // A second call to start skips this whole block once a writable database is open.
        // getConfig and the system services are then not reloaded.
        if ((db == null) || (db.getWritableDatabase() == null))
        {
            try
            {
                m_cTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                m_cNotManager       = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                m_cAccountManager   = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);

                // Opens or creates the database at DATENBANK_FULLNAME with schema version
                // DATENBANK_VERSION (1).
                db = new BrarolorDB(context, DATENBANK_FULLNAME, DATENBANK_VERSION);

                // Forces the database to open or be created, so that the sv_Exists and retrieve
                // queries in getConfig have a database to run on.
                db.getWritableDatabase();

                // getConfig has to come before the m_sBlob choice below, because it fills
                // m_sSV_ScannerType. Customizer.getCustomization runs after it.
                getConfig();
                Customizer.getCustomization();

                // getPackageInfo throws NameNotFoundException if the package is not found. The
                // catch below ignores that exception, and the steps after it are skipped.
                version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                // The constant is the receiver of equals, so a null scanner type counts as "not
                // NFC". "NFC" gives "RFID-Tag"; "BARCODE", "EXTERNAL_BARCODE" or an empty value
                // give "Barcode".
                if (SCANNER_NFC.equals(instance.m_sSV_ScannerType.m_sValue)) m_sBlob = "RFID-Tag"; else m_sBlob = "Barcode";

                android.util.Log.e("+++GLOBALSETTINGS+++","start()");

                // Reached only when every step above succeeded. An exception leaves dbLocked as it
                // was.
                instance.dbLocked = false;
            }
            catch (Exception e)
            {
                // Every exception except NameNotFoundException goes into the app log. All
                // exceptions end the block at the point where they were thrown.
                if (!(e instanceof PackageManager.NameNotFoundException)) de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
            }
        }


    }

    /**
     * Lade die Variablen aus den Settings
     */
    private void loadPreferences()
    {
        //Lade den aktuellen Log
        String pref = getSharedPreferences(PREFERENCES_CURRENTLOG);
        // A missing key returns null and selects the default. A stored text that is not an integer
        // makes parseInt throw, and the exception leaves start.
        if (pref != null)
            m_nCurrentLog = Integer.parseInt(pref);
        else
            m_nCurrentLog = 0;

        //Lade die maximale Logmange
        pref = getSharedPreferences(PREFERENCES_LOGLIMIT);
        // Same scheme as above: a missing PREFERENCES_LOGLIMIT key gives 10, the same default as
        // the field itself.
        if (pref != null)
            m_nMaxLogLimit = Integer.parseInt(pref);
        else
            m_nMaxLogLimit = 10;

        //Lade die maximale Lognummer
        pref = getSharedPreferences(PREFERENCES_LOGFILES);
        // A missing PREFERENCES_LOGFILES key gives 10.
        if (pref != null)
            m_nMaxLogFiles = Integer.parseInt(pref);
        else
            m_nMaxLogFiles = 10;
    }

    /**
     * Aus den SharedPreferences lesen
     */
    public String getSharedPreferences(String key)
    {
        // Reads from the PREFERENCES file in MODE_PRIVATE. getString with default null returns
        // null for an absent key, and callers take that to mean "use the default".
        SharedPreferences prefs = m_cContext.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs != null)
        {
            return prefs.getString(key,null);
        }
        else
            return null;
    }

    /**
     * In den SharedPreferences schreiben
     */
    public void setSharedPreferences(String key, String value)
    {
        // Writes to the same private PREFERENCES file that getSharedPreferences reads.
        SharedPreferences prefs = m_cContext.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously before it returns, so a getSharedPreferences call that
        // follows sees the new value. Its boolean result is ignored.
        editor.commit();
    }

    /**
     * Each key has the same text as the name of the field whose value it stores.
     */
    public static final String PREFERENCES_LOGFILES = "m_nMaxLogFiles";
    public static final String PREFERENCES_CURRENTLOG = "m_nCurrentLog";
    public static final String PREFERENCES_LOGLIMIT = "m_nMaxLogLimit";

    /*
     * ####################
     * Setzen der Variablen
     * ####################
     */

    /**
     * Liest die Konfiguration der Session-Values
     */
    public void getConfig()
    {
        // Every block in getConfig follows one pattern: if a row with this exact name exists, load
        // it into the field; otherwise create a SessionValues with the next negative ID, that name
        // and an optional default, and store it. The name strings are the database keys, so
        // changing one means a different row is looked up.
        if (sv_Exists("m_sAutomaticSync"))
        {
            m_sSV_AutomaticSync = retrieve_SV_ByName("m_sAutomaticSync");
        }
        else
        {
            // On first run automatic sync defaults to "1", which automaticSyncIsOn reports as on.
            m_sSV_AutomaticSync = new SessionValues();
            m_sSV_AutomaticSync.m_nID = getNextID();
            m_sSV_AutomaticSync.m_sName = "m_sAutomaticSync";
            m_sSV_AutomaticSync.m_sValue = "1";
            m_sSV_AutomaticSync.store();
        }

        if (sv_Exists("m_sCustomize"))
        {
            m_sSV_Customize = retrieve_SV_ByName("m_sCustomize");
        }
        else
        {
            // No m_sValue is set in this branch, so the stored value is whatever a new
            // SessionValues holds. The same applies to every block below that sets no value.
            m_sSV_Customize = new SessionValues();
            m_sSV_Customize.m_nID = getNextID();
            m_sSV_Customize.m_sName = "m_sCustomize";
            m_sSV_Customize.store();
        }

        if (sv_Exists("m_sPermissionsIgnore"))
        {
            m_sSV_PermissionsIgnore = retrieve_SV_ByName("m_sPermissionsIgnore");
        }
        else
        {
            m_sSV_PermissionsIgnore = new SessionValues();
            m_sSV_PermissionsIgnore.m_nID = getNextID();
            m_sSV_PermissionsIgnore.m_sName = "m_sPermissionsIgnore";
            m_sSV_PermissionsIgnore.store();
        }

        if (sv_Exists("m_sBoilerPlate_ReportKey"))
        {
            m_sSV_BoilerPlate_ReportKey = retrieve_SV_ByName("m_sBoilerPlate_ReportKey");
        }
        else
        {
            m_sSV_BoilerPlate_ReportKey = new SessionValues();
            m_sSV_BoilerPlate_ReportKey.m_nID = getNextID();
            m_sSV_BoilerPlate_ReportKey.m_sName = "m_sBoilerPlate_ReportKey";
            m_sSV_BoilerPlate_ReportKey.store();
        }

        if (sv_Exists("m_sBoilerPlate_SendBackKey"))
        {
            m_sSV_BoilerPlate_SendBackKey = retrieve_SV_ByName("m_sBoilerPlate_SendBackKey");
        }
        else
        {
            m_sSV_BoilerPlate_SendBackKey = new SessionValues();
            m_sSV_BoilerPlate_SendBackKey.m_nID = getNextID();
            m_sSV_BoilerPlate_SendBackKey.m_sName = "m_sBoilerPlate_SendBackKey";
            m_sSV_BoilerPlate_SendBackKey.store();
        }

        if (sv_Exists("m_sBoilerPlate_ActionKey"))
        {
            m_sSV_BoilerPlate_ActionKey = retrieve_SV_ByName("m_sBoilerPlate_ActionKey");
        }
        else
        {
            m_sSV_BoilerPlate_ActionKey = new SessionValues();
            m_sSV_BoilerPlate_ActionKey.m_nID = getNextID();
            m_sSV_BoilerPlate_ActionKey.m_sName = "m_sBoilerPlate_ActionKey";
            m_sSV_BoilerPlate_ActionKey.store();
        }

        if (sv_Exists("m_sBoilerPlate_NextActionKey"))
        {
            m_sSV_BoilerPlate_NextActionKey = retrieve_SV_ByName("m_sBoilerPlate_NextActionKey");
        }
        else
        {
            m_sSV_BoilerPlate_NextActionKey = new SessionValues();
            m_sSV_BoilerPlate_NextActionKey.m_nID = getNextID();
            m_sSV_BoilerPlate_NextActionKey.m_sName = "m_sBoilerPlate_NextActionKey";
            m_sSV_BoilerPlate_NextActionKey.store();
        }

        if (sv_Exists("m_sDeviceGUID"))
        {
            m_sSV_DeviceGUID = retrieve_SV_ByName("m_sDeviceGUID");
        }
        else
        {
            m_sSV_DeviceGUID = new SessionValues();
            m_sSV_DeviceGUID.m_nID = getNextID();
            m_sSV_DeviceGUID.m_sName = "m_sDeviceGUID";
            m_sSV_DeviceGUID.store();
        }

        if (sv_Exists("m_sTemplateKey"))
        {
            m_sSV_TemplateKey = retrieve_SV_ByName("m_sTemplateKey");
        }
        else
        {
            m_sSV_TemplateKey = new SessionValues();
            m_sSV_TemplateKey.m_nID = getNextID();
            m_sSV_TemplateKey.m_sName = "m_sTemplateKey";
            m_sSV_TemplateKey.store();
        }

        // The row name here starts with "m_sSV_", unlike most other rows. setSettingsFromHashMap
        // does not look up by name, but other readers of this row need this exact spelling.
        if (sv_Exists("m_sSV_ActTypeKey"))
        {
            m_sSV_ActTypeKey = retrieve_SV_ByName("m_sSV_ActTypeKey");
        }
        else
        {
            m_sSV_ActTypeKey = new SessionValues();
            m_sSV_ActTypeKey.m_nID = getNextID();
            m_sSV_ActTypeKey.m_sName = "m_sSV_ActTypeKey";
            m_sSV_ActTypeKey.store();
        }

        if (sv_Exists("m_sActionsKey"))
        {
            m_sSV_ActionsKey = retrieve_SV_ByName("m_sActionsKey");
        }
        else
        {
            m_sSV_ActionsKey = new SessionValues();
            m_sSV_ActionsKey.m_nID = getNextID();
            m_sSV_ActionsKey.m_sName = "m_sActionsKey";
            m_sSV_ActionsKey.store();
        }

        if (sv_Exists("m_sEtcKey"))
        {
            m_sSV_EtcKey = retrieve_SV_ByName("m_sEtcKey");
        }
        else
        {
            m_sSV_EtcKey = new SessionValues();
            m_sSV_EtcKey.m_nID = getNextID();
            m_sSV_EtcKey.m_sName = "m_sEtcKey";
            m_sSV_EtcKey.store();
        }

        if (sv_Exists("m_sEquipmentTimesKey"))
        {
            m_sSV_EquipmentTimesKey = retrieve_SV_ByName("m_sEquipmentTimesKey");
        }
        else
        {
            m_sSV_EquipmentTimesKey = new SessionValues();
            m_sSV_EquipmentTimesKey.m_nID = getNextID();
            m_sSV_EquipmentTimesKey.m_sName = "m_sEquipmentTimesKey";
            m_sSV_EquipmentTimesKey.store();
        }

        if (sv_Exists("m_sManualWEType"))
        {
            m_sSV_ManualWEType = retrieve_SV_ByName("m_sManualWEType");
        }
        else
        {
            m_sSV_ManualWEType = new SessionValues();
            m_sSV_ManualWEType.m_nID = getNextID();
            m_sSV_ManualWEType.m_sName = "m_sManualWEType";
            m_sSV_ManualWEType.store();
        }

        if (sv_Exists("m_sSV_ResourceTimeKey"))
        {
            m_sSV_ResourceTimeKey = retrieve_SV_ByName("m_sSV_ResourceTimeKey");
        }
        else
        {
            m_sSV_ResourceTimeKey = new SessionValues();
            m_sSV_ResourceTimeKey.m_nID = getNextID();
            m_sSV_ResourceTimeKey.m_sName = "m_sSV_ResourceTimeKey";
            m_sSV_ResourceTimeKey.store();
        }

        // The stored name is "m_sSV_ResourceDLGActiv", without the final "e" of the field name.
        // sv_Exists and retrieve_SV_ByName need this exact text.
        if (sv_Exists("m_sSV_ResourceDLGActiv"))
        {
            m_sSV_ResourceDLGActive = retrieve_SV_ByName("m_sSV_ResourceDLGActiv");
        }
        else
        {
            m_sSV_ResourceDLGActive = new SessionValues();
            m_sSV_ResourceDLGActive.m_nID = getNextID();
            m_sSV_ResourceDLGActive.m_sName = "m_sSV_ResourceDLGActiv";
            m_sSV_ResourceDLGActive.store();
        }

        // Together with m_sSV_Port, the server name is used after all the loading to build
        // m_sSV_URI.
        if (sv_Exists("m_sServerName"))
        {
            m_sSV_ServerName = retrieve_SV_ByName("m_sServerName");
        }
        else
        {
            m_sSV_ServerName = new SessionValues();
            m_sSV_ServerName.m_nID = getNextID();
            m_sSV_ServerName.m_sName = "m_sServerName";
            m_sSV_ServerName.store();
        }

        if (sv_Exists("m_sAPKUpdateID"))
        {
            m_sSV_APKUpdateID = retrieve_SV_ByName("m_sAPKUpdateID");
        }
        else
        {
            m_sSV_APKUpdateID = new SessionValues();
            m_sSV_APKUpdateID.m_nID = getNextID();
            m_sSV_APKUpdateID.m_sName = "m_sAPKUpdateID";
            m_sSV_APKUpdateID.store();
        }

        if (sv_Exists("m_sAPKUpdateFile"))
        {
            m_sSV_APKUpdateFile = retrieve_SV_ByName("m_sAPKUpdateFile");
        }
        else
        {
            m_sSV_APKUpdateFile = new SessionValues();
            m_sSV_APKUpdateFile.m_nID = getNextID();
            m_sSV_APKUpdateFile.m_sName = "m_sAPKUpdateFile";
            m_sSV_APKUpdateFile.store();
        }

        if (sv_Exists("m_sAPKUpdateVersion"))
        {
            m_sSV_APKUpdateVersion = retrieve_SV_ByName("m_sAPKUpdateVersion");
        }
        else
        {
            m_sSV_APKUpdateVersion = new SessionValues();
            m_sSV_APKUpdateVersion.m_nID = getNextID();
            m_sSV_APKUpdateVersion.m_sName = "m_sAPKUpdateVersion";
            m_sSV_APKUpdateVersion.store();
        }

        if (sv_Exists("m_sPort"))
        {
            m_sSV_Port = retrieve_SV_ByName("m_sPort");
        }
        else
        {
            m_sSV_Port = new SessionValues();
            m_sSV_Port.m_nID = getNextID();
            m_sSV_Port.m_sName = "m_sPort";
            m_sSV_Port.store();
        }

        if (sv_Exists("m_sDeviceName"))
        {
            m_sSV_DeviceName = retrieve_SV_ByName("m_sDeviceName");
        }
        else
        {
            m_sSV_DeviceName = new SessionValues();
            m_sSV_DeviceName.m_nID = getNextID();
            m_sSV_DeviceName.m_sName = "m_sDeviceName";
            m_sSV_DeviceName.store();
        }

        if (sv_Exists("m_sUserName"))
        {
            m_sSV_UserName = retrieve_SV_ByName("m_sUserName");
        }
        else
        {
            m_sSV_UserName = new SessionValues();
            m_sSV_UserName.m_nID = getNextID();
            m_sSV_UserName.m_sName = "m_sUserName";
            m_sSV_UserName.store();
        }

        if (sv_Exists("m_sUserID"))
        {
            m_sSV_UserID = retrieve_SV_ByName("m_sUserID");
        }
        else
        {
            m_sSV_UserID = new SessionValues();
            m_sSV_UserID.m_nID = getNextID();
            m_sSV_UserID.m_sName = "m_sUserID";
            m_sSV_UserID.store();
        }

        if (sv_Exists("m_sPassword"))
        {
            m_sSV_Password = retrieve_SV_ByName("m_sPassword");
        }
        else
        {
            m_sSV_Password = new SessionValues();
            m_sSV_Password.m_nID = getNextID();
            m_sSV_Password.m_sName = "m_sPassword";
            m_sSV_Password.store();
        }

        if (sv_Exists("m_sEncryptionKey"))
        {
            m_sSV_EncryptionKey = retrieve_SV_ByName("m_sEncryptionKey");
        }
        else
        {
            m_sSV_EncryptionKey = new SessionValues();
            m_sSV_EncryptionKey.m_nID = getNextID();
            m_sSV_EncryptionKey.m_sName = "m_sEncryptionKey";
            m_sSV_EncryptionKey.store();
        }

        if (sv_Exists("m_sConfigPassword"))
        {
            m_sSV_ConfigPassword = retrieve_SV_ByName("m_sConfigPassword");
        }
        else
        {
            m_sSV_ConfigPassword = new SessionValues();
            m_sSV_ConfigPassword.m_nID = getNextID();
            m_sSV_ConfigPassword.m_sName = "m_sConfigPassword";
            m_sSV_ConfigPassword.store();
        }

        if (sv_Exists("m_sScannerType"))
        {
            m_sSV_ScannerType = retrieve_SV_ByName("m_sScannerType");
        }
        else
        {
            m_sSV_ScannerType = new SessionValues();
            m_sSV_ScannerType.m_nID = getNextID();
            m_sSV_ScannerType.m_sName = "m_sScannerType";
            m_sSV_ScannerType.store();
        }

        if (sv_Exists("m_sExternalBarcodeMAC"))
        {
            m_sSV_ExternalBarcodeMAC = retrieve_SV_ByName("m_sExternalBarcodeMAC");
        }
        else
        {
            m_sSV_ExternalBarcodeMAC = new SessionValues();
            m_sSV_ExternalBarcodeMAC.m_nID = getNextID();
            m_sSV_ExternalBarcodeMAC.m_sName = "m_sExternalBarcodeMAC";
            m_sSV_ExternalBarcodeMAC.store();
        }

        if (sv_Exists("m_sExternalBarcodeName"))
        {
            m_sSV_ExternalBarcodeName = retrieve_SV_ByName("m_sExternalBarcodeName");
        }
        else
        {
            m_sSV_ExternalBarcodeName = new SessionValues();
            m_sSV_ExternalBarcodeName.m_nID = getNextID();
            m_sSV_ExternalBarcodeName.m_sName = "m_sExternalBarcodeName";
            m_sSV_ExternalBarcodeName.store();
        }

        if (sv_Exists("m_sGPSSleepTime"))
        {
            m_sSV_GPSSleepTime = retrieve_SV_ByName("m_sGPSSleepTime");
        }
        else
        {
            m_sSV_GPSSleepTime = new SessionValues();
            m_sSV_GPSSleepTime.m_nID = getNextID();
            m_sSV_GPSSleepTime.m_sName = "m_sGPSSleepTime";
            m_sSV_GPSSleepTime.store();
        }

        if (sv_Exists("m_sSV_GPSLogTime"))
        {
            m_sSV_GPSLogTime = retrieve_SV_ByName("m_sSV_GPSLogTime");
        }
        else
        {
            m_sSV_GPSLogTime = new SessionValues();
            m_sSV_GPSLogTime.m_nID = getNextID();
            m_sSV_GPSLogTime.m_sName = "m_sSV_GPSLogTime";
            m_sSV_GPSLogTime.store();
        }

        if (sv_Exists("m_sSynchSleepTime"))
        {
            m_sSV_SynchSleepTime = retrieve_SV_ByName("m_sSynchSleepTime");
        }
        else
        {
            m_sSV_SynchSleepTime = new SessionValues();
            m_sSV_SynchSleepTime.m_nID = getNextID();
            m_sSV_SynchSleepTime.m_sName = "m_sSynchSleepTime";
            m_sSV_SynchSleepTime.store();
        }

        if (sv_Exists("m_sFullSyncTime"))
        {
            m_sSV_FullSyncTime = retrieve_SV_ByName("m_sFullSyncTime");
        }
        else
        {
            m_sSV_FullSyncTime = new SessionValues();
            m_sSV_FullSyncTime.m_nID = getNextID();
            m_sSV_FullSyncTime.m_sName = "m_sFullSyncTime";
            m_sSV_FullSyncTime.store();
        }

        if (sv_Exists("m_sLastFullSync"))
        {
            m_sSV_LastFullSync = retrieve_SV_ByName("m_sLastFullSync");
        }
        else
        {
            m_sSV_LastFullSync = new SessionValues();
            m_sSV_LastFullSync.m_nID = getNextID();
            m_sSV_LastFullSync.m_sName = "m_sLastFullSync";
            m_sSV_LastFullSync.store();
        }

        if (sv_Exists("m_sGPSPos"))
        {
            m_sSV_GPSPos = retrieve_SV_ByName("m_sGPSPos");
        }
        else
        {
            m_sSV_GPSPos = new SessionValues();
            m_sSV_GPSPos.m_nID = getNextID();
            m_sSV_GPSPos.m_sName = "m_sGPSPos";
            m_sSV_GPSPos.store();
        }

        if (sv_Exists("m_sActiveReport"))
        {
            m_sSV_ActiveReport = retrieve_SV_ByName("m_sActiveReport");
        }
        else
        {
            m_sSV_ActiveReport = new SessionValues();
            m_sSV_ActiveReport.m_nID = getNextID();
            m_sSV_ActiveReport.m_sName = "m_sActiveReport";
            m_sSV_ActiveReport.store();
        }

        if (sv_Exists("m_sURI"))
        {
            m_sSV_URI = retrieve_SV_ByName("m_sURI");
        }
        else
        {
            m_sSV_URI = new SessionValues();
            m_sSV_URI.m_nID = getNextID();
            m_sSV_URI.m_sName = "m_sURI";
            m_sSV_URI.store();
        }

        // The first getNextID call in this method creates the m_sLastID row if it is missing, so
        // in that case this check finds it.
        if (sv_Exists("m_sLastID"))
        {
            m_sSV_LastID = retrieve_SV_ByName("m_sLastID");
        }
        else
        {
            m_sSV_LastID = new SessionValues();
            m_sSV_LastID.m_nID = getNextID();
            m_sSV_LastID.m_sName = "m_sLastID";
            m_sSV_LastID.store();
        }

        if (sv_Exists("m_sSV_ScreenOrientation"))
        {
            m_sSV_ScreenOrientation = retrieve_SV_ByName("m_sSV_ScreenOrientation");
        }
        else
        {
            m_sSV_ScreenOrientation = new SessionValues();
            m_sSV_ScreenOrientation.m_nID = getNextID();
            m_sSV_ScreenOrientation.m_sName = "m_sSV_ScreenOrientation";
            // Screen orientation defaults to "1".
            m_sSV_ScreenOrientation.m_sValue = String.valueOf(1);
            m_sSV_ScreenOrientation.store();
        }

        if (sv_Exists("m_sSV_BluetoothStatus"))
        {
            m_sSV_BluetoothStatus = retrieve_SV_ByName("m_sSV_BluetoothStatus");
        }
        else
        {
            m_sSV_BluetoothStatus = new SessionValues();
            m_sSV_BluetoothStatus.m_nID = getNextID();
            m_sSV_BluetoothStatus.m_sName = "m_sSV_BluetoothStatus";
            // Bluetooth status defaults to String.valueOf(BLUETOOTH_CONNECTING), which is "4".
            m_sSV_BluetoothStatus.m_sValue = String.valueOf(BLUETOOTH_CONNECTING);
            m_sSV_BluetoothStatus.store();
        }

        if (sv_Exists("m_sSV_BluetoothTimeout"))
        {
            m_sSV_BluetoothTimeout = retrieve_SV_ByName("m_sSV_BluetoothTimeout");
        }
        else
        {
            m_sSV_BluetoothTimeout = new SessionValues();
            m_sSV_BluetoothTimeout.m_nID = getNextID();
            m_sSV_BluetoothTimeout.m_sName = "m_sSV_BluetoothTimeout";
            // The Bluetooth timeout defaults to "0". When setSettingsFromHashMap gets no timeout
            // key, it stores "" instead.
            m_sSV_BluetoothTimeout.m_sValue = "0";
            m_sSV_BluetoothTimeout.store();
        }

        if (sv_Exists("m_sMobilePartTypeKey"))
        {
            m_sSV_MobilePartTypeKey = retrieve_SV_ByName("m_sMobilePartTypeKey");
        }
        else
        {
            m_sSV_MobilePartTypeKey = new SessionValues();
            m_sSV_MobilePartTypeKey.m_nID = getNextID();
            m_sSV_MobilePartTypeKey.m_sName = "m_sMobilePartTypeKey";
            m_sSV_MobilePartTypeKey.store();
        }

        if (sv_Exists("m_sMobilePartOwnerKey"))
        {
            m_sSV_MobilePartOwnerKey = retrieve_SV_ByName("m_sMobilePartOwnerKey");
        }
        else
        {
            m_sSV_MobilePartOwnerKey = new SessionValues();
            m_sSV_MobilePartOwnerKey.m_nID = getNextID();
            m_sSV_MobilePartOwnerKey.m_sName = "m_sMobilePartOwnerKey";
            m_sSV_MobilePartOwnerKey.store();
        }

        if (sv_Exists("m_sBatteryState"))
        {
            m_sSV_BatteryState = retrieve_SV_ByName("m_sBatteryState");
        }
        else
        {
            m_sSV_BatteryState = new SessionValues();
            m_sSV_BatteryState.m_nID = getNextID();
            m_sSV_BatteryState.m_sName = "m_sBatteryState";
            m_sSV_BatteryState.m_sValue = "";
            m_sSV_BatteryState.store();
        }

        if (sv_Exists("m_sSQLLogging"))
        {
            m_sSV_SQLLogging = retrieve_SV_ByName("m_sSQLLogging");
        }
        else
        {
            m_sSV_SQLLogging = new SessionValues();
            m_sSV_SQLLogging.m_nID = getNextID();
            m_sSV_SQLLogging.m_sName = "m_sSQLLogging";
            // SQL logging defaults to "false". sqlLoggingIsOn compares it with "true" without
            // regard to case.
            m_sSV_SQLLogging.m_sValue = "false";
            m_sSV_SQLLogging.store();
        }

        //URL erzeugen
        if (m_sSV_ServerName.m_sValue.toLowerCase().startsWith("http://") || m_sSV_ServerName.m_sValue.toLowerCase().startsWith("https://"))
            m_sSV_URI.m_sValue = m_sSV_ServerName.m_sValue + ":" + m_sSV_Port.m_sValue;
        else
            m_sSV_URI.m_sValue = "http://" + m_sSV_ServerName.m_sValue + ":" + m_sSV_Port.m_sValue;

        m_sSV_URI.m_sValue = m_sSV_URI.m_sValue.replace(" ", "");

        // The user is looked up only on the first getConfig after the field was last null. Later
        // calls keep the same Person object.
        if (m_pCurrentUser == null)
        {
            m_pCurrentUser = new Person();
            m_pCurrentUser.retrieveBy_m_sLogin(m_sSV_UserName.m_sValue);
        }

        //Current User
        m_sSV_UserID.m_sValue = String.valueOf(m_pCurrentUser.m_nID);
        // The user ID row is rewritten on every getConfig with the m_nID of the current Person
        // object as text.
        m_sSV_UserID.store();

        //current report
        if ((m_cAktiveMeldung == null) && (m_sSV_ActiveReport.m_sValue != null) && (m_sSV_ActiveReport.m_sValue.length() > 0))
        {
            // Loaded only if no report object is held yet and the stored report ID is not empty.
            m_cAktiveMeldung = new FacilityReport();
            m_cAktiveMeldung.retrieveBy_m_nID(m_sSV_ActiveReport.m_sValue);
        }

        // The LastSync_* rows from here on are created without a default value.
        if (sv_Exists("m_sLastSync_DataValue"))
        {
            m_sSV_LastSync_DataValue = retrieve_SV_ByName("m_sLastSync_DataValue");
        }
        else
        {
            m_sSV_LastSync_DataValue = new SessionValues();
            m_sSV_LastSync_DataValue.m_nID = getNextID();
            m_sSV_LastSync_DataValue.m_sName = "m_sLastSync_DataValue";
            m_sSV_LastSync_DataValue.store();
        }

        if (sv_Exists("m_sLastSync_FacilityReport"))
        {
            m_sSV_LastSync_FacilityReport = retrieve_SV_ByName("m_sLastSync_FacilityReport");
        }
        else
        {
            m_sSV_LastSync_FacilityReport = new SessionValues();
            m_sSV_LastSync_FacilityReport.m_nID = getNextID();
            m_sSV_LastSync_FacilityReport.m_sName = "m_sLastSync_FacilityReport";
            m_sSV_LastSync_FacilityReport.store();
        }

        if (sv_Exists("m_sLastSync_Part"))
        {
            m_sSV_LastSync_Part = retrieve_SV_ByName("m_sLastSync_Part");
        }
        else
        {
            m_sSV_LastSync_Part = new SessionValues();
            m_sSV_LastSync_Part.m_nID = getNextID();
            m_sSV_LastSync_Part.m_sName = "m_sLastSync_Part";
            m_sSV_LastSync_Part.store();
        }

        if (sv_Exists("m_sLastSync_PartToFacilityReport"))
        {
            m_sSV_LastSync_PartToFacilityReport = retrieve_SV_ByName("m_sLastSync_PartToFacilityReport");
        }
        else
        {
            m_sSV_LastSync_PartToFacilityReport = new SessionValues();
            m_sSV_LastSync_PartToFacilityReport.m_nID = getNextID();
            m_sSV_LastSync_PartToFacilityReport.m_sName = "m_sLastSync_PartToFacilityReport";
            m_sSV_LastSync_PartToFacilityReport.store();
        }

        if (sv_Exists("m_sLastSync_Permissions"))
        {
            m_sSV_LastSync_Permissions = retrieve_SV_ByName("m_sLastSync_Permissions");
        }
        else
        {
            m_sSV_LastSync_Permissions = new SessionValues();
            m_sSV_LastSync_Permissions.m_nID = getNextID();
            m_sSV_LastSync_Permissions.m_sName = "m_sLastSync_Permissions";
            m_sSV_LastSync_Permissions.store();
        }

        if (sv_Exists("m_sLastSync_Person"))
        {
            m_sSV_LastSync_Person = retrieve_SV_ByName("m_sLastSync_Person");
        }
        else
        {
            m_sSV_LastSync_Person = new SessionValues();
            m_sSV_LastSync_Person.m_nID = getNextID();
            m_sSV_LastSync_Person.m_sName = "m_sLastSync_Person";
            m_sSV_LastSync_Person.store();
        }

        if (sv_Exists("m_sLastSync_ResourceTime"))
        {
            m_sSV_LastSync_ResourceTime = retrieve_SV_ByName("m_sLastSync_ResourceTime");
        }
        else
        {
            m_sSV_LastSync_ResourceTime = new SessionValues();
            m_sSV_LastSync_ResourceTime.m_nID = getNextID();
            m_sSV_LastSync_ResourceTime.m_sName = "m_sLastSync_ResourceTime";
            m_sSV_LastSync_ResourceTime.store();
        }

        if (sv_Exists("m_sLastSync_RFIDTag"))
        {
            m_sSV_LastSync_RFIDTag = retrieve_SV_ByName("m_sLastSync_RFIDTag");
        }
        else
        {
            m_sSV_LastSync_RFIDTag = new SessionValues();
            m_sSV_LastSync_RFIDTag.m_nID = getNextID();
            m_sSV_LastSync_RFIDTag.m_sName = "m_sLastSync_RFIDTag";
            m_sSV_LastSync_RFIDTag.store();
        }

        if (sv_Exists("m_sLastSync_Stock"))
        {
            m_sSV_LastSync_Stock = retrieve_SV_ByName("m_sLastSync_Stock");
        }
        else
        {
            m_sSV_LastSync_Stock = new SessionValues();
            m_sSV_LastSync_Stock.m_nID = getNextID();
            m_sSV_LastSync_Stock.m_sName = "m_sLastSync_Stock";
            m_sSV_LastSync_Stock.store();
        }

        if (sv_Exists("m_sLastSync_StockToPart"))
        {
            m_sSV_LastSync_StockToPart = retrieve_SV_ByName("m_sLastSync_StockToPart");
        }
        else
        {
            m_sSV_LastSync_StockToPart = new SessionValues();
            m_sSV_LastSync_StockToPart.m_nID = getNextID();
            m_sSV_LastSync_StockToPart.m_sName = "m_sLastSync_StockToPart";
            m_sSV_LastSync_StockToPart.store();
        }

        if (sv_Exists("m_sLastSync_StockAccountRecord"))
        {
            m_sSV_LastSync_StockAccountRecord = retrieve_SV_ByName("m_sLastSync_StockAccountRecord");
        }
        else
        {
            m_sSV_LastSync_StockAccountRecord = new SessionValues();
            m_sSV_LastSync_StockAccountRecord.m_nID = getNextID();
            m_sSV_LastSync_StockAccountRecord.m_sName = "m_sLastSync_StockAccountRecord";
            m_sSV_LastSync_StockAccountRecord.store();
        }

        if (sv_Exists("m_sLastSync_TechnicalEquipment"))
        {
            m_sSV_LastSync_TechnicalEquipment = retrieve_SV_ByName("m_sLastSync_TechnicalEquipment");
        }
        else
        {
            m_sSV_LastSync_TechnicalEquipment = new SessionValues();
            m_sSV_LastSync_TechnicalEquipment.m_nID = getNextID();
            m_sSV_LastSync_TechnicalEquipment.m_sName = "m_sLastSync_TechnicalEquipment";
            m_sSV_LastSync_TechnicalEquipment.store();
        }

        if (sv_Exists("m_sMaxPictureSize"))
        {
            m_sSV_MaxPictureSize = retrieve_SV_ByName("m_sMaxPictureSize");
        }
        else
        {
            m_sSV_MaxPictureSize = new SessionValues();
            m_sSV_MaxPictureSize.m_nID = getNextID();
            m_sSV_MaxPictureSize.m_sName = "m_sMaxPictureSize";
            // Picture size defaults to "5". When the key is missing, setSettingsFromHashMap also
            // falls back to "5".
            m_sSV_MaxPictureSize.m_sValue = "5";
            m_sSV_MaxPictureSize.store();
        }

        if (sv_Exists("m_sMaxPictures"))
        {
            m_sSV_MaxPictures = retrieve_SV_ByName("m_sMaxPictures");
        }
        else
        {
            m_sSV_MaxPictures = new SessionValues();
            m_sSV_MaxPictures.m_nID = getNextID();
            m_sSV_MaxPictures.m_sName = "m_sMaxPictures";
            // Defaults to "25". setSettingsFromHashMap also falls back to "25" when the key is
            // missing.
            m_sSV_MaxPictures.m_sValue = "25";
            m_sSV_MaxPictures.store();
        }

        if (sv_Exists("m_sMaxReports"))
        {
            m_sSV_MaxReports = retrieve_SV_ByName("m_sMaxReports");
        }
        else
        {
            m_sSV_MaxReports = new SessionValues();
            m_sSV_MaxReports.m_nID = getNextID();
            m_sSV_MaxReports.m_sName = "m_sMaxReports";
            // Defaults to "25" here, but setSettingsFromHashMap falls back to "0" when
            // CAJMOB.MAX.REPORTS is missing.
            m_sSV_MaxReports.m_sValue = "25";
            m_sSV_MaxReports.store();
        }

        if (sv_Exists("m_sFTPUser"))
        {
            m_sSV_FTPUser = retrieve_SV_ByName("m_sFTPUser");
        }
        else
        {
            m_sSV_FTPUser = new SessionValues();
            m_sSV_FTPUser.m_nID = getNextID();
            m_sSV_FTPUser.m_sName = "m_sFTPUser";
            m_sSV_FTPUser.m_sValue = "";
            m_sSV_FTPUser.store();
        }

        if (sv_Exists("m_sFTPPassword"))
        {
            m_sSV_FTPPassword = retrieve_SV_ByName("m_sFTPPassword");
        }
        else
        {
            m_sSV_FTPPassword = new SessionValues();
            m_sSV_FTPPassword.m_nID = getNextID();
            m_sSV_FTPPassword.m_sName = "m_sFTPPassword";
            m_sSV_FTPPassword.m_sValue = "";
            m_sSV_FTPPassword.store();
        }

        if (sv_Exists("m_sFTPPort"))
        {
            m_sSV_FTPPort = retrieve_SV_ByName("m_sFTPPort");
        }
        else
        {
            m_sSV_FTPPort = new SessionValues();
            m_sSV_FTPPort.m_nID = getNextID();
            m_sSV_FTPPort.m_sName = "m_sFTPPort";
            m_sSV_FTPPort.m_sValue = "";
            m_sSV_FTPPort.store();
        }

        if (sv_Exists("m_sFTPActive"))
        {
            m_sSV_FTPActive = retrieve_SV_ByName("m_sFTPActive");
        }
        else
        {
            m_sSV_FTPActive = new SessionValues();
            m_sSV_FTPActive.m_nID = getNextID();
            m_sSV_FTPActive.m_sName = "m_sFTPActive";
            m_sSV_FTPActive.m_sValue = "";
            // Defaults to "" here, but setSettingsFromHashMap stores "false" when
            // CAJMOB.FTP.ACTIVE is missing.
            m_sSV_FTPActive.store();
        }

        if (sv_Exists("m_sArchivePictures"))
        {
            m_sSV_ArchivePictures = retrieve_SV_ByName("m_sArchivePictures");
        }
        else
        {
            m_sSV_ArchivePictures = new SessionValues();
            m_sSV_ArchivePictures.m_nID = getNextID();
            m_sSV_ArchivePictures.m_sName = "m_sArchivePictures";
            m_sSV_ArchivePictures.m_sValue = "";
            m_sSV_ArchivePictures.store();
        }

        if (sv_Exists("m_sFinishEmptyReports"))
        {
            m_sSV_FinishEmptyReports = retrieve_SV_ByName("m_sFinishEmptyReports");
        }
        else
        {
            m_sSV_FinishEmptyReports = new SessionValues();
            m_sSV_FinishEmptyReports.m_nID = getNextID();
            m_sSV_FinishEmptyReports.m_sName = "m_sFinishEmptyReports";
            m_sSV_FinishEmptyReports.m_sValue = "";
            // Defaults to "" here, but setSettingsFromHashMap stores "true" when
            // CAJMOB.FACILITYREPORT.FINISHEMPTY is missing.
            m_sSV_FinishEmptyReports.store();
        }

        if (sv_Exists("m_sShowZeroQuantInHauptlager"))
        {
            m_sSV_ShowZeroQuantInHauptlager = retrieve_SV_ByName("m_sShowZeroQuantInHauptlager");
        }
        else
        {
            m_sSV_ShowZeroQuantInHauptlager = new SessionValues();
            m_sSV_ShowZeroQuantInHauptlager.m_nID = getNextID();
            m_sSV_ShowZeroQuantInHauptlager.m_sName = "m_sShowZeroQuantInHauptlager";
            // Both show-zero-quantity flags default to "0". setSettingsFromHashMap never changes
            // these two rows.
            m_sSV_ShowZeroQuantInHauptlager.m_sValue = "0";
            m_sSV_ShowZeroQuantInHauptlager.store();
        }

        if (sv_Exists("m_sShowZeroQuantInHandlager"))
        {
            m_sSV_ShowZeroQuantInHandlager = retrieve_SV_ByName("m_sShowZeroQuantInHandlager");
        }
        else
        {
            m_sSV_ShowZeroQuantInHandlager = new SessionValues();
            m_sSV_ShowZeroQuantInHandlager.m_nID = getNextID();
            m_sSV_ShowZeroQuantInHandlager.m_sName = "m_sShowZeroQuantInHandlager";
            m_sSV_ShowZeroQuantInHandlager.m_sValue = "0";
            m_sSV_ShowZeroQuantInHandlager.store();
        }

        if (sv_Exists("m_sDiffSync"))
        {
            m_sSV_DiffSync = retrieve_SV_ByName("m_sDiffSync");
        }
        else
        {
            m_sSV_DiffSync = new SessionValues();
            m_sSV_DiffSync.m_nID = getNextID();
            m_sSV_DiffSync.m_sName = "m_sDiffSync";
            // Fast-difference sync defaults to "false". Here and in setSettingsFromHashMap's
            // fallback it is stored as text, not as a boolean.
            m_sSV_DiffSync.m_sValue = "false";
            m_sSV_DiffSync.store();
        }

        if (sv_Exists("m_sScanCorrect"))
        {
            m_sSV_ScanCorrect = retrieve_SV_ByName("m_sScanCorrect");
        }
        else
        {
            m_sSV_ScanCorrect = new SessionValues();
            m_sSV_ScanCorrect.m_nID = getNextID();
            m_sSV_ScanCorrect.m_sName = "m_sScanCorrect";
            m_sSV_ScanCorrect.m_sValue = "false";
            m_sSV_ScanCorrect.store();
        }

        if (sv_Exists("m_sBarcodeAppScanInStocks"))
        {
            m_sSV_BarcodeAppScanInStocks = retrieve_SV_ByName("m_sBarcodeAppScanInStocks");
        }
        else
        {
            m_sSV_BarcodeAppScanInStocks = new SessionValues();
            m_sSV_BarcodeAppScanInStocks.m_nID = getNextID();
            m_sSV_BarcodeAppScanInStocks.m_sName = "m_sBarcodeAppScanInStocks";
            m_sSV_BarcodeAppScanInStocks.m_sValue = "false";
            m_sSV_BarcodeAppScanInStocks.store();
        }

        if (sv_Exists("m_sHauptLagerWlan"))
        {
            // The field is m_sSV_HauptlagerWlan, but the stored row name uses a capital L:
            // "m_sHauptLagerWlan".
            m_sSV_HauptlagerWlan = retrieve_SV_ByName("m_sHauptLagerWlan");
        }
        else
        {
            m_sSV_HauptlagerWlan = new SessionValues();
            m_sSV_HauptlagerWlan.m_nID = getNextID();
            m_sSV_HauptlagerWlan.m_sName = "m_sHauptLagerWlan";
            m_sSV_HauptlagerWlan.m_sValue = "";
            m_sSV_HauptlagerWlan.store();
        }

        if (sv_Exists("m_sMaxAmount_OnBoard"))
        {
            m_sSV_MaxAmount_OnBoard = retrieve_SV_ByName("m_sMaxAmount_OnBoard");
        }
        else
        {
            m_sSV_MaxAmount_OnBoard = new SessionValues();
            m_sSV_MaxAmount_OnBoard.m_nID = getNextID();
            m_sSV_MaxAmount_OnBoard.m_sName = "m_sMaxAmount_OnBoard";
            m_sSV_MaxAmount_OnBoard.m_sValue = "";
            m_sSV_MaxAmount_OnBoard.store();
        }

        if (sv_Exists("m_sStorageWorker"))
        {
            m_sSV_StorageWorker = retrieve_SV_ByName("m_sStorageWorker");
        }
        else
        {
            m_sSV_StorageWorker = new SessionValues();
            m_sSV_StorageWorker.m_nID = getNextID();
            m_sSV_StorageWorker.m_sName = "m_sStorageWorker";
            // Defaults to "" here. setSettingsFromHashMap's fallback is "false"; isStorageWorker
            // returns false for both.
            m_sSV_StorageWorker.m_sValue = "";
            m_sSV_StorageWorker.store();
        }

    }

    /**
     * Setzt die übergebenen Session-Values und speichert sie
     */
    public void setConfig(HashMap<String,String> configParams)
    {
        // An empty map changes nothing. Each key is the exact row name, for example "m_sPort".
        if (configParams.size() > 0)
        {
            Set<String> keys = configParams.keySet();
            for(String key: keys)
            {
                // A new SessionValues object is loaded for each key. The m_sSV_* fields of this
                // class are separate objects and keep their old values until getConfig reloads
                // them from the database.
                SessionValues sv = retrieve_SV_ByName(key);
                sv.retrieveBy_m_sName(key);
                sv.m_sValue = configParams.get(key);
                sv.store();
            }
        }
    }

    /**
     * Nutzereingaben auf Gültigkeit überprüfen
     */
    public boolean checkVariables()
    {
        // All five values must be non-null and not equal to "". A value made only of spaces
        // passes; for example, a port of " " counts as set.
        return (m_sSV_ServerName.m_sValue != null && !m_sSV_ServerName.m_sValue.equals(""))
                && (m_sSV_Port.m_sValue != null && !m_sSV_Port.m_sValue.equals(""))
                && (m_sSV_DeviceName.m_sValue != null && !m_sSV_DeviceName.m_sValue.equals(""))
                && (m_sSV_UserName.m_sValue != null && !m_sSV_UserName.m_sValue.equals(""))
                && (m_sSV_Password.m_sValue != null && !m_sSV_Password.m_sValue.equals(""));
    }

    /**
     * Überprüfe, ob die SessionValues gesetzt sind
     */
    public boolean sv_Exists(String sName)
    {
        // Counts the matching rows, so duplicate names also give true. If the query fails, for
        // example because the table is missing, the exception is logged, the counter stays 0 and
        // the result is false.
        int counter = 0;

        try
        {
            // The name is bound as a ? parameter. Only the table name is joined into the SQL text.
            String DBQuery =  "SELECT * FROM " + SessionValues.TableName + " WHERE m_sName = ?";

            Cursor c = db.getReadableDatabase().rawQuery(DBQuery, new String[] { String.valueOf(sName) });

            while (c.moveToNext())
            {
                counter += 1;
            }

            c.close();
        }
        catch (Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }

        return (counter > 0);
    }

    /**
     * @return SessionValue
     */
    public SessionValues retrieve_SV_ByName(String sName)
    {
        // A null or empty name drops the WHERE clause, so every row is read.
        SessionValues sv = new SessionValues();

        String selectQuery =  "SELECT * FROM " + SessionValues.TableName;
        String[] selectArgs = null;

        if ((sName != null) && (sName.length() > 0))
        {
            selectQuery = selectQuery + " WHERE m_sName = ?";
            selectArgs = new String[] { sName };
        }


        try
        {
            Cursor c = db.getWritableDatabase().rawQuery(selectQuery, selectArgs);

            // Each row overwrites the previous values, so with several matches the last row read
            // wins. With no match the new SessionValues is returned unchanged. m_sName is always
            // taken from the argument, not from the database.
            while (c.moveToNext())
            {
                sv.m_nID     = c.getInt(c.getColumnIndex("m_nID"));
                sv.m_sName   = sName;
                sv.m_sValue  = c.getString(c.getColumnIndex("m_sValue"));
                sv.m_sGUID   = c.getString(c.getColumnIndex("m_sGUID"));
            }

            c.close();
        }
        catch (Exception e)
        {
            // On a query error the partly filled or empty object is still returned. The caller
            // gets no exception.
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }

        return sv;
    }

    /**
     * Speichere ein SessionValue
     */
    public void store_SV(SessionValues sv)
    {
        try
        {
            // Existence is checked by name, but the UPDATE targets the row by m_nID. The INSERT
            // writes the object's own m_nID and no m_sGUID.
            if (sv_Exists(sv.m_sName))
            {
                // m_nID is joined into the SQL as a number. Name and value are bound as
                // parameters. String.valueOf on a null value binds the text "null".
                String query = "UPDATE " + SessionValues.TableName + " SET m_sName = ?, m_sValue = ? WHERE m_nID = " + sv.m_nID;
                db.getWritableDatabase().execSQL(query, new Object[] { String.valueOf(sv.m_sName), String.valueOf(sv.m_sValue) });
            }
            else
            {
                String query = "INSERT INTO " + SessionValues.TableName + " (m_nID, m_sName, m_sValue) VALUES (" + sv.m_nID + ", ?, ?)";
                db.getWritableDatabase().execSQL(query, new Object[] { String.valueOf(sv.m_sName), String.valueOf(sv.m_sValue) });
            }
        }
        catch (Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }
    }

    /**
     * Ermittle die niedrigste ID aller Tabellen und speichere sie unter m_sName = 'm_sLastID'
     */
    public Integer checkLastID()
    {
        // The start value of -1 makes the result at most -1. For example, tables whose lowest
        // negative IDs are -5 and -12 give -12. If no table holds a negative ID, tmpID stays -1.
        Integer tmpID = -1;

        // Every table returned by BrarolorDB.getAllTables is scanned. A table whose query fails is
        // logged and skipped, and the scan goes on.
        for(String TableName: BrarolorDB.getAllTables().keySet())
        {
            try
            {
                // min() over no rows yields SQL NULL. tmpID changes only when the value read is
                // below the current minimum.
                String Statement = "SELECT min(m_nID) FROM " + TableName + " WHERE m_nID < 0";

                Cursor c = db.getReadableDatabase().rawQuery(Statement, null);

                if (c.moveToFirst())
                {
                    Integer tmp = c.getInt(0);
                    if (tmp < tmpID) tmpID = tmp;
                }

                c.close();
            }
            catch (Exception e)
            {
                de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
            }
        }

        db.close();

        // If m_sLastID exists, its value becomes the minimum itself. If not, a new row is created
        // with m_nID equal to the minimum and the value one lower; for a minimum of -12 that is a
        // row with ID -12 and value "-13".
        if (sv_Exists("m_sLastID"))
        {
            SessionValues sv = new SessionValues();
            sv = retrieve_SV_ByName("m_sLastID");
            sv.m_sValue = tmpID.toString();
            sv.store();
        }
        else
        {
            SessionValues sv = new SessionValues();
            sv.m_nID = tmpID;
            sv.m_sValue = String.valueOf(tmpID-1);
            sv.m_sName = "m_sLastID";
            sv.store();
        }

        return tmpID;
    }

    /**
     * Liefere die nächste zu verwendende ID zurück
     */
    public int getNextID()
    {
        // Hands out strictly decreasing negative IDs and stores each one as the new m_sLastID
        // value. For example, a stored "-13" returns -14 and leaves "-14" behind.
        int ID;

        if (sv_Exists("m_sLastID"))
        {
            SessionValues sv = new SessionValues();
            sv = retrieve_SV_ByName("m_sLastID");
            // An empty or null value is rebuilt from checkLastID before the decrement. If
            // checkLastID returns -12, this call returns -13. Integer.valueOf throws on
            // non-numeric text.
            if ((sv.m_sValue == null) || sv.m_sValue.equals("")) ID = checkLastID(); else {ID = Integer.valueOf(sv.m_sValue);}
            ID--;
            sv.m_sValue = ""+ID;
            sv.store();
        }
        else
        {
            // checkLastID creates the m_sLastID row, so the recursive call takes the first branch
            // and its result replaces this ID. A minimum of -12 stores "-13", and the call returns
            // -14.
            ID = checkLastID();
            ID = getNextID();
        }

        return ID;
    }

    /**
     * Fange die IMEI von diesem Gerät
     */
    public String getIMEI()
    {
        // Needs m_cTelephonyManager from start. A null device ID is returned as "". Exceptions
        // from getDeviceId are not caught here.
        String imei = m_cTelephonyManager.getDeviceId();
        if (imei == null) { imei = ""; }

        return imei;
    }

    /**
     * Hole Seriennummer
     */
    public String getSimSerialNumber()
    {
        // A null SIM serial is returned as "". Unlike getNetworkProvider, this method has no try
        // block.
        String sim = m_cTelephonyManager.getSimSerialNumber();
        if (sim == null) {sim = "";}

        return sim;
    }

    /**
     * Suche den Providernamen
     */
    public String getNetworkProvider()
    {
        // If the lookup throws, only the exception message is logged and "" is returned.
        String networkProvider = "";

        try
        {
            networkProvider = m_cTelephonyManager.getNetworkOperatorName();
        }
        catch(Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e.getMessage());
        }

        return networkProvider;
    }

    /**
     * Suche alle Interfaces von diesem Gerät (eth0, wlan0 etc.)
     */
    public HashMap<String,String> getLocalIPAdressesAndInterface()
    {
        // Maps each interface's display name to one address as text.
        HashMap<String,String> Data = new HashMap<String, String>();

        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumipAddr = intf.getInetAddresses(); enumipAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumipAddr.nextElement();
                    // Loopback addresses are skipped, and only the first other address of an
                    // interface is kept. An interface that has both an IPv6 and an IPv4 address
                    // keeps whichever comes first in the enumeration.
                    if (!inetAddress.isLoopbackAddress() && !Data.containsKey(intf.getDisplayName()))
                    {
                        Data.put(intf.getDisplayName(), inetAddress.getHostAddress());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // On an exception the entries collected so far are still returned.
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(ex.getMessage());
        }

        return Data;
    }

    /**
     * Setzt Werte in die GlobalSettings
     */
    public void setSettingsFromHashMap(HashMap<String,String> Data)
    {
        //Setze alles aus dem Syncverfahren
        if (Data.containsKey("CAJMOB.LOG.LIMIT"))
        {
            // The new limit is parsed only when it differs from the current one. Text that cannot
            // be parsed sets 10. For example, "25" against 10 gives 25, and "abc" gives 10. The
            // preference is written in both branches, so the key exists afterwards.
            String tmp = Data.get("CAJMOB.LOG.LIMIT");

            if (!String.valueOf(m_nMaxLogLimit).equals(tmp))
            {
                try {m_nMaxLogLimit = Integer.parseInt(tmp);}catch (Exception e) {m_nMaxLogLimit = 10;}

                setSharedPreferences(GlobalSettings.PREFERENCES_LOGLIMIT, String.valueOf(m_nMaxLogLimit));
            }
            else
            {
                setSharedPreferences(GlobalSettings.PREFERENCES_LOGLIMIT, String.valueOf(m_nMaxLogLimit));
            }
        }

        if (Data.containsKey("CAJMOB.LOG.FILES"))
        {
            // Same handling as the log limit: unparseable text sets 10, and PREFERENCES_LOGFILES
            // is written either way.
            String tmp = Data.get("CAJMOB.LOG.FILES");

            if (!String.valueOf(m_nMaxLogFiles).equals(tmp))
            {
                try {m_nMaxLogFiles = Integer.parseInt(tmp);}catch (Exception e) {m_nMaxLogFiles = 10;}
                setSharedPreferences(GlobalSettings.PREFERENCES_LOGFILES, String.valueOf(m_nMaxLogFiles));
            }
            else
            {
                setSharedPreferences(GlobalSettings.PREFERENCES_LOGFILES, String.valueOf(m_nMaxLogFiles));
            }
        }

        if (Data.containsKey("CAJMOB.SQL.COMMAND"))
        {
            String command = Data.get("CAJMOB.SQL.COMMAND");
            CajBase.executeSQL(command);
        }

        //IP Adresse
        if (Data.containsKey("ANDROID.WEBSRV.IP"))
        {
            // The server name is stored only when it changed. A missing key keeps the old value.
            // m_sSV_URI is not rebuilt here; the next getConfig does that.
            if (!m_sSV_ServerName.m_sValue.equals(Data.get("ANDROID.WEBSRV.IP")))
            {
                m_sSV_ServerName.m_sValue = Data.get("ANDROID.WEBSRV.IP");
                m_sSV_ServerName.store();
            }
        }

        //Port
        if (Data.containsKey("ANDROID.WEBSRV.PORT"))
        {
            if (!m_sSV_Port.m_sValue.equals(Data.get("ANDROID.WEBSRV.PORT")))
            {
                m_sSV_Port.m_sValue = Data.get("ANDROID.WEBSRV.PORT");
                m_sSV_Port.store();
            }
        }

        //Permissions
        if (Data.containsKey("CAJMOB.PERMISSIONS.IGNORE"))
        {
            // From here on, most settings follow one pattern: a present key with a different value
            // is set and stored, and a missing key resets the row to a fixed fallback and stores
            // it. equals is called on the current m_sValue, so the current value has to be
            // non-null.
            if (!m_sSV_PermissionsIgnore.m_sValue.equals(Data.get("CAJMOB.PERMISSIONS.IGNORE")))
            {
                m_sSV_PermissionsIgnore.m_sValue = Data.get("CAJMOB.PERMISSIONS.IGNORE");
                m_sSV_PermissionsIgnore.store();
            }
        }
        else
        {
            m_sSV_PermissionsIgnore.m_sValue = "";
            m_sSV_PermissionsIgnore.store();
        }

        //Kundenspezifische Einstellungen
        if (Data.containsKey("CAJMOB.CUSTOMIZE"))
        {
            if (!m_sSV_Customize.m_sValue.equals(Data.get("CAJMOB.CUSTOMIZE")))
            {
                m_sSV_Customize.m_sValue = Data.get("CAJMOB.CUSTOMIZE");
                m_sSV_Customize.store();
            }
        }
        else
        {
            m_sSV_Customize.m_sValue = "";
            m_sSV_Customize.store();
        }

        //Sync-Zeiten
        if (Data.containsKey("CAJMOB.SYNC.TIME"))
        {
            if (!m_sSV_SynchSleepTime.m_sValue.equals(Data.get("CAJMOB.SYNC.TIME")))
            {
                m_sSV_SynchSleepTime.m_sValue = Data.get("CAJMOB.SYNC.TIME");
                m_sSV_SynchSleepTime.store();
            }
        }
        else
        {
            m_sSV_SynchSleepTime.m_sValue = "";
            m_sSV_SynchSleepTime.store();
        }

        if (Data.containsKey("CAJMOB.GPS.TIME"))
        {
            if (!m_sSV_GPSSleepTime.m_sValue.equals(Data.get("CAJMOB.GPS.TIME")))
            {
                m_sSV_GPSSleepTime.m_sValue = Data.get("CAJMOB.GPS.TIME");
                m_sSV_GPSSleepTime.store();
            }
        }
        else
        {
            m_sSV_GPSSleepTime.m_sValue = "";
            m_sSV_GPSSleepTime.store();
        }

        if (Data.containsKey("CAJMOB.FULLSYNC.TIME"))
        {
            if (!m_sSV_FullSyncTime.m_sValue.equals(Data.get("CAJMOB.FULLSYNC.TIME")))
            {
                m_sSV_FullSyncTime.m_sValue = Data.get("CAJMOB.FULLSYNC.TIME");
                m_sSV_FullSyncTime.store();
            }
        }
        else
        {
            m_sSV_FullSyncTime.m_sValue = "";
            m_sSV_FullSyncTime.store();
        }

        //Aktionen
        if (Data.containsKey("CAJMOB.VALUES.ACTIONS"))
        {
            if (!m_sSV_ActionsKey.m_sValue.equals(Data.get("CAJMOB.VALUES.ACTIONS")))
            {
                m_sSV_ActionsKey.m_sValue = Data.get("CAJMOB.VALUES.ACTIONS");
                m_sSV_ActionsKey.store();
            }
        }
        else
        {
            // Unlike most keys, a missing actions key falls back to the fixed text
            // "HVAKTION.KATEGORIE", not to "".
            m_sSV_ActionsKey.m_sValue = "HVAKTION.KATEGORIE";
            m_sSV_ActionsKey.store();
        }

        //Etc
        if (Data.containsKey("CAJMOB.VALUES.ETC"))
        {
            if (!m_sSV_EtcKey.m_sValue.equals(Data.get("CAJMOB.VALUES.ETC")))
            {
                m_sSV_EtcKey.m_sValue = Data.get("CAJMOB.VALUES.ETC");
                m_sSV_EtcKey.store();
            }
        }
        else
        {
            m_sSV_EtcKey.m_sValue = "";
            m_sSV_EtcKey.store();
        }

        //Equipment-Zeiten
        if (Data.containsKey("CAJMOB.VALUES.EQUIPMENTTIMES"))
        {
            if (!m_sSV_EquipmentTimesKey.m_sValue.equals(Data.get("CAJMOB.VALUES.EQUIPMENTTIMES")))
            {
                m_sSV_EquipmentTimesKey.m_sValue = Data.get("CAJMOB.VALUES.EQUIPMENTTIMES");
                m_sSV_EquipmentTimesKey.store();
            }
        }
        else
        {
            m_sSV_EquipmentTimesKey.m_sValue = "";
            m_sSV_EquipmentTimesKey.store();
        }

        //Wareneingang manuell Type
        if (Data.containsKey("CAJMOB.VALUES.MANUALWETYPE"))
        {
            if (!m_sSV_ManualWEType.m_sValue.equals(Data.get("CAJMOB.VALUES.MANUALWETYPE")))
            {
                m_sSV_ManualWEType.m_sValue = Data.get("CAJMOB.VALUES.MANUALWETYPE");
                m_sSV_ManualWEType.store();
            }
        }
        else
        {
            m_sSV_ManualWEType.m_sValue = "";
            m_sSV_ManualWEType.store();
        }

        //Resourcetimes
        if (Data.containsKey("CAJMOB.VALUES.RESOURCETIME"))
        {
            if (!m_sSV_ResourceTimeKey.m_sValue.equals(Data.get("CAJMOB.VALUES.RESOURCETIME")))
            {
                m_sSV_ResourceTimeKey.m_sValue = Data.get("CAJMOB.VALUES.RESOURCETIME");
                m_sSV_ResourceTimeKey.store();
            }
        }
        else
        {
            m_sSV_ResourceTimeKey.m_sValue = "";
            m_sSV_ResourceTimeKey.store();
        }

        if (Data.containsKey("CAJMOB.DLG.RESOURCETIME"))
        {
            if (!m_sSV_ResourceDLGActive.m_sValue.equals(Data.get("CAJMOB.DLG.RESOURCETIME")))
            {
                m_sSV_ResourceDLGActive.m_sValue = Data.get("CAJMOB.DLG.RESOURCETIME");
                m_sSV_ResourceDLGActive.store();
            }
        }
        else
        {
            // The fallback is the upper-case text "FALSE". Readers that compare case-sensitively
            // see "FALSE" and "false" as different.
            m_sSV_ResourceDLGActive.m_sValue = "FALSE";
            m_sSV_ResourceDLGActive.store();
        }

        //Templates
        if (Data.containsKey("CAJMOB.VALUES.TEMPLATES"))
        {
            if (!m_sSV_TemplateKey.m_sValue.equals(Data.get("CAJMOB.VALUES.TEMPLATES")))
            {
                m_sSV_TemplateKey.m_sValue = Data.get("CAJMOB.VALUES.TEMPLATES");
                m_sSV_TemplateKey.store();
            }
        }
        else
        {
            m_sSV_TemplateKey.m_sValue = "";
            m_sSV_TemplateKey.store();
        }

        //Arbeitstyp
        if (Data.containsKey("CAJMOB.VALUES.ACTTYPE"))
        {
            if (!m_sSV_ActTypeKey.m_sValue.equals(Data.get("CAJMOB.VALUES.ACTTYPE")))
            {
                m_sSV_ActTypeKey.m_sValue = Data.get("CAJMOB.VALUES.ACTTYPE");
                m_sSV_ActTypeKey.store();
            }
        }
        else
        {
            m_sSV_ActTypeKey.m_sValue = "";
            m_sSV_ActTypeKey.store();
        }

        //MobilePartTypes
        if (Data.containsKey("CAJMOB.VALUES.MOBPARTTYPE"))
        {
            if (!m_sSV_MobilePartTypeKey.m_sValue.equals(Data.get("CAJMOB.VALUES.MOBPARTTYPE")))
            {
                m_sSV_MobilePartTypeKey.m_sValue = Data.get("CAJMOB.VALUES.MOBPARTTYPE");
                m_sSV_MobilePartTypeKey.store();
            }
        }
        else
        {
            m_sSV_MobilePartTypeKey.m_sValue = "";
            m_sSV_MobilePartTypeKey.store();
        }

        //MobilePartOwner
        if (Data.containsKey("CAJMOB.VALUES.OWNER"))
        {
            if (!m_sSV_MobilePartOwnerKey.m_sValue.equals(Data.get("CAJMOB.VALUES.OWNER")))
            {
                m_sSV_MobilePartOwnerKey.m_sValue = Data.get("CAJMOB.VALUES.OWNER");
                m_sSV_MobilePartOwnerKey.store();
            }
        }
        else
        {
            m_sSV_MobilePartOwnerKey.m_sValue = "";
            m_sSV_MobilePartOwnerKey.store();
        }

        //BOILERPLATE
        if (Data.containsKey("CAJMOB.VALUES.BOILERPLATE_REPORT"))
        {
            if (!m_sSV_BoilerPlate_ReportKey.m_sValue.equals(Data.get("CAJMOB.VALUES.BOILERPLATE_REPORT")))
            {
                m_sSV_BoilerPlate_ReportKey.m_sValue = Data.get("CAJMOB.VALUES.BOILERPLATE_REPORT");
                m_sSV_BoilerPlate_ReportKey.store();
            }
        }
        else
        {
            m_sSV_BoilerPlate_ReportKey.m_sValue = "";
            m_sSV_BoilerPlate_ReportKey.store();
        }

        if (Data.containsKey("CAJMOB.VALUES.BOILERPLATE_SENDBACK"))
        {
            if (!m_sSV_BoilerPlate_SendBackKey.m_sValue.equals(Data.get("CAJMOB.VALUES.BOILERPLATE_SENDBACK")))
            {
                m_sSV_BoilerPlate_SendBackKey.m_sValue = Data.get("CAJMOB.VALUES.BOILERPLATE_SENDBACK");
                m_sSV_BoilerPlate_SendBackKey.store();
            }
        }
        else
        {
            m_sSV_BoilerPlate_SendBackKey.m_sValue = "";
            m_sSV_BoilerPlate_SendBackKey.store();
        }

        if (Data.containsKey("CAJMOB.VALUES.BOILERPLATE_ACTION"))
        {
            if (!m_sSV_BoilerPlate_ActionKey.m_sValue.equals(Data.get("CAJMOB.VALUES.BOILERPLATE_ACTION")))
            {
                m_sSV_BoilerPlate_ActionKey.m_sValue = Data.get("CAJMOB.VALUES.BOILERPLATE_ACTION");
                m_sSV_BoilerPlate_ActionKey.store();
            }
        }
        else
        {
            m_sSV_BoilerPlate_ActionKey.m_sValue = "";
            m_sSV_BoilerPlate_ActionKey.store();
        }

        if (Data.containsKey("CAJMOB.VALUES.BOILERPLATE_NEXTACTION"))
        {
            if (!m_sSV_BoilerPlate_NextActionKey.m_sValue.equals(Data.get("CAJMOB.VALUES.BOILERPLATE_NEXTACTION")))
            {
                m_sSV_BoilerPlate_NextActionKey.m_sValue = Data.get("CAJMOB.VALUES.BOILERPLATE_NEXTACTION");
                m_sSV_BoilerPlate_NextActionKey.store();
            }
        }
        else
        {
            m_sSV_BoilerPlate_NextActionKey.m_sValue = "";
            m_sSV_BoilerPlate_NextActionKey.store();
        }

        //GPS
        if (Data.containsKey("CAJMOB.GPSLOG.TIME"))
        {
            if (!m_sSV_GPSLogTime.m_sValue.equals(Data.get("CAJMOB.GPSLOG.TIME")))
            {
                m_sSV_GPSLogTime.m_sValue = Data.get("CAJMOB.GPSLOG.TIME");
                m_sSV_GPSLogTime.store();
            }
        }
        else
        {
            m_sSV_GPSLogTime.m_sValue = "";
            m_sSV_GPSLogTime.store();
        }

        //BLUETOOTHTIMEOUT
        if (Data.containsKey("CAJMOB.BLUETOOTH.TIMEOUT"))
        {
            if (!m_sSV_BluetoothTimeout.m_sValue.equals(Data.get("CAJMOB.BLUETOOTH.TIMEOUT")))
            {
                m_sSV_BluetoothTimeout.m_sValue = Data.get("CAJMOB.BLUETOOTH.TIMEOUT");
                m_sSV_BluetoothTimeout.store();
            }
        }
        else
        {
            m_sSV_BluetoothTimeout.m_sValue = "";
            m_sSV_BluetoothTimeout.store();
        }

        //LOGGING
        if (Data.containsKey("CAJMOB.LOGGING.SQL"))
        {
            // Unlike most keys, a missing CAJMOB.LOGGING.SQL leaves the value untouched. When the
            // key is present, the row is stored even if the value did not change.
            if (!m_sSV_SQLLogging.m_sValue.equals(Data.get("CAJMOB.LOGGING.SQL")))
            {
                m_sSV_SQLLogging.m_sValue = Data.get("CAJMOB.LOGGING.SQL");
                m_sSV_SQLLogging.store();
            }
            else
            {
                m_sSV_SQLLogging.store();
            }
        }

        //Maximale Picturesize
        if (Data.containsKey("CAJMOB.MAX.PICTURESIZE"))
        {
            if (!m_sSV_MaxPictureSize.m_sValue.equals(Data.get("CAJMOB.MAX.PICTURESIZE")))
            {
                m_sSV_MaxPictureSize.m_sValue = Data.get("CAJMOB.MAX.PICTURESIZE");
                m_sSV_MaxPictureSize.store();
            }
        }
        else
        {
            // The fallbacks for picture size ("5") and picture count ("25") repeat getConfig's
            // defaults.
            m_sSV_MaxPictureSize.m_sValue = "5";
            m_sSV_MaxPictureSize.store();
        }

        //Maximale Anzahl Bilder
        if (Data.containsKey("CAJMOB.MAX.PICTURES"))
        {
            if (!m_sSV_MaxPictures.m_sValue.equals(Data.get("CAJMOB.MAX.PICTURES")))
            {
                m_sSV_MaxPictures.m_sValue = Data.get("CAJMOB.MAX.PICTURES");
                m_sSV_MaxPictures.store();
            }
        }
        else
        {
            m_sSV_MaxPictures.m_sValue = "25";
            m_sSV_MaxPictures.store();
        }

        //Maximale Anzahl Meldungen
        if (Data.containsKey("CAJMOB.MAX.REPORTS"))
        {
            if (!m_sSV_MaxReports.m_sValue.equals(Data.get("CAJMOB.MAX.REPORTS")))
            {
                m_sSV_MaxReports.m_sValue = Data.get("CAJMOB.MAX.REPORTS");
                m_sSV_MaxReports.store();
            }
        }
        else
        {
            // The fallback "0" differs from getConfig's first-run default of "25".
            m_sSV_MaxReports.m_sValue = "0";
            m_sSV_MaxReports.store();
        }

        //Barcode
        if (Data.containsKey("CAJMOB.STOCKS.BC"))
        {
            if (!m_sSV_BarcodeAppScanInStocks.m_sValue.equals(Data.get("CAJMOB.STOCKS.BC")))
            {
                m_sSV_BarcodeAppScanInStocks.m_sValue = Data.get("CAJMOB.STOCKS.BC");
                m_sSV_BarcodeAppScanInStocks.store();
            }
        }
        else
        {
            m_sSV_BarcodeAppScanInStocks.m_sValue = "false";
            m_sSV_BarcodeAppScanInStocks.store();
        }

        //Fast-Sync
        if (Data.containsKey("CAJMOB.FAST.DIFF"))
        {
            if (!m_sSV_DiffSync.m_sValue.equals(Data.get("CAJMOB.FAST.DIFF")))
            {
                m_sSV_DiffSync.m_sValue = Data.get("CAJMOB.FAST.DIFF");
                m_sSV_DiffSync.store();
            }
        }
        else
        {
            m_sSV_DiffSync.m_sValue = "false";
            m_sSV_DiffSync.store();
        }

        //FTP
        if (Data.containsKey("CAJMOB.FTP.USER"))
        {
            if (!m_sSV_FTPUser.m_sValue.equals(Data.get("CAJMOB.FTP.USER")))
            {
                m_sSV_FTPUser.m_sValue = Data.get("CAJMOB.FTP.USER");
                m_sSV_FTPUser.store();
            }
        }
        else
        {
            m_sSV_FTPUser.m_sValue = "";
            m_sSV_FTPUser.store();
        }

        if (Data.containsKey("CAJMOB.FTP.PASSWORD"))
        {
            if (!m_sSV_FTPPassword.m_sValue.equals(Data.get("CAJMOB.FTP.PASSWORD")))
            {
                m_sSV_FTPPassword.m_sValue = Data.get("CAJMOB.FTP.PASSWORD");
                m_sSV_FTPPassword.store();
            }
        }
        else
        {
            m_sSV_FTPPassword.m_sValue = "";
            m_sSV_FTPPassword.store();
        }

        if (Data.containsKey("CAJMOB.FTP.PORT"))
        {
            if (!m_sSV_FTPPort.m_sValue.equals(Data.get("CAJMOB.FTP.PORT")))
            {
                m_sSV_FTPPort.m_sValue = Data.get("CAJMOB.FTP.PORT");
                m_sSV_FTPPort.store();
            }
        }
        else
        {
            m_sSV_FTPPort.m_sValue = "";
            m_sSV_FTPPort.store();
        }

        if (Data.containsKey("CAJMOB.FTP.ACTIVE"))
        {
            if (!m_sSV_FTPActive.m_sValue.equals(Data.get("CAJMOB.FTP.ACTIVE")))
            {
                m_sSV_FTPActive.m_sValue = Data.get("CAJMOB.FTP.ACTIVE");
                m_sSV_FTPActive.store();
            }
        }
        else
        {
            // The fallback "false" differs from getConfig's first-run default of "".
            m_sSV_FTPActive.m_sValue = "false";
            m_sSV_FTPActive.store();
        }

        //Device
        if (Data.containsKey("CAJMOB.CLIENT.GUID"))
        {
            // The device GUID is only replaced when the key is present. There is no fallback, so a
            // missing key keeps the stored GUID.
            if (!m_sSV_DeviceGUID.m_sValue.equals(Data.get("CAJMOB.CLIENT.GUID")))
            {
                m_sSV_DeviceGUID.m_sValue = Data.get("CAJMOB.CLIENT.GUID");
                m_sSV_DeviceGUID.store();
            }
        }

        //ArchivPicture
        if (Data.containsKey("CAJMOB.ARCHIVE.PICTURES"))
        {
            if (!m_sSV_ArchivePictures.m_sValue.equals(Data.get("CAJMOB.ARCHIVE.PICTURES")))
            {
                m_sSV_ArchivePictures.m_sValue = Data.get("CAJMOB.ARCHIVE.PICTURES");
                m_sSV_ArchivePictures.store();
            }
        }
        else
        {
            m_sSV_ArchivePictures.m_sValue = "false";
            m_sSV_ArchivePictures.store();
        }

        //FinishEmptyReports
        if (Data.containsKey("CAJMOB.FACILITYREPORT.FINISHEMPTY"))
        {
            if (!m_sSV_FinishEmptyReports.m_sValue.equals(Data.get("CAJMOB.FACILITYREPORT.FINISHEMPTY")))
            {
                m_sSV_FinishEmptyReports.m_sValue = Data.get("CAJMOB.FACILITYREPORT.FINISHEMPTY");
                m_sSV_FinishEmptyReports.store();
            }
        }
        else
        {
            // The fallback "true" differs from getConfig's first-run default of "".
            m_sSV_FinishEmptyReports.m_sValue = "true";
            m_sSV_FinishEmptyReports.store();
        }

        //Correct Scanning
        if (Data.containsKey("CAJMOB.SCANCORRECT"))
        {
            if (!m_sSV_ScanCorrect.m_sValue.equals(Data.get("CAJMOB.SCANCORRECT")))
            {
                m_sSV_ScanCorrect.m_sValue = Data.get("CAJMOB.SCANCORRECT");
                m_sSV_ScanCorrect.store();
            }
        }
        else
        {
            m_sSV_ScanCorrect.m_sValue = "false";
            m_sSV_ScanCorrect.store();
        }

        //HauptlagerWlan
        if (Data.containsKey("CAJMOB.HAUPTLAGER.WLAN"))
        {
            if (!m_sSV_HauptlagerWlan.m_sValue.equals(Data.get("CAJMOB.HAUPTLAGER.WLAN")))
            {
                m_sSV_HauptlagerWlan.m_sValue = Data.get("CAJMOB.HAUPTLAGER.WLAN");
                m_sSV_HauptlagerWlan.store();
            }
        }
        else
        {
            m_sSV_HauptlagerWlan.m_sValue = "";
            m_sSV_HauptlagerWlan.store();
        }

        //MaxAmountOnBoard
        if (Data.containsKey("CAJMOB.MAXAMOUNT.ONBOARD"))
        {
            if (!m_sSV_MaxAmount_OnBoard.m_sValue.equals(Data.get("CAJMOB.MAXAMOUNT.ONBOARD")))
            {
                m_sSV_MaxAmount_OnBoard.m_sValue = Data.get("CAJMOB.MAXAMOUNT.ONBOARD");
                m_sSV_MaxAmount_OnBoard.store();
            }
        }
        else
        {
            m_sSV_MaxAmount_OnBoard.m_sValue = "";
            m_sSV_MaxAmount_OnBoard.store();
        }

        //Storage Worker
        if (Data.containsKey("CAJMOB.STORAGEWORKER"))
        {
            if (!m_sSV_StorageWorker.m_sValue.equals(Data.get("CAJMOB.STORAGEWORKER")))
            {
                m_sSV_StorageWorker.m_sValue = Data.get("CAJMOB.STORAGEWORKER");
                m_sSV_StorageWorker.store();
            }
        }
        else
        {
            // The fallback is "false", which isStorageWorker reads as false.
            m_sSV_StorageWorker.m_sValue = "false";
            m_sSV_StorageWorker.store();
        }

    }

    /**
     * Differenz in Millisekunden zwischen aktueller Zeit und der eingestellten Zeit der FullSyncTime
     */
    public long getFullSyncTimeDifference()
    {
        // Returns 0 when the setting is "false" (any case, surrounding spaces ignored) or when
        // parsing fails.
        long difference = 0L;

        try
        {
            if (!instance.m_sSV_FullSyncTime.m_sValue.toLowerCase().trim().equals("false"))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // Both times are parsed with the pattern "HH:mm", so both fall on the same base
                // day in the default time zone. The difference is the gap in time of day, in
                // milliseconds.
                Date fullSyncTime = sdf.parse(instance.m_sSV_FullSyncTime.m_sValue);
                Date timeNow = sdf.parse(String.valueOf(new Date().getHours())+":"+String.valueOf(new Date().getMinutes()));

                // A positive result means the set time has already passed today. For example,
                // setting "02:30" at 14:05 gives 695 minutes, which is 41,700,000 ms; at 01:00 it
                // gives -90 minutes, which is -5,400,000 ms.
                difference = timeNow.getTime()-fullSyncTime.getTime();
            }
        }
        catch(Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }

        return difference;
    }

    /**
     * The stored day is parsed as midnight local time, so the result is true once the current day
     * is later than the stored day. For example, a sync stored yesterday counts as too long ago
     * from just after midnight today. A value stored today gives false. A missing or unparseable
     * value is logged and also gives false.
     */
    public boolean lastFullSyncTooLongAgo()
    {
        boolean tooLongAgo = false;

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            String fullSync = m_sSV_LastFullSync.m_sValue;
            Date lastFullSync = sdf.parse(fullSync);

            if ((new Date().getTime()-lastFullSync.getTime()) > 24*60*60*1000 ) tooLongAgo = true;
        }
        catch (Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }

        return tooLongAgo;
    }

    /**
     * Returne FullSyncTime
     * @return FullSyncTime
     */
    public Date getFullSyncTime()
    {
        // Returns today's date with the hour and minute of the setting. Seconds and milliseconds
        // stay those of the current time; for example, at 14:05:37 the setting "02:30" gives today
        // 02:30:37. If parsing fails, the current time is returned unchanged.
        Date d = new Date();

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date tmpDate = sdf.parse(instance.m_sSV_FullSyncTime.m_sValue);

            d.setHours(tmpDate.getHours());
            d.setMinutes(tmpDate.getMinutes());
        }
        catch (Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }

        return d;
    }

    /**
     * Returne LastFullSync
     * @return lastFullSync
     */
    public Date getLastFullSync()
    {
        // Returns midnight of the stored day in "dd.MM.yyyy" format, or null when the value cannot
        // be parsed.
        Date d = null;

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            d = sdf.parse(instance.m_sSV_LastFullSync.m_sValue);
        }
        catch (Exception e)
        {
            de.brarolor.cajacmobile.util.Log.instance.addLogEntry(e);
        }

        return d;
    }

    //Globale Session-Values
    public SessionValues m_sSV_ServerName           ;
    /**
     * Each field holds the object loaded or created by getConfig under its row name, and stays
     * null until getConfig runs. setSettingsFromHashMap and the helpers below change these objects
     * and store them.
     */
    public SessionValues m_sSV_Port                 ;
    public SessionValues m_sSV_APKUpdateID          ;
    public SessionValues m_sSV_APKUpdateFile        ;
    public SessionValues m_sSV_APKUpdateVersion     ;
    public SessionValues m_sSV_URI                  ;
    public SessionValues m_sSV_DeviceName           ;
    public SessionValues m_sSV_UserID               ;
    public SessionValues m_sSV_UserName             ;
    public SessionValues m_sSV_Password             ;
    public SessionValues m_sSV_EncryptionKey        ;
    public SessionValues m_sSV_ConfigPassword       ;
    public SessionValues m_sSV_ScannerType          ;
    public SessionValues m_sSV_ExternalBarcodeMAC   ;
    public SessionValues m_sSV_ExternalBarcodeName  ;
    public SessionValues m_sSV_LastID               ;
    public SessionValues m_sSV_GPSSleepTime         ;
    public SessionValues m_sSV_SynchSleepTime       ;
    public SessionValues m_sSV_FullSyncTime         ;
    public SessionValues m_sSV_LastFullSync         ;
    public SessionValues m_sSV_GPSPos               ;
    public SessionValues m_sSV_ActiveReport         ;
    public SessionValues m_sSV_ActionsKey           ;
    public SessionValues m_sSV_EtcKey               ;
    public SessionValues m_sSV_EquipmentTimesKey    ;
    public SessionValues m_sSV_ManualWEType         ;
    public SessionValues m_sSV_ResourceTimeKey      ;
    public SessionValues m_sSV_TemplateKey          ;
    public SessionValues m_sSV_ActTypeKey           ;
    public SessionValues m_sSV_ScreenOrientation    ;
    public SessionValues m_sSV_BluetoothStatus      ;
    public SessionValues m_sSV_BluetoothTimeout     ;
    public SessionValues m_sSV_MobilePartTypeKey    ;
    public SessionValues m_sSV_MobilePartOwnerKey   ;
    public SessionValues m_sSV_BatteryState         ;
    public SessionValues m_sSV_SQLLogging           ;
    public SessionValues m_sSV_DiffSync             ;
    public SessionValues m_sSV_AutomaticSync        ;
    public SessionValues m_sSV_GPSLogTime           ;
    public SessionValues m_sSV_LastSync_RFIDTag     ;
    public SessionValues m_sSV_LastSync_FacilityReport;
    public SessionValues m_sSV_LastSync_Part        ;

    public SessionValues m_sSV_LastSync_PartToFacilityReport;
    public SessionValues m_sSV_LastSync_Person      ;
    public SessionValues m_sSV_LastSync_Permissions ;

    public SessionValues m_sSV_LastSync_ResourceTime  ;
    public SessionValues m_sSV_LastSync_Stock         ;
    public SessionValues m_sSV_LastSync_StockAccountRecord;
    public SessionValues m_sSV_LastSync_StockToPart;

    public SessionValues m_sSV_LastSync_TechnicalEquipment;
    public SessionValues m_sSV_LastSync_DataValue     ;
    public SessionValues m_sSV_MaxPictureSize         ;
    public SessionValues m_sSV_MaxPictures            ;
    public SessionValues m_sSV_MaxReports             ;
    public SessionValues m_sSV_Customize              ;
    public SessionValues m_sSV_BoilerPlate_ReportKey  ;
    public SessionValues m_sSV_BoilerPlate_SendBackKey;
    public SessionValues m_sSV_BoilerPlate_ActionKey  ;
    public SessionValues m_sSV_BoilerPlate_NextActionKey;
    public SessionValues m_sSV_ResourceDLGActive      ;
    public SessionValues m_sSV_FTPUser                ;
    public SessionValues m_sSV_FTPPassword            ;
    public SessionValues m_sSV_FTPPort                ;
    public SessionValues m_sSV_FTPActive              ;
    public SessionValues m_sSV_DeviceGUID             ;
    public SessionValues m_sSV_ArchivePictures        ;
    public SessionValues m_sSV_FinishEmptyReports     ;
    public SessionValues m_sSV_ShowZeroQuantInHauptlager  ;
    public SessionValues m_sSV_ShowZeroQuantInHandlager   ;
    public SessionValues m_sSV_PermissionsIgnore          ;
    public SessionValues m_sSV_ScanCorrect                ;
    public SessionValues m_sSV_BarcodeAppScanInStocks     ;
    public SessionValues m_sSV_HauptlagerWlan             ;
    public SessionValues m_sSV_MaxAmount_OnBoard          ;
    public SessionValues m_sSV_StorageWorker              ;

    /**
     * Überprüfe, ob die Synchronisation automatisch oder manuell ist
     */
    public boolean automaticSyncIsOn()
    {
        // Only the exact text "1" counts as on. "0", "" and "true" all give false.
        return m_sSV_AutomaticSync.m_sValue.equals("1");
    }

    /**
     * Turn the automatic Sync on
     */
    public void turnAutomaticSyncOn() {m_sSV_AutomaticSync.m_sValue = "1";m_sSV_AutomaticSync.store();}
    /**
     * Turn the automatic Synch off
     */
    public void turnAutomaticSyncOff() {m_sSV_AutomaticSync.m_sValue = "0";m_sSV_AutomaticSync.store();}

    /**
     * Überprüfe, ob SQL Logging an ist
     */
    public boolean sqlLoggingIsOn()
    {
        // Compared without regard to case, so "TRUE" and "true" both turn SQL logging on.
        return m_sSV_SQLLogging.m_sValue.toLowerCase().equals("true");
    }

    /**
     * True only for the text "true" in any case. getConfig's first-run default "" and the fallback
     * "false" both give false.
     */
    public boolean isStorageWorker()
    {
        return m_sSV_StorageWorker.m_sValue.toString().toLowerCase().equals("true");
    }

}
