/*
 * Checks the configuration screen against a fully configured install. Values entered and saved
 * come back from GlobalSettings and are shown again when the screen reopens. A scanner picked from
 * the Bluetooth-bonded devices is stored by name and address. The orientation menu entry flips the
 * requested orientation and stores it. Each test builds its own install and server through
 * App.configured().
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.brarolor.cajacmobile.gui.Configuration;
import de.brarolor.cajacmobile.gui.DeviceList;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	/**
	 * Opens the screen through MainMenu's options menu, then builds the activity that the click
	 * started.
	 */
	private static Configuration open(MainMenu main) {
		shadowOf(main).clickMenuItem(R.id.menu_configuration);
		return App.next(main, Configuration.class);
	}

	@Test
	public void settingsAreStoredAndShownAgain() throws Exception {
		MainMenu main = App.configured();
		Configuration c = open(main);
		// The password field shows the password that setup configured.
		assertEquals("Fruehling24", ((EditText) c.findViewById(R.id.et_configuration_password_1)).getText().toString());
		((EditText) c.findViewById(R.id.et_configuration_webservice_2)).setText("8089");
		((RadioButton) c.findViewById(R.id.rb_configuration_scanner_3)).setChecked(true);
		((RadioButton) c.findViewById(R.id.rb_configuration_automatic_on)).setChecked(true);
		((EditText) c.findViewById(R.id.tv_configuration_gps_2)).setText("30");
		((EditText) c.findViewById(R.id.tv_configuration_sync_2)).setText("120");
		((CheckBox) c.findViewById(R.id.cb_configuration_handlager)).setChecked(true);
		App.click(c, R.id.btn_configuration_1);
		// Saving must close the screen; the checks below read only what was stored.
		assertTrue(c.isFinishing());

		// getConfig() runs before the fields are read, so the checks use what it loads.
		GlobalSettings.instance.getConfig();
		GlobalSettings s = GlobalSettings.instance;
		assertEquals("8089", s.m_sSV_Port.m_sValue);
		// The third scanner radio button is stored as "EXTERNAL_BARCODE", and the automatic-sync
		// on button as "1".
		assertEquals("EXTERNAL_BARCODE", s.m_sSV_ScannerType.m_sValue);
		assertEquals("1", s.m_sSV_AutomaticSync.m_sValue);
		assertEquals("30", s.m_sSV_GPSSleepTime.m_sValue);
		assertEquals("120", s.m_sSV_SynchSleepTime.m_sValue);
		assertEquals("1", s.m_sSV_ShowZeroQuantInHandlager.m_sValue);
		// Only cb_configuration_handlager was ticked, so the other zero-quantity setting stays
		// "0".
		assertEquals("0", s.m_sSV_ShowZeroQuantInHauptlager.m_sValue);

		// Reopening checks the other direction: the screen fills its fields from the stored
		// settings.
		c = open(main);
		assertEquals("8089", ((EditText) c.findViewById(R.id.et_configuration_webservice_2)).getText().toString());
		assertTrue(((RadioButton) c.findViewById(R.id.rb_configuration_scanner_3)).isChecked());
		assertTrue(((RadioButton) c.findViewById(R.id.rb_configuration_automatic_on)).isChecked());
		assertEquals("120", ((TextView) c.findViewById(R.id.tv_configuration_sync_2)).getText().toString());
		assertTrue(((CheckBox) c.findViewById(R.id.cb_configuration_handlager)).isChecked());
	}

	@Test
	public void externalScannerIsPickedFromBondedDevices() throws Exception {
		MainMenu main = App.configured();
		BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(scanner).setName("Scanner CS3070");
		// The emulated adapter reports one bonded device, so the device list must have exactly one
		// row.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scanner));
		Configuration c = open(main);
		((RadioButton) c.findViewById(R.id.rb_configuration_scanner_3)).setChecked(true);
		App.click(c, R.id.btn_configuration_scanner_1);
		DeviceList list = App.next(c, DeviceList.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_devicelist_1);
		assertEquals(1, lv.getCount());
		// Clicks row 0 without a view; the list's item listener receives position 0.
		lv.performItemClick(null, 0, 0);
		// back() hands DeviceList's result to Configuration before the save button is pressed.
		App.back(c, list);
		App.click(c, R.id.btn_configuration_1);

		GlobalSettings.instance.getConfig();
		assertEquals("Scanner CS3070", GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue);
		assertEquals("00:11:22:33:44:55", GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue);
	}

	@Test
	public void orientationToggleIsStoredAndApplied() throws Exception {
		MainMenu main = App.configured();
		int before = main.getRequestedOrientation();
		shadowOf(main).clickMenuItem(R.id.menu_orientation);
		// The menu entry turns portrait into landscape and any other value into portrait; a start
		// in portrait therefore expects landscape.
		int expected = before == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		assertEquals(expected, main.getRequestedOrientation());
		GlobalSettings.instance.getConfig();
		// The stored value is the ActivityInfo constant as decimal text, the form that screens
		// such as Buchung read with Integer.parseInt.
		assertEquals(String.valueOf(expected), GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue);
	}
}
