/*
 * Robolectric tests of the customized variant that the server selects through its customize config
 * and the CAJMOB.CUSTOMIZE setting. They cover registering a mobile tank, refilling a tank vehicle
 * and rolling tanks from the main stock, delivering tanks from a report, the lot number shown for
 * a running vehicle time, the storage worker report and the stocks screen. Most tests start from
 * hmp, which prepares the server and configures the device, and refill opens the refill screen by
 * answering the kind dialog. Results are checked on the test server, through StockTest.server for
 * quantities, or on the screens themselves.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.brarolor.cajacmobile.customize.hmp.CaptureMobilePart;
import de.brarolor.cajacmobile.customize.hmp.NoStock;
import de.brarolor.cajacmobile.customize.hmp.ScanList;
import de.brarolor.cajacmobile.customize.hmp.ScanAction;
import de.brarolor.cajacmobile.customize.hmp.Stocks;
import de.brarolor.cajacmobile.gui.FacilityReportDetail;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

@RunWith(RobolectricTestRunner.class)
public class HmpTest {

	/** A device of the customer HMP. */
	static MainMenu hmp(String... settings) throws Exception {
		// Extra settings come as key, value pairs; with an odd number of arguments, settings[i +
		// 1] is read past the end and throws ArrayIndexOutOfBoundsException.
		App.startServer().record("Config").put("customize", "HMP");
		App.server.record("Settings").put("CAJMOB.CUSTOMIZE", "HMP");
		for (int i = 0; i < settings.length; i += 2)
			App.server.record("Settings").put(settings[i], settings[i + 1]);
		return App.configure();
	}

	@Test
	public void mobileTankIsRegisteredOnline() throws Exception {
		MainMenu main = hmp();
		App.click(main, R.id.btn_capturemobilepart);
		CaptureMobilePart capture = App.next(main, CaptureMobilePart.class);
		App.click(capture, R.id.btn_hmp_capturemobilepart_type);
		ReportsTest.pickValue(capture);
		App.click(capture, R.id.btn_hmp_capturemobilepart_owner);
		ReportsTest.pickValue(capture);
		App.click(capture, R.id.btn_hmp_capturemobilepart_scan);
		App.scan(capture, "1122334455");
		((EditText) capture.findViewById(R.id.et_hmp_capturemobilepart_serialNumber)).setText("RT-0815");
		App.click(capture, R.id.btn_hmp_capturemobilepart_save);
		assertTrue(capture.isFinishing());
		assertNotNull(App.server.find("RFIDTag", "m_sName", "1122334455"));
		assertEquals("Rolltank 1000 l RT-0815", App.server.find("FacilityBase", "m_sIdent", "RT-0815").get("m_sName"));
		assertEquals("Kunde", App.server.find("FacilityBase", "m_sIdent", "RT-0815").get("m_sDescription1"));
	}

	static ScanAction refill(MainMenu main, int button) {
		// The refill button asks which kind of refill to do; button picks the dialog answer, and
		// the ScanAction screen opened afterwards is returned.
		App.click(main, R.id.btn_refill);
		App.dialog(button);
		return App.next(main, ScanAction.class);
	}

	@Test
	public void tankVehicleIsFilledUpToTheOnBoardMaximum() throws Exception {
		MainMenu main = hmp("CAJMOB.MAXAMOUNT.ONBOARD", "30");
		// The same refill from main stock L-10 into vehicle T-13 runs twice against an onboard
		// maximum of 30. The vehicle must end at exactly 30 of part 401, and the second run is
		// expected to report that it is already filled.
		for (int attempt = 0; attempt < 2; attempt++) {
			ScanAction refill = refill(main, DialogInterface.BUTTON_POSITIVE); // "Tankfahrzeug"
			App.click(refill, R.id.btn_hmp_scanaction_mainstock);
			App.scan(refill, "L-10");
			App.click(refill, R.id.btn_hmp_scanaction_destination);
			App.scan(refill, "T-13");
			App.click(refill, R.id.btn_hmp_scanaction_save);
		}
		assertEquals(30f, StockTest.server(13, 401), 0);
		assertEquals(19975f, StockTest.server(10, 401), 0);
		// The condition is that the latest alert dialog's message contains bereits gefüllt, with
		// the empty string used when there is no dialog; the latest toast text only serves as the
		// failure message.
		assertTrue(ShadowToast.getTextOfLatestToast() + "", String.valueOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("bereits gefüllt"));
	}

	@Test
	public void runningTimeOfTheTankVehicleShowsItsLotNumber() throws Exception {
		// The server holds 500 of part 401 in stock 13 with a lot number. After the vehicle's tag
		// starts its time, the main menu is paused and resumed, and the lot number label is then
		// expected to be filled and visible.
		App.startServer().put("StockToPart", App.record("m_nParentID", "401", "m_cReference", "13", "m_rQuant", "500", "m_sLotNo", "L2026-7"));
		MainMenu main = App.configure();
		TimesTest.scan(main, "2882400002"); // the vehicle's tag: its time starts
		App.mainMenu.pause().resume();
		TextView lotNo = (TextView) main.findViewById(R.id.tv_mainmenu_lotno);
		assertEquals("Chargennummer: L2026-7", lotNo.getText().toString());
		assertTrue(lotNo.isShown());
	}

	@Test
	public void rollingTanksAreFilledFromTheMainStock() throws Exception {
		MainMenu main = hmp();
		// The negative answer selects a rolling tank; besides main stock and vehicle, the tank's
		// tag is added to the scan list before saving.
		ScanAction refill = refill(main, DialogInterface.BUTTON_NEGATIVE); // "Rollierender Tank"
		App.click(refill, R.id.btn_hmp_scanaction_mainstock);
		App.scan(refill, "L-10");
		App.click(refill, R.id.btn_hmp_scanaction_destination);
		App.scan(refill, "T-13"); // the vehicle that carries the tanks
		App.click(refill, R.id.btn_hmp_scanaction_scanlist);
		App.scan(refill, "4277009102"); // the tank's tag
		App.click(refill, R.id.btn_hmp_scanaction_save);
		// The main stock must drop to 17000, and the tank's own stock, found on the server as the
		// stock whose parent is 102, must hold 3000 of part 401.
		assertEquals(17000f, StockTest.server(10, 401), 0);
		Object tankStock = App.server.find("Stock", "m_nParentID", "102").get("m_nID");
		assertEquals(3000f, StockTest.server(Integer.parseInt(tankStock.toString()), 401), 0);
	}

	@Test
	public void withoutAVehicleTheTankVehicleIsAskedForThenTanksAreListed() throws Exception {
		MainMenu main = hmp();
		// The task added from the list is expected to open the NoStock screen; scanning T-13 there
		// must show the vehicle's name before continuing.
		FacilityReportDetail d = DetailTest.activeDetail(main);
		App.click(d, R.id.btnAddActionFromList);
		ReportsTest.pickValue(d, "Tanks ausliefern");
		NoStock noStock = App.next(d, NoStock.class);
		App.click(noStock, R.id.btn_hmp_nostock_2);
		App.scan(noStock, "T-13");
		assertEquals("Tankfahrzeug N-HM 1", ((TextView) noStock.findViewById(R.id.tv_hmp_nostock_stock)).getText().toString());
		App.click(noStock, R.id.btn_hmp_nostock_2); // "Fortfahren"
		App.back(d, noStock);
		// The delivery goes on in ScanList, where a tank tag is typed in instead of scanned; one
		// row must be listed before the list is taken over.
		ScanList list = App.next(d, ScanList.class);
		App.click(list, R.id.btn_scanlist_3); // typed in
		de.brarolor.cajacmobile.gui.InputText input = App.next(list, de.brarolor.cajacmobile.gui.InputText.class);
		((EditText) input.findViewById(R.id.et_inputtext_input)).setText("4277009102");
		App.click(input, R.id.btn_inputtext_ok);
		App.back(list, input);
		assertEquals(1, ((android.widget.ListView) list.findViewById(R.id.lv_scanlist)).getCount());
		App.click(list, R.id.btn_scanlist_2); // "Übernehmen"
		App.back(d, list);
		// The delivery counts as recorded if any task of report 500 carries the task name or
		// mentions the tank car in its comment.
		boolean delivered = false;
		for (de.brarolor.cajacmobile.kernel.WorkElement w : DetailTest.tasks())
			delivered |= w.m_sWorkElementName.contains("Tanks ausliefern") || w.m_sComment.contains("Tankwagen 1");
		assertTrue(delivered);
	}

	@Test
	public void storageWorkerGetsAStorageReport() throws Exception {
		// With the storage worker setting, the main menu shows its button. Tapping it starts the
		// report detail screen and makes the active report one with act type Lagertätigkeit on
		// object 103.
		MainMenu main = hmp("CAJMOB.STORAGEWORKER", "true");
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_hmp_storageworker).getVisibility());
		App.click(main, R.id.btn_hmp_storageworker);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(FacilityReportDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("Lagertätigkeit", GlobalSettings.instance.m_cAktiveMeldung.m_sActType);
		assertEquals("103", GlobalSettings.instance.m_cAktiveMeldung.m_sObjekt);
	}

	@Test
	public void stocksOpensWithTheQuantityOfFuel() throws Exception {
		// Stocks opened with an empty intent is expected to show the 120 held in stock 11 as the
		// float text 120.0.
		App.startServer().put("StockToPart", App.record("m_nParentID", "401", "m_cReference", "11", "m_rQuant", "120", "m_sLotNo", "L2026-7"));
		MainMenu main = App.configure();
		Stocks stocks = App.next(main, Stocks.class, new Intent());
		assertEquals("120.0", ((TextView) stocks.findViewById(R.id.tv_hmp_stocks_quant)).getText().toString());
	}
}
