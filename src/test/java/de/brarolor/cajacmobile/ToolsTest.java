/*
 * Covers the tool screens reached from the main menu: the user log, sending log files to a mail
 * app, the picture archive, the version screen and app updates fetched from the server. Settings
 * and files are put on App.server before App.configure() where the device must see them from its
 * start. Updates are followed through the per-device state that the server keeps on Update record
 * 9, read by updateState().
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.PicturesArchive;
import de.brarolor.cajacmobile.gui.UserLogList;
import de.brarolor.cajacmobile.gui.ValuesList;
import de.brarolor.cajacmobile.gui.Version;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void userLogAndLogFilesToTheMailApp() throws Exception {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// hours is the UTC offset at which local time now reads 15:xx; e.g. at 09:xx UTC it is (15
		// - 9 + 24) % 24 = 6, at 20:xx UTC it is 19, which the next line folds to 19 - 24 = -5,
		// keeping offsets within -11..12.
		int hours = (15 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() + 24) % 24;
		java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((hours > 12 ? hours - 24 : hours) * 3600000, "afternoon"));
		MainMenu main = App.configured();
		shadowOf(main).clickMenuItem(R.id.menu_showuserlog);
		UserLogList log = App.next(main, UserLogList.class);
		ListView entries = (ListView) log.findViewById(R.id.lv_userloglist);
		assertTrue(entries.getCount() > 0);
		String logged = ((TextView) entries.getAdapter().getView(0, null, entries).findViewById(R.id.tv_row_userloglist_1)).getText().toString();
		// The default zone is restored before asserting, so a failing assertion does not leave the
		// changed zone for later tests.
		java.util.TimeZone.setDefault(zone);
		// " 16:" is accepted as well, since the hour can roll over between setting the zone and
		// writing the entry.
		assertTrue(logged, logged.contains(" 15:") || logged.contains(" 16:")); // afternoon, on the 24-hour clock

		// A mail package is installed in the shadow package manager so the log transfer has an app
		// to target; the started intent must name that package.
		PackageInfo gmail = new PackageInfo();
		gmail.packageName = "com.google.android.gm";
		gmail.applicationInfo = new android.content.pm.ApplicationInfo();
		gmail.applicationInfo.packageName = gmail.packageName;
		shadowOf(main.getPackageManager()).installPackage(gmail);
		shadowOf(main).clickMenuItem(R.id.menu_transferlog);
		ValuesList files = App.next(main, ValuesList.class);
		ListView lv = (ListView) files.findViewById(R.id.lv_valueslist);
		assertTrue(lv.getCount() > 0);
		// Picking the first file starts the send.
		files.onItemClick(lv, null, 0, 0);
		App.back(main, files);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
		// The attached stream URI must point to a file that exists on disk.
		assertTrue(new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	}

	@Test
	public void pictureArchiveViewsUploadsAndDeletes() throws Exception {
		// Archiving and FTP are switched on at the server before configure, so the device has them
		// from its first settings fetch.
		App.startServer().record("Settings").put("CAJMOB.ARCHIVE.PICTURES", "true");
		App.server.record("Settings").put("CAJMOB.FTP.ACTIVE", "true");
		MainMenu main = App.configure();
		File picture = new File(GlobalSettings.HOME_ARCHIVE, "archiv1.jpg");
		picture.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			// Bitmap.compress writes a real JPEG image into the archive file.
			android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).clickMenuItem(R.id.menu_archive);
		PicturesArchive archive = App.next(main, PicturesArchive.class);
		ListView lv = (ListView) archive.findViewById(R.id.lv_picturesarchive);
		assertEquals(1, lv.getCount());
		assertTrue(App.contextMenu(archive, lv, 0, "Bild anzeigen ..."));
		assertEquals(Intent.ACTION_VIEW, shadowOf(archive).getNextStartedActivity().getAction());
		assertTrue(App.contextMenu(archive, lv, 0, "Bild an Brarolor übertragen ..."));
		// The upload is asynchronous; the wait ends when the file appears in the server's ftp
		// directory.
		App.until(() -> new File(App.server.dir, "ftp/archiv1.jpg").exists());
		assertTrue(App.contextMenu(archive, lv, 0, "Bild löschen ..."));
		// As in the user change dialog, the confirming choice sits on the negative button.
		App.dialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(picture.exists());
		assertEquals(0, lv.getCount());
	}

	@Test
	public void pictureArchiveListsAFileWithoutExtension() throws Exception {
		MainMenu main = App.configured();
		File picture = new File(GlobalSettings.HOME_ARCHIVE, "archiv2");
		picture.getParentFile().mkdirs();
		// An empty file without extension must still be listed and the list shown.
		assertTrue(picture.createNewFile());
		shadowOf(main).clickMenuItem(R.id.menu_archive);
		ListView lv = (ListView) App.next(main, PicturesArchive.class).findViewById(R.id.lv_picturesarchive);
		assertEquals(1, lv.getCount());
		assertTrue(lv.isShown());
	}

	@Test
	public void versionIsShown() throws Exception {
		MainMenu main = App.configured();
		shadowOf(main).clickMenuItem(R.id.menu_version);
		Version version = App.next(main, Version.class);
		assertTrue(((TextView) version.findViewById(R.id.tv_version)).getText().toString().startsWith("Version: 1.00"));
	}

	static String updateState() {
		// The server keeps one column per device, named "state_" plus the device GUID;
		// String.valueOf turns a missing value into "null".
		return String.valueOf(App.server.find("Update", "m_nID", "9").get("state_" + GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue));
	}

	@Test
	public void newerUpdateIsDownloadedAndOffered() throws Exception {
		App.startServer();
		// A built APK under a newer file name is offered by Update record 9; configure is expected
		// to download it into HOME_UPDATES and mark it DOWNLOADED.
		Files.copy(new File("target/update.apk").toPath(), new File(App.server.dir, "files/cajacmobile-1.01.apk").toPath());
		App.server.put("Update", App.record("m_nID", "9", "m_sFileName", "cajacmobile-1.01.apk"));
		MainMenu main = App.configure();
		assertTrue(new File(GlobalSettings.HOME_UPDATES, "cajacmobile-1.01.apk").exists());
		assertEquals("DOWNLOADED", updateState());
		App.mainMenu.pause().resume(); // the next start offers the install
		App.dialog(DialogInterface.BUTTON_POSITIVE); // "Installieren"
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void installedUpdateIsReportedDone() throws Exception {
		App.startServer();
		// The served file is the app's own resources package, so the installed version already
		// matches the update; it is expected to be reported DONE and the local update id cleared.
		Files.copy(new File("target/resources.ap_").toPath(), new File(App.server.dir, "files/cajacmobile.apk").toPath());
		App.server.put("Update", App.record("m_nID", "9", "m_sFileName", "cajacmobile.apk"));
		App.configure(); // at its start the installed version is the update's
		App.until(() -> "DONE".equals(updateState()));
		assertEquals("", GlobalSettings.instance.m_sSV_APKUpdateID.m_sValue);
	}
}
