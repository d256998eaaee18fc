/*
 * Tests the user list screen: assigning, changing, deleting and uploading RFID tags, switching the
 * device user after a password check, and changing the stored password. Each flow opens UserList
 * from MainMenu, picks a row by its position in the login-ordered person list via row(), and
 * chooses a context-menu entry by its label. Passwords are checked against the server's Person
 * records and kept encrypted in GlobalSettings, which the tests read back after getConfig()
 * reloads the configuration.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.brarolor.cajacmobile.gui.ChangePassword;
import de.brarolor.cajacmobile.gui.ChangeUser;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.UserList;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.StringCrypter;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	private static UserList userList(MainMenu main) {
		App.click(main, R.id.btn_userlist);
		return App.next(main, UserList.class);
	}

	/** The position of a person in the list, ordered by login. */
	private static int row(String login) {
		// Index of the login in retrieve_All_OrderByLogin, used as the list row; it matches the
		// screen only while the list is unfiltered, and an unknown login fails the test.
		int i = 0;
		for (Person p : new Person().retrieve_All_OrderByLogin()) {
			if (p.m_sLogin.equals(login))
				return i;
			i++;
		}
		throw new AssertionError(login);
	}

	private static String tag(String login) {
		Person p = new Person();
		p.retrieveBy_m_sLogin(login);
		return p.m_sRFID;
	}

	@Test
	public void tagsAreAssignedChangedDeletedAndUploaded() throws Exception {
		MainMenu main = App.configured();
		UserList list = userList(main);
		((EditText) list.findViewById(R.id.et_userlist_search)).setText("Meier"); // the device user's own record
		App.click(list, R.id.btn_userlist_search);
		ListView lv = (ListView) list.findViewById(R.id.lv_userlist);
		// The search leaves one row, so position 0 is used rather than row().
		assertEquals(1, lv.getCount());
		assertTrue(lv.isShown());

		assertTrue(App.contextMenu(list, lv, 0, "RFID-Tag ändern ..."));
		App.scan(list, "1234567");
		assertEquals("1234567", tag("mmeier"));
		assertTrue(App.contextMenu(list, lv, row("mmeier"), "RFID-Tag löschen ...")); // the list shows all again
		assertEquals("", tag("mmeier"));
		assertTrue(App.contextMenu(list, lv, row("mmeier"), "RFID-Tag erfassen ..."));
		App.scan(list, "7654321");
		assertEquals("7654321", tag("mmeier"));

		// Called on the shared AutomatedTasks object directly, so the upload has finished when it
		// returns.
		GlobalSettings.instance.m_cAutomatedTasks.syncUsers();
		assertEquals("7654321", App.server.find("Person", "m_sLogin", "mmeier").get("m_sRFID"));
		assertEquals(true, AutomatedTasks.checkAvailability().get(0)); // the server kept the password
	}

	private static ChangeUser changeUserTo(MainMenu main, String login, String password) {
		UserList list = userList(main);
		// row(login) is valid here because the list opens unfiltered.
		assertTrue(App.contextMenu(list, list.findViewById(R.id.lv_userlist), row(login), "Benutzer wechseln ..."));
		ChangeUser change = App.next(list, ChangeUser.class);
		((EditText) change.findViewById(R.id.et_changepassword_1)).setText(password);
		// The first press checks the password; callers press again where a confirmation follows.
		App.click(change, R.id.btn_changepassword_2);
		return change;
	}

	@Test
	public void changeUserChecksThePasswordAndSwitches() throws Exception {
		MainMenu main = App.configured();
		// Without permission 1102 the switched-to user lacks running times, which the hidden
		// button confirms at the end.
		App.server.table("Permissions").remove(App.server.find("Permissions", "m_nID", "1102")); // Karin's running times
		// Fruehling24 is the configured device user's password (see differingPasswordsAreRefused),
		// not Karin's, so the check fails and the screen stays open.
		ChangeUser wrong = changeUserTo(main, "kschulz", "Fruehling24");
		assertEquals("Fehler bei der Überprüfung des Passworts!", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());

		TimesTest.scan(main, TimesTest.OWN_TAG);
		App.item(0); // the old user's workday
		ChangeUser right = changeUserTo(main, "kschulz", "Sommer25");
		// Pressed again, now with a workday open, the switch asks whether to close open times
		// first.
		App.click(right, R.id.btn_changepassword_2);
		App.dialog(DialogInterface.BUTTON_NEGATIVE); // "Ja": close open times and switch
		assertTrue(right.isFinishing());
		GlobalSettings.instance.getConfig();
		assertEquals("kschulz", GlobalSettings.instance.m_sSV_UserName.m_sValue);
		assertEquals("Sommer25", StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue));
		// The switch logs the old user off report 500, and the uploaded workday belongs to person
		// 1, the old user.
		assertEquals("abmeldung", App.server.find("FacilityReport", "m_nID", "500").get("m_sWorkState"));
		assertEquals("1", String.valueOf(App.server.find("ResourceTime", "m_sType", "Arbeitstag").get("m_nParentID")));
		// Pausing and resuming MainMenu makes it show the new user and that user's permissions.
		App.mainMenu.pause().resume();
		assertEquals("Benutzer: kschulz", ((TextView) main.findViewById(R.id.tv_mainmenu_activeuser)).getText().toString());
		assertFalse(main.findViewById(R.id.btn_technicalequipmentlist).isShown()); // the old user's permissions are gone
		assertFalse(main.findViewById(R.id.btn_runningtimes).isShown());
	}

	private static ChangePassword changePassword(MainMenu main, String first, String second) {
		UserList list = userList(main);
		assertTrue(App.contextMenu(list, list.findViewById(R.id.lv_userlist), row("mmeier"), "Passwort ändern ..."));
		ChangePassword change = App.next(list, ChangePassword.class);
		((EditText) change.findViewById(R.id.et_changepassword_1)).setText(first);
		((EditText) change.findViewById(R.id.et_changepassword_2)).setText(second);
		App.click(change, R.id.btn_changepassword_2);
		return change;
	}

	@Test
	public void changedPasswordIsCheckedThenStoredEncrypted() throws Exception {
		MainMenu main = App.configured();
		// The server's record for mmeier is given the new password so that checking Herbst25
		// succeeds.
		App.server.find("Person", "m_sLogin", "mmeier").put("password", "Herbst25");
		ChangePassword change = changePassword(main, "Herbst25", "Herbst25");
		// The second press completes the change after the first one checked the entry.
		App.click(change, R.id.btn_changepassword_2);
		assertTrue(change.isFinishing());
		GlobalSettings.instance.getConfig();
		// The stored value differs from the plain text yet decrypts back to it.
		assertNotEquals("Herbst25", GlobalSettings.instance.m_sSV_Password.m_sValue);
		assertEquals("Herbst25", StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue));
	}

	@Test
	public void differingPasswordsAreRefused() throws Exception {
		MainMenu main = App.configured();
		// Baseline of isAvailable calls: mismatched entries must be refused before any server
		// check.
		int checks = App.server.calls.get("isAvailable");
		changePassword(main, "Herbst25", "Herbst52");
		assertEquals("Die angegebenen Passwörter stimmen nicht überein. Bitte überprüfen Sie ihre Eingabe.", ShadowToast.getTextOfLatestToast());
		assertEquals(checks, (int) App.server.calls.get("isAvailable"));
		GlobalSettings.instance.getConfig();
		// The stored password is still the configured Fruehling24.
		assertEquals("Fruehling24", StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue));
	}
}
