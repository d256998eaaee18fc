/*
 * Robolectric tests of browsing data on a configured device. They cover the object browser with
 * its search, descent into an object and context menu actions, and the document browser
 * downloading a document once and reusing it. They also cover a person's details with call, mail
 * and navigation, and technical equipment whose tag and running time are changed by menu and by
 * scan, then synced. Rows are located by content through office, and started screens are checked
 * through the next intent Robolectric recorded, often read through started.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.brarolor.cajacmobile.gui.CallForFacilityReport;
import de.brarolor.cajacmobile.gui.CreateFacilityReport;
import de.brarolor.cajacmobile.gui.DocumentBrowser;
import de.brarolor.cajacmobile.gui.FacilityBaseBrowser;
import de.brarolor.cajacmobile.gui.FacilityBaseDetail;
import de.brarolor.cajacmobile.gui.HumanDetails;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.TechnicalEquipmentList;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

	/** The object browser, listing all objects. */
	static FacilityBaseBrowser browser(MainMenu main) {
		// The browser is opened from the main menu and its search reset, so the list starts with
		// the three top-level objects the tests expect.
		App.click(main, R.id.btn_rfidtaglist);
		FacilityBaseBrowser b = App.next(main, FacilityBaseBrowser.class);
		App.click(b, R.id.btn_facilitybasebrowser_resetsearch);
		return b;
	}

	/** The row of the office building in the object list. */
	static int office(ListView lv) {
		// Builds each row's view from the adapter with no view to reuse and reads its name,
		// stopping at the first one containing Verwaltung; the loop relies on such a row existing.
		int row = 0;
		while (!((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_facilitybasebrowser_m_sName)).getText().toString().contains("Verwaltung"))
			row++;
		return row;
	}

	static String started(android.app.Activity a) {
		// Takes the next intent recorded as started by a and returns the class name of its target,
		// so each call consumes one intent.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void objectBrowserSearchesGoesDownAndOffersItsActions() throws Exception {
		MainMenu main = App.configured();
		FacilityBaseBrowser b = browser(main);
		ListView lv = (ListView) b.findViewById(R.id.lv_facilitybasebrowser);
		assertEquals(3, lv.getCount());
		((EditText) b.findViewById(R.id.et_facilitybasebrowser_search)).setText("Verwaltung");
		App.click(b, R.id.btn_facilitybasebrowser_search);
		assertEquals(1, lv.getCount());
		assertTrue(lv.isShown());
		b.onItemClick(lv, null, 0, 0); // down to the object's items
		App.idle();
		assertEquals(1, lv.getCount());
		App.click(b, R.id.btn_facilitybasebrowser_back);
		assertEquals(3, lv.getCount());

		int object = office(lv);
		// The office's detail screen is expected to show its ident and name, its tag, and one
		// attribute.
		assertTrue(App.contextMenu(b, lv, object, "Details anzeigen ..."));
		FacilityBaseDetail detail = App.next(b, FacilityBaseDetail.class);
		assertEquals("O-100 Verwaltungsgebäude Nord", ((TextView) detail.findViewById(R.id.tv_facilitybasedetail_name_2)).getText().toString());
		assertEquals("2864434397", ((TextView) detail.findViewById(R.id.tv_rfidtagdetail_rfid_2)).getText().toString());
		assertEquals(1, ((ListView) detail.findViewById(R.id.lv_rfidtagdetail_attr)).getCount());

		assertTrue(App.contextMenu(b, lv, object, "Navigieren ..."));
		App.dialog(android.content.DialogInterface.BUTTON_NEGATIVE); // no position known: "Ja", the target alone
		assertEquals(Intent.ACTION_VIEW, shadowOf(b).getNextStartedActivity().getAction());
		// Creating a report and creating one from a template each start their own screen; the
		// document browser is started with the object's ID 100 as rootID.
		assertTrue(App.contextMenu(b, lv, object, "Meldung erstellen ..."));
		assertEquals(CreateFacilityReport.class.getName(), started(b));
		assertTrue(App.contextMenu(b, lv, object, "Meldung aus Vorlage ..."));
		assertEquals(CallForFacilityReport.class.getName(), started(b));
		assertTrue(App.contextMenu(b, lv, object, "Dokumentenbrowser ..."));
		Intent docs = shadowOf(b).getNextStartedActivity();
		assertEquals(DocumentBrowser.class.getName(), docs.getComponent().getClassName());
		assertEquals("100", docs.getStringExtra("rootID"));
	}

	static DocumentBrowser documents(MainMenu main) {
		// Opens the document browser directly at root 100, the ID the office object passes as
		// rootID.
		return App.next(main, DocumentBrowser.class, new Intent().putExtra("rootID", "100"));
	}

	@Test
	public void documentBrowserDownloadsOpensAndReusesDocuments() throws Exception {
		MainMenu main = App.configured();
		FacilityBaseBrowser b = browser(main);
		ListView objects = (ListView) b.findViewById(R.id.lv_facilitybasebrowser);
		int object = office(objects);
		assertTrue(App.contextMenu(b, objects, object, "Dokumentenbrowser ..."));
		DocumentBrowser docs = App.next(b, DocumentBrowser.class);
		ListView lv = (ListView) docs.findViewById(R.id.lv_documentbrowser);
		assertEquals(2, lv.getCount()); // the folder and the contact
		assertEquals(docs.findViewById(R.id.sv_documentbrowser_1).getWidth(), lv.getWidth()); // full width, under the breadcrumb
		// Details of the contact row start HumanDetails for person 700.
		assertTrue(App.contextMenu(docs, lv, 1, "Details anzeigen ..."));
		Intent person = shadowOf(docs).getNextStartedActivity();
		assertEquals(HumanDetails.class.getName(), person.getComponent().getClassName());
		assertEquals("700", person.getStringExtra("m_nID"));

		docs.onItemClick(lv, null, 0, 0); // into the folder
		App.idle();
		assertEquals(1, lv.getCount());
		// Viewing the folder's document opens it as a PDF from a local file that exists and calls
		// downloadDocument once; viewing it again starts a view intent without a second download.
		assertTrue(App.contextMenu(docs, lv, 0, "Dokument anzeigen ..."));
		Intent view = shadowOf(docs).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		File doc = new File(view.getData().getPath());
		assertTrue(doc.exists());
		assertEquals(1, (int) App.server.calls.get("downloadDocument"));
		assertTrue(App.contextMenu(docs, lv, 0, "Dokument anzeigen ..."));
		assertEquals(Intent.ACTION_VIEW, shadowOf(docs).getNextStartedActivity().getAction());
		assertEquals(1, (int) App.server.calls.get("downloadDocument")); // the cached copy is not older
	}

	@Test
	public void personDetailsShowDataAndCommunication() throws Exception {
		MainMenu main = App.configured();
		// Person 700 is opened directly through its m_nID extra; its two communication rows offer
		// calling and mailing.
		HumanDetails h = App.next(main, HumanDetails.class, new Intent().putExtra("m_nID", "700"));
		assertEquals("Hans", ((TextView) h.findViewById(R.id.tv_humandetails_firstname_1)).getText().toString());
		assertEquals("Nürnberg", ((TextView) h.findViewById(R.id.tv_humandetails_ort)).getText().toString());
		ListView comms = (ListView) h.findViewById(R.id.lv_humandetails_communication);
		assertEquals(2, comms.getCount());
		assertTrue(App.contextMenu(h, comms, 0, "Kontakt anrufen ..."));
		assertEquals(Intent.ACTION_CALL, shadowOf(h).getNextStartedActivity().getAction());
		assertTrue(App.contextMenu(h, comms, 1, "Email an Kontakt senden ..."));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(h).getNextStartedActivity().getAction());
		App.click(h, R.id.btn_humandetails_navigate);
		App.dialog(android.content.DialogInterface.BUTTON_NEGATIVE); // no position known: "Ja", the target alone
		assertEquals(Intent.ACTION_VIEW, shadowOf(h).getNextStartedActivity().getAction());
	}

	@Test
	public void equipmentTagsAndTimes() throws Exception {
		MainMenu main = App.configured();
		App.click(main, R.id.btn_technicalequipmentlist);
		TechnicalEquipmentList list = App.next(main, TechnicalEquipmentList.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_technicalequipmentlist);
		((EditText) list.findViewById(R.id.et_technicalequipmentlist_search)).setText("Bagger");
		App.click(list, R.id.btn_technicalequipmentlist_search);
		assertEquals(1, lv.getCount());
		assertTrue(lv.isShown());
		// Changing the tag waits for a scan, which gives the equipment found by the search the
		// scanned value as its new tag.
		assertTrue(App.contextMenu(list, lv, 0, "RFID-Tag ändern ..."));
		App.scan(list, "2882400099");
		// Starting and stopping from the context menu opens and then closes exactly one time for
		// equipment 300.
		assertTrue(App.contextMenu(list, lv, 0, "Zeit starten ..."));
		assertEquals(1, new ResourceTime().retrieveOpenBy_m_nParentID("300").size());
		assertTrue(App.contextMenu(list, lv, 0, "Zeit stoppen ..."));
		assertEquals(0, new ResourceTime().retrieveOpenBy_m_nParentID("300").size());

		TimesTest.scan(main, "2882400099"); // the equipment's new tag toggles its time
		assertEquals(1, new ResourceTime().retrieveOpenBy_m_nParentID("300").size());
		TimesTest.scan(main, "2882400099");
		assertEquals(0, new ResourceTime().retrieveOpenBy_m_nParentID("300").size());

		// The two sync calls push the new tag and the recorded times to the server, where the
		// equipment must carry the tag and a time of type Gerätezeit must exist.
		GlobalSettings.instance.m_cAutomatedTasks.syncEquipment();
		GlobalSettings.instance.m_cAutomatedTasks.syncResourceTimes();
		assertEquals("2882400099", App.server.find("TechnicalEquipment", "m_nID", 300).get("m_sRFID"));
		assertNotNull(App.server.find("ResourceTime", "m_sType", "Gerätezeit"));
	}
}
