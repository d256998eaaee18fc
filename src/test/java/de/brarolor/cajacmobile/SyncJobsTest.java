/*
 * Exercises the device's synchronisation paths against the in-process test server App.server: the
 * manual sync screen, the quick sync button, the background AutomatedTasks service and the boot
 * receiver. Each test starts from App.configured() or App.configure(), seeds local records or
 * server tables, triggers a sync and then checks both sides, mostly through App.server.find,
 * select, table and the calls map of per-method call counts. GlobalSettings.instance is shared
 * state that the code under test reads and the tests set, replace or check, such as its
 * isSynchronizing flag and the m_cAutomatedTasks object. The private helpers manualSync,
 * quickSync, picture and service are steps that the tests combine.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Messenger;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import de.brarolor.cajacmobile.gui.FacilityReportList;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.Synchronisation;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.GPSCoord;
import de.brarolor.cajacmobile.kernel.PartToFacilityReport;
import de.brarolor.cajacmobile.kernel.Human;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.service.StartupReceiver;
import de.brarolor.cajacmobile.util.DateAndTime;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

	/** "Aktualisieren" with the given boxes ticked. */
	private static void manualSync(MainMenu main, int... boxes) throws Exception {
		// App.next(main, ...) yields the Synchronisation activity that this click opened, so it
		// must follow the click.
		App.click(main, R.id.btn_refresh);
		Synchronisation sync = App.next(main, Synchronisation.class);
		for (int box : boxes)
			((CheckBox) sync.findViewById(box)).setChecked(true);
		// Pressing btn_synchronisation_2 runs the sync with the ticked options; App.back(main,
		// sync) returns to main for the caller's next step.
		App.click(sync, R.id.btn_synchronisation_2);
		App.back(main, sync);
	}

	/** The quick sync, which runs on its own thread. */
	private static void quickSync(MainMenu main) throws Exception {
		// Snapshot of the server's updateStates count before the click; getOrDefault yields 0 when
		// no call has been counted yet, e.g. on a test's first quick sync.
		int before = App.server.calls.getOrDefault("updateStates", 0);
		App.click(main, R.id.btn_syscReports);
		// A rising count alone does not mean the sync has ended, so the wait also requires
		// isSynchronizing to be false before the caller asserts.
		App.until(() -> App.server.calls.getOrDefault("updateStates", 0) > before && !GlobalSettings.instance.isSynchronizing);
	}

	@Test
	public void manualSyncOfUsersGoesBothWays() throws Exception {
		// App.configured() leaves two local persons (SyncTest checks this), so the server-only
		// tneu should bring the count to three.
		MainMenu main = App.configured();
		App.server.put("Person", App.record("m_nID", "3", "m_sLogin", "tneu", "m_sFirstName", "Tom", "m_sLastName", "Neu"));
		Person karin = new Person();
		karin.retrieveBy_m_sLogin("kschulz");
		karin.m_sRFID = "555";
		// The modified flag marks kschulz for upload; the last assertion expects the sync to reset
		// it.
		karin.m_bModified = "1";
		karin.store();
		manualSync(main, R.id.cb_synchronisation_1);
		assertEquals(3, new Person().retrieve_All_OrderByLogin().size());
		assertEquals("555", App.server.find("Person", "m_sLogin", "kschulz").get("m_sRFID"));
		assertEquals(0, new Person().retrieveBy_m_bModified(true).size()); // the next sync has nothing to upload
	}

	@Test
	public void quickSyncAppliesServerSettings() throws Exception {
		MainMenu main = App.configured();
		// The server-side value is changed before the sync and must arrive verbatim in the local
		// m_sSV_SynchSleepTime.
		App.server.record("Settings").put("CAJMOB.SYNC.TIME", "300");
		quickSync(main);
		assertEquals("300", GlobalSettings.instance.m_sSV_SynchSleepTime.m_sValue);
		// The sync also reports device state: the server's states map, keyed by device name, must
		// show the logged-in user under MSTATE.USER.
		assertEquals("mmeier", App.server.states.get("Servicegeraet 1").get("MSTATE.USER"));
	}

	@Test
	public void aSyncThatBreaksOffLeavesTheDeviceFreeForTheNext() throws Exception {
		MainMenu main = App.configured();
		// A one-element array lets the anonymous class set a flag that the lambda below reads,
		// since captured locals must be effectively final.
		boolean[] broken = new boolean[1];
		// Replacing the shared AutomatedTasks object makes both the fast and the user sync throw,
		// standing for a server answer the device cannot parse.
		GlobalSettings.instance.m_cAutomatedTasks = new AutomatedTasks() {
			@Override
			public java.util.List syncFast() {
				broken[0] = true;
				throw new IllegalStateException("answer not understood");
			}

			@Override
			public java.util.List syncUsers() {
				throw new IllegalStateException("answer not understood");
			}
		};
		App.click(main, R.id.btn_syscReports);
		// The wait ends only once the fast sync has thrown and the flag has dropped, so the
		// failure path itself must reset isSynchronizing.
		App.until(() -> broken[0] && !GlobalSettings.instance.isSynchronizing);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the progress
		// The most recent wake lock must not be left held after the failed sync.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The manual user sync throws too and must likewise leave the flag and the wake lock free.
		manualSync(main, R.id.cb_synchronisation_1);
		assertFalse(GlobalSettings.instance.isSynchronizing);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void reportsGoBothWays() throws Exception {
		MainMenu main = App.configured();
		FacilityReport done = new FacilityReport();
		done.retrieveBy_m_nID(500);
		PartToFacilityReport material = new PartToFacilityReport();
		material.m_nParentID = 500;
		material.m_sPartName = "Dichtungssatz Brenner";
		// Stored locally as m_rQuant; the server row checked below carries the value as m_nQuant.
		material.m_rQuant = "2";
		material.store();
		done.m_sSignatureFileName = GlobalSettings.HOME_IMAGES + "/unterschrift.png";
		// Three bytes are written so the upload can be checked by the length of the server's
		// ImageBlob.
		Files.write(new File(done.m_sSignatureFileName).toPath(), new byte[] { 1, 2, 3 });
		// Closing report 500 with state "erledigt" makes it a finished report for the next sync.
		done.meldung_Deaktivieren("erledigt");
		// Removing 501's assignment on the server is expected to make the device drop report 501
		// locally.
		App.server.table("TaskAssignment").remove(App.server.find("TaskAssignment", "m_nDocumentID", "501"));
		App.server.put("Human", App.record("m_nID", "701", "m_sFirstName", "Eva", "m_sLastName", "Ostermann"));
		// New report 502, assigned to person 1, references Human 701 through m_sHumanIDs, and the
		// sync is expected to pull that human too.
		App.server.put("FacilityReport", App.record("m_nID", "502", "m_sName", "Zähler ablesen", "m_sWorkState", "neu", "m_sObjekt", "100",
				"m_sHumanIDs", "701|Mieter,", "m_bNotified", "1"));
		App.server.put("TaskAssignment", App.record("m_nDocumentID", "502", "m_nPersonID", "1"));
		quickSync(main);

		assertEquals("erledigt", App.server.find("FacilityReport", "m_nID", "500").get("m_sWorkState"));
		assertEquals(2, App.server.select("WorkElement", "m_nParentID", 500).size());
		assertEquals("2", App.server.find("PartToFacilityReport", "m_nParentID", 500).get("m_nQuant"));
		assertEquals(3, ((byte[]) App.server.find("FacilityReport", "m_nID", "500").get("ImageBlob")).length);
		FacilityReport r = new FacilityReport();
		// Finished and unassigned reports leave the device, while the newly assigned 502 and its
		// referenced human arrive.
		assertFalse(r.retrieveBy_m_nID(500).size() > 0);
		assertFalse(r.retrieveBy_m_nID(501).size() > 0);
		assertTrue(r.retrieveBy_m_nID(502).size() > 0);
		assertTrue(new Human().retrieveBy_m_nID(701).size() > 0);
	}

	@Test
	public void newReportsAreNotifiedAndListed() throws Exception {
		MainMenu main = App.configured();
		// The server row has m_bNotified "1"; after the sync the notification id equals the report
		// id 502 and the local flag is expected to be 0.
		App.server.put("FacilityReport", App.record("m_nID", "502", "m_sName", "Zähler ablesen", "m_sWorkState", "neu", "m_sObjekt", "100", "m_bNotified", "1"));
		App.server.put("TaskAssignment", App.record("m_nDocumentID", "502", "m_nPersonID", "1"));
		quickSync(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(502));
		FacilityReport r = new FacilityReport();
		r.retrieveBy_m_nID(502);
		assertEquals(0, r.m_bNotified);
		// Tapping ll_mainmenu_6 must open FacilityReportList with the showNew extra set to true.
		App.click(main, R.id.ll_mainmenu_6);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(FacilityReportList.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("showNew", false));
	}

	@Test
	public void picturesOfFinishedReportsGoUpByTransferAndFtp() throws Exception {
		MainMenu main = App.configured();
		File pic = picture(500, "bild1");
		FacilityReport done = new FacilityReport();
		done.retrieveBy_m_nID(500);
		done.meldung_Deaktivieren("erledigt");
		quickSync(main);
		// Without FTP settings the picture goes up by transfer into the server's files directory,
		// and the local file is removed.
		assertTrue(new File(App.server.dir, "files/bild1.jpg").exists());
		assertFalse(pic.exists());

		// Turning on FTP and archiving at the server only takes effect once the device fetches
		// settings, hence the extra quick sync before the second picture.
		App.server.record("Settings").put("CAJMOB.FTP.ACTIVE", "true");
		App.server.record("Settings").put("CAJMOB.ARCHIVE.PICTURES", "true");
		quickSync(main);
		File pic2 = picture(501, "bild2");
		done.retrieveBy_m_nID(501);
		done.meldung_Deaktivieren("erledigt");
		quickSync(main);
		assertTrue(new File(App.server.dir, "ftp/bild2.jpg").exists());
		assertFalse(pic2.exists());
		assertTrue(new File(GlobalSettings.HOME_ARCHIVE, "bild2.jpg").exists());
	}

	/**
	 * Writes a small file into HOME_IMAGES and stores it as a CajDocument with m_nParentID set to
	 * the report; the file is returned so the test can check it was removed.
	 */
	private static File picture(int report, String name) throws Exception {
		File f = new File(GlobalSettings.HOME_IMAGES, name + ".jpg");
		Files.write(f.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		CajDocument doc = new CajDocument();
		doc.m_nParentID = report;
		doc.m_sExtension = "jpg";
		doc.m_sFileName = name;
		doc.m_sPath = f.getPath();
		doc.store();
		return f;
	}

	/** The sync service that MainMenu started, bound by MainMenu, with a GPS whose position is given. */
	private static ServiceController<AutomatedTasks> service(MainMenu main, double lat, double lon) {
		// MainMenu must already have started AutomatedTasks; that captured intent is reused to
		// build the service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AutomatedTasks.class.getName(), started.getComponent().getClassName());
		// Order matters: the GPS feature and provider are set before the service is created below,
		// so whatever it checks at creation sees an enabled GPS.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// create() then startCommand with flags 0 and start id 1 runs the service lifecycle in the
		// order the system would.
		ServiceController<AutomatedTasks> service = Robolectric.buildService(AutomatedTasks.class, started).create().startCommand(0, 1);
		// Binding with a Messenger around MainMenu's syncHandler gives the service a channel back
		// to the menu.
		service.get().onBind(new Intent(main, AutomatedTasks.class).putExtra("MESSENGER", new Messenger(main.syncHandler)));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		// The fix is stamped with the current time so it falls on today's date, which the GPS
		// assertion queries.
		shadowOf(lm).simulateLocation(here);
		return service;
	}

	@Test
	public void automaticServiceSyncsRecordsGpsAndReportsBack() throws Exception {
		// An interval of "1" and a full-sync time of 00:00 should make the service do the day's
		// full sync on its first pass and then fast syncs in quick succession.
		App.startServer().record("Settings").put("CAJMOB.SYNC.TIME", "1");
		App.server.record("Settings").put("CAJMOB.FULLSYNC.TIME", "00:00");
		MainMenu main = App.configure();
		GlobalSettings.instance.m_sSV_LastFullSync.m_sValue = "01.01.2026"; // the last full sync was long ago
		GlobalSettings.instance.m_sSV_LastFullSync.store();
		App.server.put("FacilityReport", App.record("m_nID", "502", "m_sName", "Zähler ablesen", "m_sWorkState", "neu", "m_sObjekt", "100", "m_bNotified", "1"));
		App.server.put("TaskAssignment", App.record("m_nDocumentID", "502", "m_nPersonID", "1"));
		// Baseline of getPerson calls after configure; exactly one full sync is expected to add
		// one.
		int persons = App.server.calls.get("getPerson");
		ServiceController<AutomatedTasks> service = service(main, 49.45, 11.08);
		try {
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification for report 502 shows that the service's first pass has synced.
			App.until(() -> shadowOf(nm).getNotification(502) != null);
			assertEquals(persons + 1, (int) App.server.calls.get("getPerson")); // the day's full sync
			assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()), GlobalSettings.instance.m_sSV_LastFullSync.m_sValue);
			int fast = App.server.calls.get("updateStates");
			App.until(() -> App.server.calls.get("updateStates") > fast + 1); // then every interval
			// Later passes are fast syncs only, so getPerson stays at one more than the baseline.
			assertEquals(persons + 1, (int) App.server.calls.get("getPerson"));
			// Exactly one coordinate for parent 1 on today's date, from the single simulated fix.
			assertEquals(1, new GPSCoord().retrieveBy_m_sParentID_And_m_sDate(1, DateAndTime.instance.dateOnly()).size());
		} finally {
			// Destroying in finally stops the service even when an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void logsSendTheGpsTrackAndTheLogFile() throws Exception {
		MainMenu main = App.configured();
		// The short-lived service records the simulated position, which the log upload then sends
		// as a kml document.
		service(main, 49.45, 11.08).destroy();
		// Box 9 selects the log upload; the server must then hold one kml and one log CajDocument.
		manualSync(main, R.id.cb_synchronisation_9);
		assertNotNull(App.server.find("CajDocument", "m_sExtension", "kml"));
		assertNotNull(App.server.find("CajDocument", "m_sExtension", "log"));
	}

	@Test
	public void bootStartsTheServiceWhenAutoSyncIsOn() throws Exception {
		App.configured();
		Context app = RuntimeEnvironment.getApplication();
		// Drains earlier started-service intents so that the check after onReceive only sees the
		// start caused by the boot broadcast.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
			;
		assertTrue(GlobalSettings.instance.automaticSyncIsOn());
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Exactly one receiver is registered for BOOT_COMPLETED.
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(boot, 0).size());
		new StartupReceiver().onReceive(app, boot);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AutomatedTasks.class.getName(), started.getComponent().getClassName());

		// With automatic sync off, the same broadcast must start no service.
		GlobalSettings.instance.turnAutomaticSyncOff();
		new StartupReceiver().onReceive(app, boot);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
