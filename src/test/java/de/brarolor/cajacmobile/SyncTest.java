/*
 * Checks the full synchronisation directly, without the GUI. After App.configured() the server
 * must be reachable and the device must hold two persons and two facility reports; a locally
 * stored ResourceTime must then move to the server's ResourceTime table on syncFull() and vanish
 * from the device.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void fullSyncFillsTablesAndUploads() throws Exception {
		App.configured();
		// The first entry of checkAvailability's list must be true before anything else is
		// checked.
		assertEquals(true, AutomatedTasks.checkAvailability().get(0));
		assertEquals(2, new Person().retrieve_All_OrderByLogin().size());
		assertEquals(2, new FacilityReport().retrieve_All().size());

		// a finished time goes up with the next full sync
		ResourceTime t = new ResourceTime();
		t.m_sType = "Sonstiges";
		t.m_sBegin = "17.12.2026 08:00:00";
		t.m_sEnd = "17.12.2026 09:00:00";
		t.m_sActivity = "Schulung";
		// A fresh id from getNextID keeps the new time apart from existing local ids.
		t.m_nID = GlobalSettings.instance.getNextID();
		t.store();
		// Called on the shared AutomatedTasks object directly, so the sync has finished when it
		// returns and no waiting is needed.
		GlobalSettings.instance.m_cAutomatedTasks.syncFull();
		List<java.util.Map<String, Object>> times = App.server.table("ResourceTime");
		assertEquals(1, times.size());
		assertEquals("Schulung", times.get(0).get("m_sActivity"));
		// After the upload the local time is removed, leaving the server's copy as the only one.
		assertTrue(new ResourceTime().retrieve_All().isEmpty());
	}
}
