/*
 * Runs as a sticky foreground Android service that periodically synchronizes local data with an
 * XML-RPC server and records location fixes. onStartCommand posts the service notification and
 * calls startTaskExecutor, which takes wake and Wi-Fi locks, schedules SyncServiceRunnable on the
 * executor held in GlobalSettings, and starts location updates that onLocationChanged stores as
 * GPSCoord rows. Each scheduled run chooses syncFull or syncFast and sends the resulting message
 * to the messenger handed over in onBind. Every public sync method calls checkAvailability first,
 * directly or through an overload, and reads index 0 of the returned list as success. The shared
 * GlobalSettings flag isSynchronizing makes the runnable skip a run while another synchronization
 * is in progress.
 */
package de.brarolor.cajacmobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.DataComp.SystemState;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.GPSCoord;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.StockAccountRecord;
import de.brarolor.cajacmobile.kernel.StockToPart;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.FTPHelper;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.UpdateHelper;
import de.brarolor.cajacmobile.util.X;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xmlrpc.android.XMLRPCClient;

public class AutomatedTasks extends Service
                            implements LocationListener {

    /**
     * Request code for the PendingIntent behind the running-sync notification posted by
     * toggleSynchNotification.
     */
    private static final int PENDING_REQUEST = 0;
    
    
    
    /**
     * SyncServiceRunnable uses this tag for the message it sends to the bound client; the other
     * tags are public for callers outside this class.
     */
    public static final String SYNC_AUTO_MESSAGE = "auto_sync";
    public static final String SYNC_MANUAL_MESSAGE = "manual_sync";
    public static final String SYNC_FAILURE_MESSAGE = "sync_failure";
    public static final String SYNC_IS_RUNNING  = "sync_is_running";
    
    /**
     * Remote XML-RPC method names. checkAvailability calls ISCLIENTSUPPORTED before
     * CHECKAVAILABILITY, and GETDEVICECONFIG is used only by getDeviceConfig.
     */
    private static final String CHECKAVAILABILITY = "brarolor.isAvailable";
    private static final String GETDEVICECONFIG = "brarolor.getDeviceConfig";
    private static final String ISCLIENTSUPPORTED = "brarolor.isClientSupported";

    /**
     * Notification ids. Posting or cancelling under an id replaces or removes whatever is shown
     * under it, and SYNCH_NOTIFICATION_ID is shared by the running-sync notification and the
     * sync-failure notification.
     */
    private static final int FULLSYNCH_NOTIFICATION_ID = 247091837;
    private static final int SYNCH_NOTIFICATION_ID = 483927985;
    private static final int PICTURES_NOTIFICATION_ID = 329423470;
           private static final int SERVICE_ID = 87348934;



    /**
     * onBind returns this messenger's binder to clients.
     */
    private Messenger inMessenger  = new Messenger(new ServiceHandler());
    /**
     * Set in onBind from the "MESSENGER" extra and null until a client binds with that extra;
     * SyncServiceRunnable sends its result message here.
     */
    private Messenger outMessenger;

    /**
     * Handles incoming messages (from GUI).
     */

    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
        }
    }


    /**
     * Delegates with an empty IMEI and the app version taken from GlobalSettings.
     */
    public static List checkAvailability(String strURI,
                                         String strPort,
                                         String strDeviceName,
                                         String strDeviceGUID,
                                         String strUserNameOrMailAdress,
                                         String strPassword) {
        return AutomatedTasks.checkAvailability(strURI,
                                                strPort,
                                                strDeviceName,
                                                strDeviceGUID,
                                                strUserNameOrMailAdress,
                                                strPassword,
                                                "",
                                                GlobalSettings.instance.version);
    }
    
    /**
     * Delegates with the version taken from GlobalSettings.
     */
    public static List checkAvailability(String strURI,
                                         String strPort,
                                         String strDeviceName,
                                         String strDeviceGUID,
                                         String strUserNameOrMailAdress,
                                         String strPassword,
                                         String strIMEI) {
        return AutomatedTasks.checkAvailability(strURI,
                                                strPort,
                                                strDeviceName,
                                                strDeviceGUID,
                                                strUserNameOrMailAdress,
                                                strPassword,
                                                strIMEI,
                                                GlobalSettings.instance.version);
    }
    
    /**
     * Builds the server URL from host and port. It asks the server through ISCLIENTSUPPORTED
     * whether this client version is accepted, and only then calls CHECKAVAILABILITY. Callers
     * treat index 0 of the returned list as the success flag and index 1 as the message text.
     */
    public static List checkAvailability(String strURI,
                                         String strPort,
                                         String strDeviceName,
                                         String strDeviceGUID,
                                         String strUserNameOrMailAdress,
                                         String strPassword,
                                         String strIMEI,
                                         String version) {
        String sURI;
        String sPort;
        List status = new ArrayList();
        
        sURI = strURI;
        sPort = strPort;
        
        if (sURI.toLowerCase().startsWith("http://") || sURI.toLowerCase().startsWith("https://")) {
            sURI = sURI + ":" + sPort;
        } else {
            sURI = "http://" + sURI + ":" + sPort;
        }
        
        // Spaces are stripped after joining, so stray spaces in the port are removed as well.
        sURI = sURI.replace(" ", "");
        
        XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
        // The version check sends the client version in the last slot; the availability call below
        // puts the IMEI in that slot instead.
        Object[] params = {strUserNameOrMailAdress,
                           strPassword,
                           strDeviceName,
                           strDeviceGUID,
                           version};
        
        
        try {
            Object [] retList = (Object [])client.callEx(ISCLIENTSUPPORTED, params);
            
            // A null first element counts as "not supported", and retList[1] then supplies the
            // server's explanation.
            if ((retList[0] != null) && ((Boolean)retList[0])) {
                params = new Object[]{strUserNameOrMailAdress,
                                      strPassword,
                                      strDeviceName,
                                      strDeviceGUID,
                                      strIMEI};
                
                retList = (Object [])client.callEx(CHECKAVAILABILITY, params);
                
                status = toList(retList);
                
                // The update checks run only after a supported, successful call. Every sync method
                // on that path therefore triggers both checks again through its own availability
                // call.
                UpdateHelper.checkForUpdates(client, "NEW");
                UpdateHelper.checkForUpdates(client, "INSTALL");
            } else {
                // This branch returns six entries, while the exception branch returns four, so
                // indexes 4 and 5 exist only for an unsupported client.
                status = new ArrayList();
                status.add(false);
                status.add(retList[1].toString());
                status.add(null);
                status.add(false);
                status.add(true);
                status.add(true);
                /*
                 * vierter Parameter (false) verhindert weitere
                 * Synchronisierung
                 */
            }
        } catch (Exception e) {
            // Network errors, cast failures on the reply and too-short replies handled by toList
            // all end here, with a fixed message at index 1.
            Log.instance.addLogEntry(e);
            
            status = new ArrayList();
            status.add(false);
            status.add("Fehler!\nDer Server antwortet nicht.");
            status.add(null);
            status.add(false);
            /*
             * Weitere Synchronisierung unterbinden
             */
        }
        
        return status;
    }
    
    /**
     * Reads server name, port, credentials, device name, GUID and IMEI from GlobalSettings; this
     * is the overload every sync method uses.
     */
    public static List checkAvailability() {
        String sURI;
        String sPort;
        String sUserName;
        String sDeviceName;
        String sDeviceGUID;
        String sPassword;
        String sIMEI;
        
        sURI = GlobalSettings.instance.m_sSV_ServerName.m_sValue;
        sPort = GlobalSettings.instance.m_sSV_Port.m_sValue;
        sUserName = GlobalSettings.instance.m_sSV_UserName.m_sValue;
        sDeviceName = GlobalSettings.instance.m_sSV_DeviceName.m_sValue;
        sDeviceGUID = GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue;
        sPassword = GlobalSettings.instance.m_sSV_Password.m_sValue;
        sIMEI = GlobalSettings.instance.getIMEI();
        
        return AutomatedTasks.checkAvailability(sURI,
                                                sPort,
                                                sDeviceName,
                                                sDeviceGUID,
                                                sUserName,
                                                sPassword,
                                                sIMEI);
    }
    
    /**
     * Sends a mail through the server's sendMail method using the stored URI, credentials and
     * device GUID. Errors are logged and never rethrown to the caller.
     */
    public static void sendMail(String p_sSubject,
                                String p_sBody,
                                String p_sMailAddress) {
        Log.instance.addLogEntry("+++ sendMail() +++");
        
        // Uses the stored m_sSV_URI directly, whereas checkAvailability builds its URL from server
        // name and port.
        String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
        XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
        String FunctionName = "brarolor.sendMail";
        
        Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue,
                           GlobalSettings.instance.m_sSV_Password.m_sValue,
                           GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
                           p_sSubject,
                           p_sBody,
                           p_sMailAddress};
        
        try {
            Log.instance.addLogEntry("+++ CALL +++");
            
            Object [] retList = (Object [])client.callEx(FunctionName, params);
            
            // A false first element only produces a log entry; the method returns nothing either
            // way.
            if (!(Boolean)retList[0])
            Log.instance.addLogEntry("Email '" + p_sSubject +
                                     "'  konnte leider nicht an " +
                                     p_sMailAddress + " versendet werden ");
        } catch (Exception e) {
            Log.instance.addLogEntry(e);
        }
    }

    /**
     * Copies the reply into a list and converts index 1 with toString. A reply with fewer than
     * four elements throws ArrayIndexOutOfBoundsException, which the catch in checkAvailability
     * turns into the server-not-responding status.
     */
    private static List toList(Object[] data) {
        List result = new ArrayList();
        
        result.add(data[0]);
        result.add(data[1].toString());
        result.add(data[2]);
        result.add(data[3]);
        // Example: the reply {true, "ok", a, b} becomes [true, "ok", a, b, false], because reading
        // data[4] throws and false is added in its place.
        try {
            result.add(data[4]);
        } catch (Exception e) {
            result.add(false);
        }
        // exception is thrown if there is no additional boolean stating whether to call other methods or not
        
        return result;
    }

    /**
     * Obtained in onCreate; startGPS and onDestroy rely on them being set.
     */
    private LocationManager locationManager;
    private PackageManager packageManager;
    /**
     * Results of the last hardware and provider check made in startGPS.
     */
    private boolean hasGPS;
    private boolean activeGPS;
    
    
    
    
    /**
     * Requests periodic location updates from the GPS provider, or from the network provider when
     * GPS is absent or switched off. Any exception, including a non-numeric interval setting, is
     * logged and leaves updates unrequested.
     */
    private void startGPS() {
        try {
            long time;
            // A minimum distance of zero means updates are limited only by the time interval.
            long distance = 0;
            
            // The setting is given in seconds. Example: "30" gives 30 * 1000 = 30000 ms, and a
            // missing or empty setting gives 60000 ms.
            if ((GlobalSettings.instance.m_sSV_GPSSleepTime == null)  
                || (GlobalSettings.instance.m_sSV_GPSSleepTime.m_sValue.equals(""))) {
                time = 60 * 1000; // alle 60s eine Position liefern, falls es nicht anders in Settings gesetzt ist 
            } else {
                time = Long.parseLong(GlobalSettings.instance.m_sSV_GPSSleepTime.m_sValue) * 1000;
            }
            
            hasGPS = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            activeGPS = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            
            // The first missing condition is logged. If the network provider is disabled too, no
            // updates are requested and onLocationChanged is never called.
            if ((!hasGPS) || (!activeGPS)) {
                if (!hasGPS)
                Log.instance.addLogEntry("Ger\u00e4t besitzt kein GPS");
                else if (!activeGPS)
                Log.instance.addLogEntry("GPS-Funktion des Ger\u00e4ts ist deaktiviert");

                if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distance, this);
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, distance, this);
            }
        } catch (Exception e) {
            Log.instance.addLogEntry("Fehler bei der Ermittlung der Koordinaten: " + e);
        }
    }

    /**
     * Stores each fix as a GPSCoord for the current user with today's date and marks it as the
     * latest. If no current user is set, the resulting exception is only logged and the fix is
     * dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());

            Log.instance.addLogEntry("Neue GPS-Position erkannt: " + latitude + ", " + longitude);
            
            GPSCoord coord = new GPSCoord();
            coord.m_nParentID = GlobalSettings.instance.m_pCurrentUser.m_nID;
            coord.m_sLongitude = longitude;
            coord.m_sLatitude = latitude;
            coord.m_sDate = DateAndTime.instance.dateOnly();
            coord.store();
            coord.setAsLatest();
        } catch (Exception e) {
            Log.instance.addLogEntry(e);
        }
    }

    /**
     * The three provider callbacks below only write log entries and do not change the update
     * request.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.instance.addLogEntry("GPS-Funktion des Ger\u00e4tes wurde deaktiviert");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.instance.addLogEntry("GPS-Funktion des Ger\u00e4tes wurde aktiviert");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.instance.addLogEntry("GPS-Status des Ger\u00e4tes wurde ver\u00e4ndert");
    }

    
    
    
    
    private NotificationManager notificationManager;

    /**
     * Fetches the system services that toggleSynchNotification, startGPS and onDestroy use; they
     * must exist before onStartCommand runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        packageManager = getPackageManager();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }


    /**
     * True while the running-sync notification is posted. toggleSynchNotification flips it, so
     * each show must be paired with exactly one hide.
     */
    private boolean synchNotificationIsShown;

    /**
     * Created in startTaskExecutor. Before the first call both locks are null, which enableLock
     * and disableLock skip.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private WifiManager wifiManager = null;
    private WifiManager.WifiLock wifiLock = null;

    /**
     * Handle of the current schedule, kept so that a repeated startTaskExecutor can cancel the
     * earlier one.
     */
    private ScheduledFuture<?> syncFuture = null;


    /**
     * Shows or hides the running-sync notification depending on synchNotificationIsShown, so the
     * result depends on the call before it.
     */
    private void toggleSynchNotification() {

        if (synchNotificationIsShown) {
            Log.instance.addLogEntry("Synchronisations-Notification wird ausgeblendet");
            notificationManager.cancel(SYNCH_NOTIFICATION_ID);
            synchNotificationIsShown = false;
        } else {
            Log.instance.addLogEntry("Synchronisations-Notification wird eingeblendet");
            // The PendingIntent wraps an empty Intent, so the notification has no target to open.
            PendingIntent nPending = PendingIntent.getActivity(this, PENDING_REQUEST, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification not = new Notification(R.drawable.synchronisation_notification,
                                                null,
                                                System.currentTimeMillis());
            // FLAG_NO_CLEAR keeps the user from swiping away the notification while a sync runs;
            // only the second toggle removes it.
            not.flags = not.flags | Notification.FLAG_NO_CLEAR;
            not.setLatestEventInfo(this, 
                                   "BrarolorMobile", 
                                   "Automatische Synchronisation ...", 
                                   nPending);
            notificationManager.notify(SYNCH_NOTIFICATION_ID, not);
            synchNotificationIsShown = true;
        }
    }

    /**
     * Acquires whichever locks exist, so the device stays awake and Wi-Fi stays up between
     * scheduled runs.
     */
    private void enableLock() {

        if (wakeLock != null) wakeLock.acquire();

        if (wifiLock != null) wifiLock.acquire();
    }

    /**
     * Releases whichever locks exist; called before new locks are created and when the service is
     * destroyed.
     */
    private void disableLock() {

        if (wakeLock != null) wakeLock.release();

        if (wifiLock != null) wifiLock.release();
    }


    /**
     * Body of one scheduled sync run. It does nothing when automatic sync is off or another
     * synchronization holds the shared isSynchronizing flag.
     */
    public class SyncServiceRunnable implements Runnable {

        @Override
        public void run() {

            if (GlobalSettings.instance.automaticSyncIsOn() == true) {

                // The flag lives in GlobalSettings, so a run already in progress elsewhere makes
                // this run skip entirely.
                if (GlobalSettings.instance.isSynchronizing == true) {

                    Log.instance.addLogEntry("SyncService - Manuelle Synchronisation l\u00e4uft - Starte Thread nicht");

                } else {

                    Log.instance.addLogEntry("SyncService - Starte Thread");


                    try {


                        Log.instance.addLogEntry("SyncService - Sleep");
                        Log.instance.addLogEntry("SyncService - GlobalSettings.instance.m_sSV_SynchSleepTime = " + GlobalSettings.instance.m_sSV_SynchSleepTime.m_sValue);

                        if (outMessenger == null) {

                            Log.instance.addLogEntry("SyncService - outMessenger == null - GUI nicht aktiv");

                        } else {

                            Log.instance.addLogEntry("SyncService - outMessenger != null - GUI aktiv");
                        }

                        // Set before any work so that a concurrent check of the flag sees the sync
                        // as running; every path below clears it again.
                        GlobalSettings.instance.isSynchronizing = true;

                        Log.instance.addLogEntry("Automatische Syncronisierung gestartet");

                        toggleSynchNotification();

                        Message msg = null;
                        
                        // A full sync runs when a full-sync time is configured and either no full
                        // sync was ever recorded, or the time difference is positive and the last
                        // full sync is too long ago. All other cases run syncFast.
                        if ((GlobalSettings.instance.m_sSV_FullSyncTime != null) && (GlobalSettings.instance.m_sSV_FullSyncTime.m_sValue.length() > 0)) {
                            if (GlobalSettings.instance.m_sSV_LastFullSync.m_sValue == null ||
                                GlobalSettings.instance.m_sSV_LastFullSync.m_sValue.length() == 0) {
                                
                                // While the database is locked no sync is started in any branch,
                                // and msg stays null.
                                if (GlobalSettings.instance.dbLocked == false) {
                                    msg = X.createMessage(SYNC_AUTO_MESSAGE,
                                                          syncFull(false, false, true));
                                }
                            } else if ((GlobalSettings.instance.getFullSyncTimeDifference() > 0) && (GlobalSettings.instance.lastFullSyncTooLongAgo())) {
                                if (GlobalSettings.instance.dbLocked == false) {
                                    msg = X.createMessage(SYNC_AUTO_MESSAGE,
                                                          syncFull(false, false, true));
                                }
                            } else {
                                if (GlobalSettings.instance.dbLocked == false) {
                                    msg = X.createMessage(SYNC_AUTO_MESSAGE,
                                                          syncFast());
                                }
                            }
                        } else {
                            if (GlobalSettings.instance.dbLocked == false) {
                                msg = X.createMessage(SYNC_AUTO_MESSAGE,
                                                      syncFast());
                            }
                        }
                    
                        Log.instance.addLogEntry("Automatische Synchronisation beendet");
                        
                        // The second argument is the negated success flag, so a null msg, for
                        // example from a locked database, is logged the same way as a failed sync.
                        if (msg != null) {
                            boolean success = msg.getData().getBoolean("success");
                            Log.instance.addUserLogEntry("Automatische Synchronisation", !success);
                        } else {
                            Log.instance.addUserLogEntry("Automatische Synchronisation", true);
                        }
                        
                        if (msg != null) {
                            try {
                                // When no client is bound, outMessenger is null. The resulting
                                // NullPointerException is caught here, so the result is only
                                // logged.
                                outMessenger.send(msg);
                            } catch (Exception ex) {
                                Log.instance.addLogEntry(ex);
                                GlobalSettings.instance.isSynchronizing = false;
                            }
                        }

                        GlobalSettings.instance.isSynchronizing = false;

                        toggleSynchNotification();

                    } catch (Exception e) {
                        // On any error the flag is cleared and the notification toggled off,
                        // keeping the pairing with the earlier toggle.
                        Log.instance.addLogEntry("Fehler bei der Synchronisation: " + android.util.Log.getStackTraceString(e));
                        Log.instance.addUserLogEntry("Fehler bei der automatischen Synchronisation", true);
                        GlobalSettings.instance.isSynchronizing = false;
                        toggleSynchNotification();
                    }
                }
            }
        }
    }


    /**
     * Replaces the locks, reschedules SyncServiceRunnable and starts location updates. It can be
     * called again to apply a changed sync interval.
     */
    public void startTaskExecutor() {

        // Releases the locks from a previous call before they are replaced, so they do not stay
        // held after the references are overwritten.
        disableLock();

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Automatic_Synchronization");

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Automatic_Synchronization");

        enableLock();

        // Writes the global Wi-Fi sleep policy so that Wi-Fi is not switched off while the screen
        // is off.
        Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);

        long time;
        
        // The setting is given in seconds. Example: "300" gives 300000 ms, and a missing or empty
        // setting gives 600000 ms (10 minutes).
        if ((GlobalSettings.instance.m_sSV_SynchSleepTime == null) || (GlobalSettings.instance.m_sSV_SynchSleepTime.m_sValue.equals(""))) {
            time = 10 * 60 * 1000; // alle 10min
        } else {
            time = Long.parseLong(GlobalSettings.instance.m_sSV_SynchSleepTime.m_sValue) * 1000;
        }

        // The executor lives in GlobalSettings and is created only once. onDestroy sets it to
        // null, so the next start creates a fresh one.
        if (GlobalSettings.instance.scheduleTaskExecutor == null) {
            GlobalSettings.instance.scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        // cancel(false) does not interrupt a run in progress; it only stops further executions.
        if (syncFuture != null) syncFuture.cancel(false);

        // With a fixed delay, the first run starts one interval after scheduling, and each later
        // run starts one interval after the previous one finishes, so runs never overlap.
        syncFuture = GlobalSettings.instance.scheduleTaskExecutor.scheduleWithFixedDelay(new SyncServiceRunnable(), time, time, TimeUnit.MILLISECONDS);

        Log.instance.addLogEntry("Synchronisationsdienst erfolgreich gestartet");
        
        startGPS();
    }


    /**
     * Posts the foreground notification and starts the executor. START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.instance.addLogEntry("Synchronisationsdienst wird gestartet");

        Notification not = new Notification(R.drawable.brarolor_logo80x80, null, System.currentTimeMillis());
        // Tapping the service notification opens MainMenu.
        Intent notIntent = new Intent(this, MainMenu.class);
        PendingIntent nPending = PendingIntent.getActivity(this,
                                                           0,
                                                           notIntent,
                                                           PendingIntent.FLAG_UPDATE_CURRENT);

        not.setLatestEventInfo(this , "BrarolorMobile", "Synchronisationsdienst", nPending);
        not.flags |= Notification.FLAG_NO_CLEAR;
        // Running in the foreground with this notification keeps the service running in the
        // background.
        startForeground(SERVICE_ID, not);

        startTaskExecutor();
        
        return Service.START_STICKY;
    }


    /**
     * Clears the sync flag and stops the executor, locks, notification and location updates.
     */
    @Override 
    public void onDestroy() {

        Log.instance.addLogEntry("Synchronisationsdienst wird gestoppt");

        GlobalSettings.instance.isSynchronizing = false;
        
        // shutdownNow interrupts a running SyncServiceRunnable; nulling the field makes
        // startTaskExecutor build a new executor.
        GlobalSettings.instance.scheduleTaskExecutor.shutdownNow();
        GlobalSettings.instance.scheduleTaskExecutor = null;
        disableLock();
        notificationManager.cancel(SYNCH_NOTIFICATION_ID);

        Log.instance.addLogEntry("Synchronisationsdienst erfolgreich gestoppt");
        locationManager.removeUpdates(this);
        Log.instance.addLogEntry("GPS-Dienst gestoppt");
        
        super.onDestroy();
    }


    /**
     * Stores the client's reply messenger from the "MESSENGER" extra, if present, and returns the
     * service's own messenger binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            outMessenger = (Messenger) extras.get("MESSENGER");
        }

        return inMessenger.getBinder();
    }
    
    /**
     * Fetches device GUID and encryption key from the server only when the GUID is empty, equals
     * "MANUALCONFIG" in any case, or the key is empty. Otherwise no server call is made.
     */
    public void getDeviceConfig() {

        if ((GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue.equals("")) ||
            (GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue.toUpperCase().equals("MANUALCONFIG")) ||
            (GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue.equals(""))) {
            
            List status = checkAvailability();
            
            // The configuration is requested only after a successful availability check.
            if ((Boolean)status.get(0)) {
                String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
                XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
                
                Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue,
                                   GlobalSettings.instance.m_sSV_Password.m_sValue,
                                   GlobalSettings.instance.m_sSV_DeviceName.m_sValue};
                
                try {
                    // Each value is stored right after it is set. A key missing from the map
                    // stores null, and any call or cast error is logged, leaving the old values.
                    HashMap<String, String> map = (HashMap<String, String>)client.callEx(GETDEVICECONFIG, params);
                    
                    GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue = map.get("deviceGUID");
                    GlobalSettings.instance.m_sSV_DeviceGUID.store();
                    
                    GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue = map.get("encryptionKey");
                    GlobalSettings.instance.m_sSV_EncryptionKey.store();
                } catch (Exception e) {
                    Log.instance.addLogEntry(e);
                }
            }
        }

        if (GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue.equals("")) {
            
        }
    }


    /**
     * Each of the small sync methods below checks availability itself and returns that status, not
     * the result of the work it triggers.
     */
    public List syncSystemState() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
            SystemState.update(this);
        }

        return status;
    }
    public List syncResourceTimes() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0))
          (new ResourceTime()).callXMLRpc_UpdateData();

        return status;
    }

    public List syncFull() {
        return syncFull(false);
    }


    public List syncFull(boolean syncLogs) {
        return syncFull(syncLogs, false, false);
    }
    
    /**
     * Runs the sync steps in a fixed order and returns the status of the last step reached. The
     * first step whose status is false stops the chain and becomes the result.
     */
    public List syncFull(boolean syncLogs, boolean autoSync, boolean showNotification) {

        List status = checkAvailability();
        if ((Boolean)status.get(0)) {
             Log.instance.addLogEntry("Vollst\u00e4ndige Synchronisierung gestartet.");
            // Example: if syncReports fails, syncEquipment and all later steps are skipped, and
            // the status from syncReports is returned.
            if ((Boolean)(status = syncUsers()).get(0))
              if ((Boolean)(status = syncResourceTimes()).get(0))
                if ((Boolean)(status = syncReports()).get(0))
                  if ((Boolean)(status = syncEquipment()).get(0))
                    if ((Boolean)(status = syncPermissions()).get(0))
                      if ((Boolean)(status = syncDataValues()).get(0))
                        if ((Boolean)(status = syncStorage()).get(0))
                          if ((Boolean)(status = syncSystemState()).get(0)) {
                            // The results of the RFID-tag and object steps are not checked, so
                            // their failure does not stop the chain.
                            syncRFIDTags(true, autoSync);
                            syncObjects();
                            // The last full sync date is stored, and the notification shown, only
                            // after every checked step up to the pictures succeeded.
                            if ((Boolean)(status = syncPictures()).get(0)) {
                                    Log.instance.addLogEntry("Vollst\u00e4ndige Synchronisierung abgeschlossen.");
                                    if (showNotification == true) {
                                        createFullSynchFinishedNotification();
                                    }

                                    GlobalSettings.instance.m_sSV_LastFullSync.m_sValue = DateAndTime.instance.dateOnly();
                                    GlobalSettings.instance.m_sSV_LastFullSync.store();
                            }
                          }
        }
        
        return status;
    }

    /**
     * Runs a lighter sync after refreshing the device configuration. Only the initial availability
     * status is returned.
     */
    public List syncFast() {

        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
            getDeviceConfig();

            // The statuses returned by these steps are ignored, so one step failing does not stop
            // the next.
            syncResourceTimes();
            syncReports();
            syncPermissions();
            syncSystemState();
            syncPictures();

            try {
                // The diff calls run only when the setting is exactly "true"; any exception from
                // them is logged and the sync continues.
                if ((GlobalSettings.instance.m_sSV_DiffSync.m_sValue != null) &&
                    (GlobalSettings.instance.m_sSV_DiffSync.m_sValue.equals("true"))) {
                    (new FacilityBase()).dataDiff();
                    (new RFIDTag()).dataDiff();
                    (new StockToPart()).dataDiff();
                }
            } catch (Exception e) {
                Log.instance.addLogEntry(e);
            }
        }
        
        return status;
    }

    /**
     * Calls the update method before fetching data for persons.
     */
    public List syncUsers() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
          (new Person()).callXMLRpc_UpdateData();
          (new Person()).callXMLRpc_GetData();
        }
        
        return status;
    }

    /**
     * Fetches facilities only when dataDiff reports a difference.
     */
    public List syncObjects() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0))
          if ((new FacilityBase()).dataDiff())
            (new FacilityBase()).callXMLRpc_GetData();

        return status;
    }



    public List syncRFIDTags(boolean full) {
        return syncRFIDTags(full, false);
    }

    /**
     * Calls the RFID-tag update first, then fetches the full data only when dataDiff reports a
     * difference. autoSync is passed through from syncFull.
     */
    public List syncRFIDTags(boolean full, boolean autoSync) {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
          (new RFIDTag()).callXMLRpc_UpdateData();

          if ((new RFIDTag()).dataDiff() == true) {
            (new RFIDTag()).callXMLRpc_GetDataFull(autoSync);
          }
        }
        
        return status;
    }

    /**
     * Calls the update method before fetching the equipment data.
     */
    public List syncEquipment() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
          (new TechnicalEquipment()).callXMLRpc_UpdateData();
          (new TechnicalEquipment()).callXMLRpc_GetData();
        }
        
        return status;
    }



    /**
     * Permissions are only fetched, never updated.
     */
    public List syncPermissions() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
          (new Permissions()).callXMLRpc_GetData();
        }
        
        return status;
    }



    public List syncReports() {
        // The sync attempt counter below is raised before the availability result is looked at, so
        // it also grows when the server is unreachable.
        List status = checkAvailability();
        
        (new FacilityReport()).increaseSyncAttempt();
        
        if ((Boolean)status.get(0)) {
          (new FacilityReport()).beforeUpdateFacilityReport();
          (new FacilityReport()).callXMLRpc_UpdateData();
          // The IDs returned by the fetch are kept in GlobalSettings for use outside this method.
          GlobalSettings.instance.newReportIDs = (new FacilityReport()).callXMLRpc_GetData();
          (new FacilityReport()).afterUpdateFacilityReport();

          // Only for the HMP customization, the report count on the device is compared with the
          // configured maximum.
          if (Customizer.isCustomized_HMP()) {
              try {
                  // A non-numeric maximum throws NumberFormatException, which the catch below
                  // logs, and no mail is sent.
                  int maxReports = Integer.parseInt(GlobalSettings.instance.m_sSV_MaxReports.m_sValue);
                  int currentReports = FacilityReport.getReportCount();
                  
                  // A maximum of zero or less disables the check. Example: maximum 50 with 50
                  // reports on the device sends the mail, while 49 does not.
                  if (maxReports > 0 &&
                      currentReports >= maxReports) {
                      sendMail("BrarolorMobile - " + GlobalSettings.instance.m_sSV_UserName.m_sValue + " / " + 
                               GlobalSettings.instance.m_sSV_DeviceName.m_sValue, 
                               "Angemeldeter Benutzer: " + GlobalSettings.instance.m_sSV_UserName.m_sValue + "\n" + 
                               "Ger\u00e4tename: " + GlobalSettings.instance.m_sSV_DeviceName.m_sValue + "\n\n" + 
                               "Maximal erlaubte Meldungen: " + GlobalSettings.instance.m_sSV_MaxReports.m_sValue + "\n" + 
                               "Meldungen auf Ger\u00e4t: " + currentReports + "\n\n" + 
                               "Bitte weisen Sie den Fahrer darauf hin, dass erledigte oder veraltete Meldungen vom Ger\u00e4t zu entfernen sind.", 
                               "dispatch@company.example");
                  }
              } catch (Exception e) {
                  Log.instance.addLogEntry(e);
              }

          }
        }
        
        return status;
    }

    /**
     * Updates stock account records, then fetches stock, then the stock-to-part links (only when
     * dataDiff reports a difference), then the parts.
     */
    public List syncStorage() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
            (new StockAccountRecord()).updateData();
            (new Stock()).callXMLRpc_GetData(true);
            
            if ((new StockToPart()).dataDiff()) {
              (new StockToPart()).callXMLRpc_GetData();
            }
            
            (new Part()).callXMLRpc_GetData();
        }
        return status;
    }

    /**
     * Data values are only fetched.
     */
    public List syncDataValues() {
        List status = checkAvailability();
        
        if ((Boolean)status.get(0)) {
          (new DataValue()).callXMLRpc_GetData();
        }
        
        return status;
    }


    /**
     * Uploads documents either by FTP, when FTP is configured, or one by one through the document
     * transfer otherwise. The FTP branch does not look at the availability status; the transfer
     * branch runs only on success.
     */
    public List syncPictures() {
        List status = checkAvailability();

        // The setting is trimmed and compared without regard to case, so " TRUE " also selects
        // FTP.
        if (GlobalSettings.instance.m_sSV_FTPActive.m_sValue != null &&
            GlobalSettings.instance.m_sSV_FTPActive.m_sValue.trim().toLowerCase().equals("true")) {

            Vector<File> files = new Vector<File>();
            File tmpFile;

            // pictures to upload
            Vector<CajDocument> docs = (new CajDocument()).retrieveBy_parentNotExisting("jpg");
            // Collects the files of jpg and pdf documents whose parent record does not exist.
            for (CajDocument doc : docs) {
                tmpFile = new File(doc.m_sPath);
                files.add(tmpFile);
            }

            // reports to upload
            for (CajDocument doc : (new CajDocument()).retrieveBy_parentNotExisting("pdf")) {
                tmpFile = new File(doc.m_sPath);
                files.add(tmpFile);
            }

            // add pictures that are not in the database
            File picturesFolder = new File(GlobalSettings.HOME_IMAGES);
            // listFiles returns null when the images folder is missing or unreadable, and
            // iterating it then throws.
            for (File pic : picturesFolder.listFiles()) {
                // contains compares File objects by path, so a picture already collected under the
                // same path is not added twice.
                if (pic.exists() && !files.contains(pic)) {
                    String fileName = pic.getName();
                    if (fileName.contains(".")) {
                        // The extension is cut at the last dot. Example: "a.b.jpg" becomes "a.b",
                        // which is then looked up as the document file name.
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    CajDocument doc = new CajDocument();
                    doc.retrieveBy_m_sFileName(fileName);
                    // Only pictures without any matching document record are added to the upload.
                    if (!doc.isValidId()) {
                        files.add(pic);
                    }
                }
            }

            // All collected files go to the FTP root, and the document table is cleaned
            // afterwards.
            FTPHelper.uploadFiles(files, "/");
            CajDocument.cleanTable();
        } else if ((Boolean)status.get(0)) {
            Vector<String> ids;


            // pictures to upload?
            ids = (new CajDocument()).retrieveIdBy_parentNotExisting("jpg");
            (new CajDocument()).transferDocumentsOneByOne(ids);
            // reports to upload?
            ids = (new CajDocument()).retrieveIdBy_parentNotExisting("pdf");
            (new CajDocument()).transferDocumentsOneByOne(ids);


            // find documents in the database whose picture belongs to no report
            ids = new Vector<String>();
            // Collects IDs of documents whose picture file is not named in any report's picture
            // files but does have a document record.
            File picturesFolder = new File(GlobalSettings.HOME_IMAGES);
            for (File pic : picturesFolder.listFiles()) {
                if (pic.exists()) {
                    String fileName = pic.getName();
                    if (fileName.contains(".")) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    FacilityReport rep = new FacilityReport();
                    rep.retrieveBy_m_sPictureFiles(fileName);

                    // A picture used by a report is skipped here; only pictures without a report
                    // but with a document record are added.
                    if (!rep.isValidId()) {
                        CajDocument doc = new CajDocument();
                        doc.retrieveBy_m_sFileName(fileName);
                        if (doc.isValidId()) {
                            ids.add(String.valueOf(doc.m_nID));
                        }
                    }
                }
            }

            (new CajDocument()).transferDocumentsOneByOne(ids);
        }
        
        return status;
    }

    /**
     * Uploads today's KML track and the current log file for the current user, then deletes
     * today's GPS entries. It does nothing unless the server is available and the user has a valid
     * ID.
     */
    public List syncLogs() {
        Vector<String> documentIDs = new Vector<String>();
        List status;
        Person p = GlobalSettings.instance.m_pCurrentUser;
        
        status = checkAvailability();
        
        if (((Boolean)status.get(0)) && (p.isValidId())) {
            /**
             * Synchronize KML file
             */

            String fileName = new GPSCoord().createKMLFile(p.m_nID.intValue(), p.m_sFirstName, p.m_sLastName, DateAndTime.instance.dateOnly());
            CajDocument kml = new CajDocument();
            kml.m_nParentID = p.m_nID;
            kml.m_sParentGUID = p.m_sGUID;
            kml.m_sExtension = "kml";
            kml.m_sFileName = fileName;
            // The KML file is expected under the tmp folder, named from the file name returned by
            // createKMLFile plus ".kml".
            kml.m_sPath = GlobalSettings.HOME_TMP + File.separator + kml.m_sFileName + "." + kml.m_sExtension;
            kml.store();

            // A document record is stored either way, but its ID is transferred only when the file
            // exists on disk.
            if ((new File(kml.m_sPath)).exists()) documentIDs.add(String.valueOf(kml.m_nID));

            /**
             * Synchronize logfile
             */
            CajDocument log = new CajDocument();
            log.m_nParentID = p.m_nID;
            log.m_sParentGUID = p.m_sGUID;
            log.m_sExtension = "log";
            // The record's file name is the current time in milliseconds, while its path points to
            // the current log file numbered by m_nCurrentLog.
            log.m_sFileName = String.valueOf(System.currentTimeMillis());
            log.m_sPath = GlobalSettings.HOME_LOGS + File.separator + GlobalSettings.instance.m_nCurrentLog + "_BrarolorMobile.log";
            log.store();

            if ((new File(log.m_sPath)).exists()) documentIDs.add(String.valueOf(log.m_nID));

            (new CajDocument()).transferDocumentsOneByOne(documentIDs);


            (new GPSCoord()).deleteEntriesForToday(p.m_nID);
            // Only the log document record is deleted after the transfer; the KML record is kept.
            log.delete();
        }
        
        return status;
    }

    /**
     * Builds a list of base names from documents flagged as erroneous plus every file in the
     * images folder, without duplicates. The names stay in the local list.
     */
    private void checkForErrorPictures() {
        Vector<CajDocument> docs = (new CajDocument()).retrieveBy_m_bError();
        Vector<String> docNames = new Vector<String>();

        for (CajDocument doc : docs) {
            docNames.add(doc.m_sFileName);
        }

        File picturesFolder = new File(GlobalSettings.HOME_IMAGES);
        for (File pic : picturesFolder.listFiles()) {
            if (pic.exists()) {
                String fileName = pic.getName();
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                if (!docNames.contains(fileName)) {
                    docNames.add(fileName);
                }
            }
        }
    }


    /**
     * Replaces any earlier full-sync notification with a new one that opens MainMenu. It uses the
     * context and notification manager held in GlobalSettings, not the service's own.
     */
    public void createFullSynchFinishedNotification() {

        GlobalSettings.instance.m_cNotManager.cancel(FULLSYNCH_NOTIFICATION_ID);

        Intent nIntent = new Intent(GlobalSettings.instance.m_cContext,
                                    MainMenu.class);

        // Using the notification id as request code keeps this PendingIntent apart from the one of
        // the failure notification.
        PendingIntent nPending = PendingIntent.getActivity(GlobalSettings.instance.m_cContext,
                                                           FULLSYNCH_NOTIFICATION_ID,
                                                           nIntent,
                                                           PendingIntent.FLAG_UPDATE_CURRENT);
        Notification not = new Notification(R.drawable.sync_gray64x64,
                                            "BRAROLORMobile - Synchronisation",
                                            System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        not.flags = not.flags | Notification.FLAG_AUTO_CANCEL;


        not.setLatestEventInfo(GlobalSettings.instance.m_cContext,
                               "BrarolorMobile - Synchronisation",
                               "T\u00e4gliche Vollsynchronisation erfolgreich abgeschlossen.",
                               nPending);
        GlobalSettings.instance.m_cNotManager.notify(FULLSYNCH_NOTIFICATION_ID,
                                                     not);
    }

    /**
     * Posts a failure notification naming the given object. It shares SYNCH_NOTIFICATION_ID with
     * the running-sync notification, so it replaces that one if shown.
     */
    public void createSynchNotification(String object) {

        GlobalSettings.instance.m_cNotManager.cancel(SYNCH_NOTIFICATION_ID);

        Intent nIntent = new Intent(GlobalSettings.instance.m_cContext,
                                    MainMenu.class);

        // The object name travels to MainMenu as the "table" extra when the notification is
        // tapped.
        nIntent.putExtra("table", object);

        PendingIntent nPending = PendingIntent.getActivity(GlobalSettings.instance.m_cContext,
                                                           SYNCH_NOTIFICATION_ID,
                                                           nIntent,
                                                           PendingIntent.FLAG_UPDATE_CURRENT);
        Notification not = new Notification(R.drawable.sync_failure_gray64x64,
                                            "BRAROLORMobile - Synchronisation",
                                            System.currentTimeMillis());
        not.flags = not.flags | Notification.FLAG_AUTO_CANCEL;


        not.setLatestEventInfo(GlobalSettings.instance.m_cContext,
                               "BrarolorMobile - Synchronisation",
                               "Fehler bei der Synchronisation von \"" + object + "\". Bitte synchronisieren Sie erneut.",
                               nPending);
        GlobalSettings.instance.m_cNotManager.notify(SYNCH_NOTIFICATION_ID,
                                                     not);
    }

    /**
     * Cancels whatever is shown under SYNCH_NOTIFICATION_ID, which is either the failure
     * notification or the running-sync notification.
     */
    public void removeSynchNotification() {
        GlobalSettings.instance.m_cNotManager.cancel(SYNCH_NOTIFICATION_ID);
    }
}
