/*
 * Robolectric tests of how the device takes its configuration from the test server. They cover the
 * stored connection settings, the encrypted password, the customize file and the main menu labels,
 * then a refused login and a server with an empty key.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.StringCrypter;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void configFileIsCheckedStoredAndSynced() throws Exception {
		MainMenu main = App.configured();
		GlobalSettings s = GlobalSettings.instance;
		// getConfig reloads the stored settings into GlobalSettings before they are compared.
		s.getConfig();
		assertEquals(App.server.config("host"), s.m_sSV_ServerName.m_sValue);
		assertEquals(String.valueOf(App.server.getPort()), s.m_sSV_Port.m_sValue);
		assertEquals("Servicegeraet 1", s.m_sSV_DeviceName.m_sValue);
		assertEquals("mmeier", s.m_sSV_UserName.m_sValue);
		// The password is stored encrypted: the stored value differs from the plain one but
		// decrypts back to it through StringCrypter.
		assertNotEquals("Fruehling24", s.m_sSV_Password.m_sValue);
		assertEquals("Fruehling24", StringCrypter.instance.decrypt(s.m_sSV_Password.m_sValue));
		assertTrue(new File(GlobalSettings.HOME_CUSTOMIZE_FILE).exists());
		assertEquals("NFC", s.m_sSV_ScannerType.m_sValue);
		assertEquals("Benutzer: mmeier", ((TextView) main.findViewById(R.id.tv_mainmenu_activeuser)).getText().toString());
		assertEquals("Gerät: Servicegeraet 1", ((TextView) main.findViewById(R.id.tv_mainmenu_host)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_handlager).getVisibility());

		// With an https scheme on the stored server name, reloading builds a URI from the scheme,
		// the host and the server's port.
		s.m_sSV_ServerName.m_sValue = "https://" + App.server.config("host"); // a server that takes TLS
		s.m_sSV_ServerName.store();
		s.getConfig();
		assertEquals("https://" + App.server.config("host") + ":" + App.server.getPort(), s.m_sSV_URI.m_sValue);
	}

	@Test
	public void wrongPasswordIsRefusedAndNothingStored() throws Exception {
		// The server expects another password than the one the device sends, so login fails with
		// the shown message and the reloaded user name and port stay empty.
		App.startServer().record("Config").put("password", "Winter23");
		MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
		App.idle();
		App.checkConfigFile(main);
		assertEquals("Benutzername oder Passwort falsch!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		GlobalSettings.instance.getConfig();
		assertEquals("", GlobalSettings.instance.m_sSV_UserName.m_sValue);
		assertEquals("", GlobalSettings.instance.m_sSV_Port.m_sValue);
	}

	@Test
	public void withoutAKeyThePasswordIsSentAndStoredAsItIs() throws Exception {
		// With an empty key, the password is expected in plain form in the settings, and the
		// availability check's first result is true.
		App.startServer().record("Config").put("key", "");
		App.configure();
		GlobalSettings.instance.getConfig();
		assertEquals("Fruehling24", GlobalSettings.instance.m_sSV_Password.m_sValue);
		assertEquals(true, de.brarolor.cajacmobile.service.AutomatedTasks.checkAvailability().get(0));
	}
}
