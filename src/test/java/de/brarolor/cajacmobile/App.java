package de.brarolor.cajacmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.brarolor.cajacmobile.gui.FirstStart;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.datacomp.BluetoothNotification;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.util.Log;
import standin.StandInServer;

/** Test helper: the server stand-in, and the app started and configured the way a user does it. */
public class App {
	public static StandInServer server;
	/** The app's MainMenu, as its host drives it. */
	public static ActivityController<MainMenu> mainMenu;

	/** A record for the stand-in's store, from key and value pairs. */
	public static java.util.Map<String, Object> record(String... kv) {
		java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** A fresh install: the app's files and the process-wide state of an earlier test are gone. */
	public static void freshInstall() throws Exception {
		if (GlobalSettings.instance.db != null)
			GlobalSettings.instance.db.close();
		delete(new File(GlobalSettings.HOME));
		GlobalSettings.instance = new GlobalSettings();
		Log.instance = new Log();
		BluetoothNotification.instance = new BluetoothNotification();
		ExternalBarcodeScannerService.instance = new ExternalBarcodeScannerService();
		Field first = MainMenu.class.getDeclaredField("m_bFirst");
		first.setAccessible(true);
		first.set(null, true);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** A fresh install and a fresh stand-in on a free port; background tasks run at once. */
	public static StandInServer startServer() throws Exception {
		freshInstall();
		if (server != null)
			server.stop();
		server = new StandInServer(Files.createTempDirectory("standin").toFile());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// spinners select as the device's do, not calling back for the same position
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the app leaves cursors to the garbage collector; no report of each
		dalvik.system.CloseGuard.setEnabled(false);
		// the app's sound plays as any short sound would
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		return server;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		T a = Robolectric.buildActivity(type, i).setup().get();
		idle();
		return a;
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	public static void back(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(new Intent(caller, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		resumed(caller);
	}

	/** MainMenu comes to the front again when the screen it started closes. */
	private static void resumed(Activity caller) {
		idle();
		if (mainMenu != null && caller == mainMenu.get()) {
			mainMenu.pause().resume();
			idle();
		}
	}

	/** Waits for work on another thread, running the main looper meanwhile. */
	public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !holds(done); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		if (!holds(done))
			throw new AssertionError("timed out");
	}

	/** Reads the stand-in between two of its calls, never while one is being stored. */
	private static boolean holds(java.util.function.BooleanSupplier done) {
		synchronized (server) {
			return done.getAsBoolean();
		}
	}

	/** Answers the screen that the given one started last, the way that screen would. */
	public static void answer(Activity caller, int resultCode, Intent data) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, resultCode, data);
		resumed(caller);
	}

	/** A tag read by the scanner screen that the given one started. */
	public static void scan(Activity caller, String uid) {
		answer(caller, Activity.RESULT_OK, new Intent().putExtra("m_sRFID", uid));
	}

	/** Picks an entry of a list's context menu, by its title. */
	public static boolean contextMenu(Activity a, View list, int position, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, position, position);
		a.onCreateContextMenu(menu, list, info);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				MenuItem item = menu.getItem(i);
				a.onContextItemSelected((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
						(proxy, m, args) -> m.getName().equals("getMenuInfo") ? info : m.invoke(item, args)));
				idle();
				return true;
			}
		return false;
	}

	/** Picks an entry of the list dialog shown last. */
	public static void item(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/** Starts a screen as the given one would, with the given extras. */
	public static <T extends Activity> T next(Activity from, Class<T> type, Intent extras) {
		T a = Robolectric.buildActivity(type, new Intent(from, type).putExtras(extras)).setup().get();
		idle();
		return a;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Presses a button of the dialog shown last. */
	public static void dialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** FirstStart with the stand-in's config file picked in the file manager and checked. */
	public static FirstStart checkConfigFile(MainMenu main) throws Exception {
		FirstStart first = next(main, FirstStart.class);
		click(first, R.id.btn_firststart_checkFile);
		File caj = server.writeConfigFile(new File(server.dir, "geraet.caj"));
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(caj)));
		click(first, R.id.btn_firststart_checkFile);
		return first;
	}

	/** A fresh install started and configured against a fresh stand-in: MainMenu after the full sync. */
	public static MainMenu configured() throws Exception {
		startServer();
		return configure();
	}

	/** A fresh install on a device with NFC, started and configured against the running stand-in. */
	public static MainMenu configure() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
		mainMenu = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu main = mainMenu.get();
		idle();
		FirstStart first = checkConfigFile(main);
		dialog(DialogInterface.BUTTON_NEGATIVE); // "Ja": full sync
		back(main, first);
		return main;
	}
}
