/*
 * Exercises the report lists and the screens reached from them: search, the context actions that
 * activate, pause, send back and finish a report, scanning an object tag, and creating reports by
 * hand or from a template. Checks read state afresh, from a newly loaded FacilityReport, from
 * GlobalSettings or from local TaskAssignment records, rather than from the screen objects. After
 * each context action the list is reopened through reportList and the row is looked up again by id
 * with row. PdfTest also uses the static helper report, and ScanningTest uses OBJECT_TAG.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.brarolor.cajacmobile.gui.CallForFacilityReport;
import de.brarolor.cajacmobile.gui.CreateFacilityReport;
import de.brarolor.cajacmobile.gui.DataValuesList;
import de.brarolor.cajacmobile.gui.FacilityReportDetail;
import de.brarolor.cajacmobile.gui.FacilityReportDoneList;
import de.brarolor.cajacmobile.gui.FacilityReportList;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.ObjectFacilityReportList;
import de.brarolor.cajacmobile.gui.SendBackFacilityReport;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.TaskAssignment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	/**
	 * The object tag that the scanning helpers feed in; its object has one report, which
	 * objectTagPicksAReportAsTheActiveOne shows to be report 500.
	 */
	static final String OBJECT_TAG = "2864434397";

	static FacilityReport report(int id) {
		// Each call loads a new instance by id, so the values reflect what has been stored so far;
		// seeing a later change needs another call.
		FacilityReport r = new FacilityReport();
		r.retrieveBy_m_nID(id);
		return r;
	}

	static FacilityReportList reportList(MainMenu main) {
		// The list is opened from the main menu on every call, so it is built from the current
		// data.
		App.click(main, R.id.btn_facilityreportlist);
		return App.next(main, FacilityReportList.class);
	}

	/** The row of a report in a report list. */
	static int row(ListView lv, int id) {
		for (int i = 0; i < lv.getCount(); i++)
			if (((FacilityReport) lv.getItemAtPosition(i)).m_nID == id)
				return i;
		// A missing report fails the test, so a bare call to row also checks that the report is
		// listed.
		throw new AssertionError("no report " + id);
	}

	@Test
	public void listSearchOpenAndContextActions() throws Exception {
		MainMenu main = App.configured();
		FacilityReportList list = reportList(main);
		ListView lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		// Two reports are listed at first. The search "Heizraum" leaves one, at row 0, which the
		// activation then shows to be report 501.
		assertEquals(2, lv.getCount());
		((EditText) list.findViewById(R.id.et_facilityreportlist_search)).setText("Heizraum");
		App.click(list, R.id.btn_facilityreportlist_search);
		assertEquals(1, lv.getCount());
		assertTrue(lv.isShown());

		assertTrue(App.contextMenu(list, lv, 0, "Meldung aktivieren ..."));
		assertEquals(501, (int) GlobalSettings.instance.m_cAktiveMeldung.m_nID);
		list = reportList(main);
		lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		// The list is rebuilt and the row is found by id, because the earlier list still holds the
		// search result.
		assertTrue(App.contextMenu(list, lv, row(lv, 501), "Meldung pausieren ..."));
		// Pausing the report activated just before stores the work state "pause".
		assertEquals("pause", report(501).m_sWorkState);

		list = reportList(main);
		lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		assertTrue(App.contextMenu(list, lv, row(lv, 500), "Meldung zurücksenden ..."));
		SendBackFacilityReport back = App.next(list, SendBackFacilityReport.class);
		((EditText) back.findViewById(R.id.et_sendbackfacilityreport_1)).setText("Kunde nicht angetroffen");
		App.click(back, R.id.btn_sendbackfacilityreport_2);
		assertEquals("zurueck", report(500).m_sWorkState);

		list = reportList(main);
		lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		// onItemClick is called directly with no view; afterwards m_bRead is still 0 and the
		// detail screen has been started.
		list.onItemClick(lv, null, row(lv, 501), 0);
		assertEquals(0, report(501).m_bRead);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(FacilityReportDetail.class.getName(), detail.getComponent().getClassName());

		App.click(main, R.id.btn_donereports);
		FacilityReportDoneList done = App.next(main, FacilityReportDoneList.class);
		assertEquals(1, ((ListView) done.findViewById(R.id.lv_facilityreportlist)).getCount());
	}

	@Test
	public void finishingNeedsTasksAndSubjectUnlessAllowed() throws Exception {
		// Report 503 has a name but no tasks; report 504 has an empty name and one open task. Both
		// are assigned to person 1 and belong to object 100, so each reaches one refusal rule.
		App.startServer().put("FacilityReport", App.record("m_nID", "503", "m_sName", "Rundgang", "m_sWorkState", "neu", "m_sObjekt", "100"));
		App.server.put("FacilityReport", App.record("m_nID", "504", "m_sName", "", "m_sWorkState", "neu", "m_sObjekt", "100"));
		App.server.put("TaskAssignment", App.record("m_nDocumentID", "503", "m_nPersonID", "1"));
		App.server.put("TaskAssignment", App.record("m_nDocumentID", "504", "m_nPersonID", "1"));
		App.server.put("WorkElement", App.record("m_nParentID", "504", "m_sWorkElementName", "Prüfen", "m_sStatus", "Offen", "m_nKeyCount", "0"));
		MainMenu main = App.configure();
		for (int id : new int[] { 503, 504 }) {
			FacilityReportList list = reportList(main);
			ListView lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
			assertTrue(App.contextMenu(list, lv, row(lv, id), "Meldung aktivieren ..."));
			// Activating 504 while 503 is active raises a question; its negative button is the
			// "Ja" choice here, as in the other tests.
			if (id == 504)
				App.dialog(DialogInterface.BUTTON_NEGATIVE); // "Ja": pause the active one
			list = reportList(main);
			lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
			assertTrue(App.contextMenu(list, lv, row(lv, id), "Meldung abschließen ..."));
			// Each report is refused for a different reason, 503 for having no tasks and 504 for
			// lacking a text, and neither reaches "erledigt".
			assertEquals(id == 503 ? "Keine Aufgaben vorhanden" : "Meldungstext benötigt",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertFalse("erledigt".equals(report(id).m_sWorkState));
		}
		// The setting is changed only in memory, not stored; from here on finishing 503 without
		// tasks is allowed.
		GlobalSettings.instance.m_sSV_FinishEmptyReports.m_sValue = "true";
		FacilityReportList list = reportList(main);
		ListView lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		assertTrue(App.contextMenu(list, lv, row(lv, 503), "Meldung aktivieren ..."));
		// 504 is still active from the loop, so activating 503 asks again and is confirmed the
		// same way.
		App.dialog(DialogInterface.BUTTON_NEGATIVE);
		list = reportList(main);
		lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		assertTrue(App.contextMenu(list, lv, row(lv, 503), "Meldung abschließen ..."));
		assertEquals("erledigt", report(503).m_sWorkState);

		// 504, paused, with a shipping note, no report active: finished from the list, its own text missing
		FacilityReport paused = report(504);
		// The note is stored under the GUID the report now names, and the report is stored with
		// it, so the finish attempt from the list meets a report with a shipping note.
		CajDocument note = new CajDocument();
		note.m_sGUID = paused.m_sShippingNoteFileName = "note-504";
		note.store();
		paused.store();
		list = reportList(main);
		lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		assertTrue(App.contextMenu(list, lv, row(lv, 504), "Meldung abschließen ..."));
		// Neither the shipping note nor the allowed empty finish lifts the text rule: 504 is still
		// refused with "Meldungstext benötigt".
		assertEquals("Meldungstext benötigt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	static ObjectFacilityReportList scanObject(MainMenu main) {
		// The scan button and then App.scan with the object tag lead to that object's report list.
		App.click(main, R.id.btn_scan);
		App.scan(main, OBJECT_TAG);
		return App.next(main, ObjectFacilityReportList.class);
	}

	@Test
	public void objectTagPicksAReportAsTheActiveOne() throws Exception {
		MainMenu main = App.configured();
		ObjectFacilityReportList reports = scanObject(main);
		ListView lv = (ListView) reports.findViewById(R.id.lv_objectfacilityreportlist);
		assertEquals(1, lv.getCount());
		// Choosing the object's only report makes it the active one, which is checked after
		// returning to the main menu.
		reports.onItemClick(lv, null, 0, 0);
		App.back(main, reports);
		assertEquals(500, (int) GlobalSettings.instance.m_cAktiveMeldung.m_nID);
		App.click(main, R.id.btn_scan);
		App.scan(main, OBJECT_TAG); // the active report's tag: finish, pause or send back
		// Scanning the active report's tag again offers a choice; App.item(2) picks one, and the
		// screen started for a result carries the report id "500" as a string extra.
		App.item(2);
		assertEquals("500", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("m_nID"));
	}

	/** Picks the first value of the value list that the given screen opened. */
	static void pickValue(android.app.Activity caller) {
		pickValue(caller, null);
	}

	/** Picks the value of the given name (or the first) in the value list that the given screen opened. */
	static void pickValue(android.app.Activity caller, String name) {
		DataValuesList values = App.next(caller, DataValuesList.class);
		ExpandableListView groups = (ExpandableListView) values.findViewById(R.id.exlv_datavalueslist);
		int row = 0;
		// With no name the loop stays at row 0; otherwise it walks the groups until one's m_sValue
		// equals the name exactly.
		while (name != null && !((de.brarolor.cajacmobile.kernel.DataValue) groups.getExpandableListAdapter().getGroup(row)).m_sValue.equals(name))
			row++;
		// The row is passed both as the group position and as its id.
		values.onGroupClick(groups, null, row, row);
		App.back(caller, values);
	}

	@Test
	public void objectTagCreatesANewReport() throws Exception {
		MainMenu main = App.configured();
		ObjectFacilityReportList reports = scanObject(main);
		App.click(reports, R.id.btn_objectfacilityreportlist_1);
		CreateFacilityReport create = App.next(reports, CreateFacilityReport.class);
		App.click(create, R.id.btn_createfacilityreport_type);
		pickValue(create); // "Wartung"
		((EditText) create.findViewById(R.id.et_createfacilityreport_1)).setText("Heizung tropft");
		((ListView) create.findViewById(R.id.lv_createfacilityreport)).setItemChecked(0, true); // Karin Schulz
		// Creating the report with type "Wartung", a comment and one checked person makes it the
		// active report in GlobalSettings.
		App.click(create, R.id.btn_createfacilityreport_2);
		App.back(reports, create);
		App.back(main, reports);

		FacilityReport created = (FacilityReport) GlobalSettings.instance.m_cAktiveMeldung;
		assertEquals("Wartung", created.m_sActType);
		assertEquals("Heizung tropft", created.m_sComment);
		// Two task assignments are stored for the new report, looked up by its id as a string
		// together with its GUID.
		assertEquals(2, new TaskAssignment().retrieveBy_m_nDocumentID(String.valueOf(created.m_nID), created.m_sGUID).size());
		ListView lv = (ListView) reportList(main).findViewById(R.id.lv_facilityreportlist);
		// row serves as the assertion that the new report appears in the report list.
		row(lv, created.m_nID);
	}

	@Test
	public void objectTagCreatesAReportFromATemplate() throws Exception {
		MainMenu main = App.configured();
		ObjectFacilityReportList reports = scanObject(main);
		// The third button leads to creating a report from a template; the first value picked is
		// "Jahreswartung Heizung".
		App.click(reports, R.id.btn_objectfacilityreportlist_3);
		CallForFacilityReport call = App.next(reports, CallForFacilityReport.class);
		App.click(call, R.id.btn_createfacilityreport_type);
		pickValue(call); // "Jahreswartung Heizung"
		App.click(call, R.id.btn_createfacilityreport_2);
		App.back(reports, call);
		// After the template screen returns, a report list opens with showNew set. The created
		// report is found there by its act type, and if several match, the last one is kept.
		FacilityReportList fresh = App.next(reports, FacilityReportList.class);
		assertTrue(fresh.getIntent().getBooleanExtra("showNew", false));
		ListView lv = (ListView) fresh.findViewById(R.id.lv_facilityreportlist);
		FacilityReport created = null;
		for (int i = 0; i < lv.getCount(); i++)
			if (((FacilityReport) lv.getItemAtPosition(i)).m_sActType.equals("Jahreswartung Heizung"))
				created = (FacilityReport) lv.getItemAtPosition(i);
		assertNotNull(created);
		assertTrue(lv.isShown());
		assertNull(GlobalSettings.instance.m_cAktiveMeldung); // it stays new, for the user to activate from the list
		// One task assignment is stored here, against two for the report created by hand.
		assertEquals(1, new TaskAssignment().retrieveBy_m_nDocumentID(String.valueOf(created.m_nID), created.m_sGUID).size());
		row((ListView) reportList(main).findViewById(R.id.lv_facilityreportlist), created.m_nID);
	}
}
