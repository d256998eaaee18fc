/*
 * Tests booking parts between the hand stock, the main stock and the active report, and the checks
 * that refuse a booking. The server helper reads a quantity from the test server and
 * DetailTest.quant reads the local one, and bookings are checked against both. As the assertions
 * imply, part 400 starts at 5 in stock 11 and at 40 in stock 10. Booking 2 to the main stock gives
 * 3 and 42; booking 4 into the hand stock gives 9 and 36. Some tests put settings on the server
 * before App.configure, so the configured app runs with them.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import de.brarolor.cajacmobile.gui.Handlager;
import de.brarolor.cajacmobile.gui.Hauptlager;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.PartToFacilityReport;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

	static float server(int stock, int part) {
		// Walks the server's StockToPart records of the given stock for the one whose m_nParentID
		// equals the part, comparing both as strings, and parses the quantity from its string
		// form; a return of 0 can also mean the part has no record in that stock.
		for (java.util.Map<String, Object> r : App.server.select("StockToPart", "m_cReference", stock))
			if (r.get("m_nParentID").toString().equals(String.valueOf(part)))
				return Float.parseFloat(r.get("m_rQuant").toString());
		return 0;
	}

	static Handlager handStock(MainMenu main) {
		App.click(main, R.id.btn_handlager);
		return App.next(main, Handlager.class);
	}

	@Test
	public void handStockSearchesAndBooksToMainStockAndReport() throws Exception {
		App.startServer().record("Settings").put("CAJMOB.STOCKS.BC", "true"); // the barcode app scans in the stocks
		MainMenu main = App.configure();
		Handlager h = handStock(main);
		ListView lv = (ListView) h.findViewById(R.id.lv_lager);
		assertEquals(1, lv.getCount());
		((EditText) h.findViewById(R.id.et_lager_search)).setText("Heizöl");
		// Searching "Heizöl" empties the list; the scanned article ident "A-400" then brings back
		// its one row.
		App.click(h, R.id.btn_lager_search);
		assertEquals(0, lv.getCount());
		App.click(h, R.id.btn_lager_barcode);
		App.answer(h, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A-400")); // the shelf label carries the article ident
		assertEquals(1, lv.getCount());
		assertTrue(lv.isShown());

		assertTrue(App.contextMenu(h, lv, 0, "Nach Hauptlager buchen ..."));
		// DetailTest.book enters the amount on the booking screen, and the server and the local
		// copy of stock 11 must both show the change.
		DetailTest.book(h, 2);
		assertEquals(3f, server(11, 400), 0);
		assertEquals(42f, server(10, 400), 0);
		assertEquals(3f, DetailTest.quant(11, 400), 0);

		// Report 500 is made the active one, so the hand stock offers booking onto it.
		DetailTest.activeDetail(main);
		h = handStock(main);
		lv = (ListView) h.findViewById(R.id.lv_lager);
		assertTrue(App.contextMenu(h, lv, 0, "Auf Meldung buchen ..."));
		DetailTest.book(h, 1);
		assertEquals(2f, DetailTest.quant(11, 400), 0);
		// The report's part record keeps its quantity as a string, here "1.0".
		assertEquals("1.0", new PartToFacilityReport().retrieveBy_m_nParentID("500").get(0).m_rQuant);
	}

	@Test
	public void bookingOffTheStockWlanIsRefused() throws Exception {
		App.startServer().record("Config").put("customize", "GS");
		App.server.record("Settings").put("CAJMOB.CUSTOMIZE", "GS");
		App.server.record("Settings").put("CAJMOB.HAUPTLAGER.WLAN", "Lager-WLAN");
		MainMenu main = App.configure();
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The device is connected to "Gast" while the main stock requires "Lager-WLAN", so the
		// booking is refused with a message naming the required network, and the server stock
		// stays at 5.
		shadowOf(info).setSSID("Gast");
		shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		Handlager h = handStock(main);
		((EditText) h.findViewById(R.id.et_lager_search)).setText("*");
		App.click(h, R.id.btn_lager_search);
		assertTrue(App.contextMenu(h, (ListView) h.findViewById(R.id.lv_lager), 0, "Nach Hauptlager buchen ..."));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Lager-WLAN"));
		assertEquals(5f, server(11, 400), 0);
	}

	@Test
	public void mainStockBooksIntoTheHandStock() throws Exception {
		MainMenu main = App.configured();
		App.click(main, R.id.btn_hauptlager);
		Hauptlager m = App.next(main, Hauptlager.class);
		ListView lv = (ListView) m.findViewById(R.id.lv_lager);
		assertEquals(2, lv.getCount());
		assertTrue(lv.isShown());
		int row = 0;
		// The row is found by the name prefix "Dichtung" rather than by a fixed position.
		while (!((de.brarolor.cajacmobile.kernel.StockToPart) lv.getItemAtPosition(row)).m_sName.startsWith("Dichtung"))
			row++;
		// A long click opens the booking, and App.idle lets it start before DetailTest.book runs.
		m.onItemLongClick(lv, null, row, row);
		App.idle();
		DetailTest.book(m, 4);
		assertEquals(36f, server(10, 400), 0);
		assertEquals(9f, server(11, 400), 0);
		assertEquals(9f, DetailTest.quant(11, 400), 0);
	}

	@Test
	public void bookingIsRefusedOutsideOneToTheStock() throws Exception {
		MainMenu main = App.configured();
		Handlager h = handStock(main);
		ListView lv = (ListView) h.findViewById(R.id.lv_lager);
		assertTrue(App.contextMenu(h, lv, 0, "Nach Hauptlager buchen ..."));
		de.brarolor.cajacmobile.gui.Buchung booking = App.next(h, de.brarolor.cajacmobile.gui.Buchung.class);
		// Both 0 and 6 are refused and the booking screen stays open: with 5 in stock 11, only
		// amounts from 1 to 5 are accepted.
		for (String refused : new String[] { "0", "6" }) {
			((EditText) booking.findViewById(R.id.et_cajnumberpicker)).setText(refused);
			App.click(booking, R.id.btn_buchung_ok);
			assertTrue(!booking.isFinishing());
		}
		// Cancelling leaves the server stock at 5.
		App.click(booking, R.id.btn_buchung_cancel);
		App.back(h, booking);
		assertEquals(5f, server(11, 400), 0);
	}
}
