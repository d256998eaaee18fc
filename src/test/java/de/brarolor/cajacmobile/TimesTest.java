/*
 * Drives time tracking by RFID tag scans and the time screens. A scan on MainMenu opens the
 * reader, the tag selects a person, and the menu then offered (picked by index with App.item)
 * starts or ends workday, pause and other times. Each step is checked through ResourceTime queries
 * for open times of a person id and type. A tag of another person toggles that person's time on
 * the active report. scan, OWN_TAG and KARINS_TAG are also used by UsersTest.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.brarolor.cajacmobile.gui.DataValuesList;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.ResourceTimeList;
import de.brarolor.cajacmobile.gui.RunningTimes;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class TimesTest {
	/**
	 * Tag UIDs as the reader delivers them; the tests expect the first to book for person "1" and
	 * the second for person "2".
	 */
	static final String OWN_TAG = "3054118205", KARINS_TAG = "1877351011";

	/** A tag held to the reader that MainMenu's scan button opens. */
	static void scan(MainMenu main, String uid) {
		App.click(main, R.id.btn_scan);
		App.scan(main, uid);
	}

	private static Vector<ResourceTime> open(String person, String type) {
		// Open times for a person id and time type, with an empty third filter argument.
		return new ResourceTime().retrieveBy_OpenAction(person, type, "");
	}

	@Test
	public void workdayPauseAndOtherTimesByOwnTag() throws Exception {
		MainMenu main = App.configured();
		scan(main, OWN_TAG);
		App.item(0); // "Arbeitstag beginnen"
		assertEquals(1, open("1", "Arbeitstag").size());
		scan(main, OWN_TAG);
		App.item(0); // "Pause beginnen"
		assertEquals(1, open("1", "Pause").size());
		scan(main, OWN_TAG); // a running pause is stopped
		assertEquals(0, open("1", "Pause").size());
		scan(main, OWN_TAG);
		App.item(1); // "Arbeitstag abschließen"
		assertEquals(0, open("1", "Arbeitstag").size());

		scan(main, OWN_TAG);
		// With no workday open the menu has one entry fewer, so "Sonstige Zeiten" is at index 1
		// here but at index 2 while a workday runs.
		App.item(1); // "Sonstige Zeiten"
		DataValuesList values = App.next(main, DataValuesList.class);
		ExpandableListView lv = (ExpandableListView) values.findViewById(R.id.exlv_datavalueslist);
		// Two activity groups are offered, and group 0 is picked.
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
		values.onGroupClick(lv, null, 0, 0); // "Fahrzeit"
		App.back(main, values);
		ResourceTime other = GlobalSettings.instance.m_cActivePauseOrEtc;
		assertEquals("Fahrzeit", other.m_sActivity);
		scan(main, OWN_TAG); // the activity is stopped; the workday it opened runs on
		assertEquals(0, new ResourceTime().retrieveBy_OpenActionClassName(new DataValue().getClassName()).size());
		assertEquals(1, open("1", "Arbeitstag").size());

		App.click(main, R.id.btn_syscReports);
		// Three closed times are expected on the server: the first workday, the pause and the
		// Fahrzeit; the second workday is still open and is not counted.
		App.until(() -> App.server.table("ResourceTime").size() == 3);
		for (Map<String, Object> t : App.server.table("ResourceTime")) {
			assertFalse(t.get("m_sBegin").toString().isEmpty());
			assertFalse(t.get("m_sEnd").toString().isEmpty());
		}
	}

	@Test
	public void anotherPersonsTagTogglesTheirTimeOnTheActiveReport() throws Exception {
		MainMenu main = App.configured();
		FacilityReport report = new FacilityReport();
		report.retrieveBy_m_nID(500);
		// Activating report 500 makes it the report that Karin's scan books against; App.idle lets
		// queued main-thread work finish first.
		report.meldung_Aktivieren(main);
		App.idle();
		scan(main, KARINS_TAG);
		Vector<ResourceTime> times = open("2", "Objekteinsatz");
		assertEquals(1, times.size());
		// The time's cost unit is the active report's id.
		assertEquals("500", times.get(0).m_sCostUnit);
		scan(main, KARINS_TAG);
		assertEquals(0, open("2", "Objekteinsatz").size());

		scan(main, KARINS_TAG); // Karin's time runs again
		scan(main, OWN_TAG);
		App.item(0); // "Pause beginnen": each person on the report gets one pause
		assertEquals(1, open("1", "Pause").size());
		assertEquals(1, open("2", "Pause").size());
	}

	@Test
	public void timeListsAndRunningTimeActions() throws Exception {
		MainMenu main = App.configured();
		scan(main, OWN_TAG);
		App.item(0); // workday
		App.click(main, R.id.btn_times);
		ResourceTimeList list = App.next(main, ResourceTimeList.class);
		// One entry: the workday just opened.
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_resourcetimelist)).getCount());

		FacilityReport report = new FacilityReport();
		report.retrieveBy_m_nID(500);
		report.meldung_Aktivieren(main);
		App.idle();
		App.click(main, R.id.btn_runningtimes);
		RunningTimes running = App.next(main, RunningTimes.class);
		ListView lv = (ListView) running.findViewById(R.id.lv_runningtime);
		assertEquals(2, lv.getCount()); // the workday, then the report
		// A long-click on row 1, the report, opens its action menu.
		running.onItemLongClick(lv, null, 1, 1);
		App.item(1); // "Meldung pausieren"
		report.retrieveBy_m_nID(500);
		assertEquals("pause", report.m_sWorkState);
		// Pausing the report removes it from the running list, leaving only the workday.
		assertEquals(1, lv.getCount());
		running.onItemLongClick(lv, null, 0, 0);
		App.item(0); // "Pause beginnen"
		assertEquals(1, open("1", "Pause").size());
		running.onItemLongClick(lv, null, 0, 0); // the running pause is stopped
		assertEquals(0, open("1", "Pause").size());
		scan(main, OWN_TAG);
		App.item(2); // "Sonstige Zeiten"
		ReportsTest.pickValue(main); // "Fahrzeit"
		App.click(main, R.id.btn_runningtimes);
		RunningTimes other = App.next(main, RunningTimes.class);
		ListView times = (ListView) other.findViewById(R.id.lv_runningtime);
		// The Fahrzeit time is taken to be the last row of the reopened list.
		other.onItemLongClick(times, null, times.getCount() - 1, 0);
		App.item(0); // "Zeit für Fahrzeit abschließen"
		scan(main, OWN_TAG); // no activity runs: the menu is offered
		assertEquals("Pause beginnen ...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		running.onItemLongClick(lv, null, 0, 0);
		App.item(1); // "Arbeitstag abschließen"
		// Closing the workday leaves no open time of any kind.
		assertEquals(0, new ResourceTime().retrieveBy_OpenActionAll().size());
	}
}
