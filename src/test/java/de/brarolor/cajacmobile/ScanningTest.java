/*
 * Checks three ways a code reaches the app: the NFC reader screen, the barcode app and an external
 * Bluetooth scanner, each leading to the main menu's handling of the code. The NFC test runs
 * ScanTag with the intent the main menu started and hands its result back. The barcode test
 * answers the main menu's request directly. The Bluetooth test writes bytes into a Robolectric
 * socket and waits with App.until for the background reading. GlobalSettings holds the scanner
 * type, the scanner's MAC and name, and the Bluetooth status, which the tests set or read.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.brarolor.cajacmobile.gui.BluetoothRestart;
import de.brarolor.cajacmobile.gui.ExternalScanTag;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.ObjectFacilityReportList;
import de.brarolor.cajacmobile.gui.ScanTag;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {
	static final int NFC_A = 1; // android.nfc.tech.TagTechnology.NFC_A

	@Test
	public void nfcTagBecomesTheUidThatMainMenuActsOn() throws Exception {
		MainMenu main = App.configured();
		App.click(main, R.id.btn_scan);
		// The intent the main menu started for a result is reused to build ScanTag, so the
		// reader's result can be handed back against that same request.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<ScanTag> reader = Robolectric.buildActivity(ScanTag.class, started).setup();
		// Max Meier's card: its id bytes, least significant first
		Tag card = Tag.createMockTag(new byte[] { 0x3d, 0x25, 0x0a, (byte) 0xb6 }, new int[] { NFC_A }, new Bundle[] { new Bundle() }, 0);
		// The tag arrives as a new ACTION_TAG_DISCOVERED intent, as when a card is held to the
		// reader while it runs.
		reader.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
		// The expected value is the id string the reader has to produce from the four bytes above.
		assertEquals("3054118205", shadowOf(reader.get()).getResultIntent().getStringExtra("m_sRFID"));
		// receiveResult delivers the reader's code and intent to the main menu as if ScanTag had
		// finished; App.idle then lets the main menu act on them.
		shadowOf(main).receiveResult(started, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
		App.idle();
		assertEquals("Max Meier", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()); // the workday choice
	}

	@Test
	public void withoutNfcTheReaderSaysSoAndBackCancels() throws Exception {
		App.configured();
		// The NFC feature is switched off before ScanTag is built, so the reader finds no NFC when
		// it starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
		ScanTag reader = Robolectric.buildActivity(ScanTag.class).setup().get();
		assertEquals("Dieses Gerät besitzt kein NFC.\nSie können diese Funktion leider nicht nutzen.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		reader.onBackPressed();
		// Backing out of the reader reports RESULT_CANCELED to its caller.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
	}

	@Test
	public void barcodeAppResultGoesTheSameWay() throws Exception {
		MainMenu main = App.configured();
		// The scanner type is stored, not only set, before the scan button is pressed.
		GlobalSettings.instance.m_sSV_ScannerType.m_sValue = "BARCODE";
		GlobalSettings.instance.m_sSV_ScannerType.store();
		App.click(main, R.id.btn_scan);
		// peek leaves the intent in place; App.answer then answers this request with the object
		// tag as SCAN_RESULT.
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
		App.answer(main, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ReportsTest.OBJECT_TAG));
		// The main menu then opens the object's report list, just as after an NFC scan.
		assertEquals(ObjectFacilityReportList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The Bluetooth scanner sends a code, terminated by CR as such scanners do. */
	static void send(String code) throws Exception {
		android.bluetooth.BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID());
		// The code is followed by a carriage return, and flush pushes the bytes to the reading
		// side.
		shadowOf(socket).getInputStreamFeeder().write((code + "\r").getBytes());
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/**
	 * The scanner's address, used both in the stored settings and by send.
	 */
	static final String MAC = "00:11:22:33:44:55";

	@Test
	public void bluetoothScannerIsRestartedConnectedAndReadsCodes() throws Exception {
		MainMenu main = App.configured();
		GlobalSettings.instance.m_sSV_ScannerType.m_sValue = "EXTERNAL_BARCODE";
		GlobalSettings.instance.m_sSV_ScannerType.store();
		GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue = MAC;
		GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.store();
		GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue = "Scanner CS3070";
		GlobalSettings.instance.m_sSV_ExternalBarcodeName.store();
		// Pausing and resuming the main menu lets it take up the scanner settings stored just
		// before.
		App.mainMenu.pause().resume();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The scanner status is shown in the notification with id 1337; without a connection its
		// text is "Nicht verbunden".
		Notification status = shadowOf(nm).getNotification(1337);
		assertEquals("Nicht verbunden", shadowOf(status).getContentText().toString());

		// The notification's pending intent opens BluetoothRestart, whose first button starts
		// connecting; the test waits until the text names the scanner.
		Intent restart = shadowOf(status.contentIntent).getSavedIntent();
		BluetoothRestart dialog = Robolectric.buildActivity(BluetoothRestart.class, restart).setup().get();
		App.click(dialog, R.id.btn_bluetoothrestart_1);
		App.until(() -> "Verbunden: Scanner CS3070".equals(shadowOf(shadowOf(nm).getNotification(1337)).getContentText().toString()));
		assertEquals("Verbunden: Scanner CS3070", shadowOf(shadowOf(nm).getNotification(1337)).getContentText().toString());

		send(ReportsTest.OBJECT_TAG); // an object's tag, read in MainMenu
		// Codes are read in the background, so the test waits until the main menu has started an
		// activity.
		App.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ObjectFacilityReportList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ExternalScanTag screen = Robolectric.buildActivity(ExternalScanTag.class).setup().get();
		send("4711"); // a shorter code after a longer one
		// ExternalScanTag finishes once it has read a code and returns it as m_sRFID; the result
		// must be exactly "4711", with nothing left over from the ten-character tag sent before.
		App.until(() -> screen.isFinishing());
		assertEquals("4711", shadowOf(screen).getResultIntent().getStringExtra("m_sRFID"));

		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(java.util.UUID.randomUUID()))
				.getInputStreamFeeder().close(); // the scanner is switched off
		App.until(() -> "3".equals(GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue)); // lost, reconnecting
		App.mainMenu.destroy();
	}
}
