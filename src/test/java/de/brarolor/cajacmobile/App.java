package de.brarolor.cajacmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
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
		idle();
	}

	/** Waits for work on another thread, running the main looper meanwhile. */
	public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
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

	/** A fresh install started and configured against the running stand-in. */
	public static MainMenu configure() throws Exception {
		MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
		idle();
		FirstStart first = checkConfigFile(main);
		dialog(DialogInterface.BUTTON_NEGATIVE); // "Ja": full sync
		back(main, first);
		return main;
	}
}
