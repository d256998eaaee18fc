/*
 * Robolectric tests that open report 500 on a configured device and work through its detail
 * screen. They change the report's type, text, editors, process and signature, then add, edit,
 * filter, copy and scan tasks. They also cover photos and document barcodes, material booked from
 * and back to the hand stock, marking an address as receiver, and pausing, reactivating and
 * finishing the report before a sync. Each test reaches the screen through activeDetail, which
 * first activates the report from the list's context menu and then opens it. Results are checked
 * in local records, read through tasks, quant and the kernel classes, or on the test server after
 * a sync.
 */
package de.brarolor.cajacmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.brarolor.cajacmobile.gui.CaptureSignature;
import de.brarolor.cajacmobile.gui.ChangeReportComment;
import de.brarolor.cajacmobile.gui.DataValuesList;
import de.brarolor.cajacmobile.gui.EditorChooser;
import de.brarolor.cajacmobile.gui.FacilityReportDetail;
import de.brarolor.cajacmobile.gui.FacilityReportList;
import de.brarolor.cajacmobile.gui.ImageView;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.NewAction;
import de.brarolor.cajacmobile.gui.PictureComment;
import de.brarolor.cajacmobile.gui.ProcessChooser;
import de.brarolor.cajacmobile.gui.ValuesList;
import de.brarolor.cajacmobile.gui.WorkElementDetails;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.TaskAssignment;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

/**
 * Each test prepares its own device through App.configured or App.configure, so no state is
 * carried from one test method to the next through fields of this class.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** Report 500 activated from the report list, then opened from it. */
	static FacilityReportDetail activeDetail(MainMenu main) {
		// Activation goes through the context menu entry of report 500's row; assertTrue fails the
		// test if that entry could not be chosen.
		FacilityReportList list = ReportsTest.reportList(main);
		ListView lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		assertTrue(App.contextMenu(list, lv, ReportsTest.row(lv, 500), "Meldung aktivieren ..."));
		// The list screen, its ListView and the row of report 500 are all looked up again after
		// activation instead of reusing the earlier references, and the click on that row is
		// expected to start FacilityReportDetail.
		list = ReportsTest.reportList(main);
		lv = (ListView) list.findViewById(R.id.lv_facilityreportlist);
		list.onItemClick(lv, null, ReportsTest.row(lv, 500), 0);
		return App.next(list, FacilityReportDetail.class);
	}

	static Vector<WorkElement> tasks() {
		// All tasks stored locally under parent ID 500, the report every test here works on; the
		// ID is passed as a string.
		return new WorkElement().retrieveBy_m_nParentID("500");
	}

	@Test
	public void detailsTabChangesTheReport() throws Exception {
		MainMenu main = App.configured();
		FacilityReportDetail d = activeDetail(main);
		// Each field row opens its own chooser screen; after confirming, App.back returns to the
		// detail screen before the next row is tapped, so the steps must stay in this order.
		App.click(d, R.id.llArt);
		ReportsTest.pickValue(d); // "Wartung"
		App.click(d, R.id.llMeldung);
		ChangeReportComment text = App.next(d, ChangeReportComment.class);
		((EditText) text.findViewById(R.id.et_changereportcomment_1)).setText("Heizung warten und entlüften");
		App.click(text, R.id.btn_changereportcomment_2);
		App.back(d, text);
		App.click(d, R.id.llBearbeiter);
		EditorChooser editors = App.next(d, EditorChooser.class);
		((ListView) editors.findViewById(R.id.lv_facilityreportdetail_addresses)).setItemChecked(0, true);
		App.click(editors, R.id.btn_editorchooser_ok);
		App.back(d, editors);
		App.click(d, R.id.llProzess);
		ProcessChooser processes = App.next(d, ProcessChooser.class);
		ListView lv = (ListView) processes.findViewById(R.id.lv_processchooser);
		// Two processes are offered and the first is chosen; the test does not fix which one comes
		// first, so the report's process name is later accepted if it starts with either of them.
		assertEquals(2, lv.getCount());
		assertTrue(lv.isShown());
		processes.onItemClick(lv, null, 0, 0);
		App.back(d, processes);

		App.click(d, R.id.btnUnterschrift);
		CaptureSignature sign = App.next(d, CaptureSignature.class);
		// The signature screen opens with the signatory's name already filled in, the same name
		// later read back from the report.
		assertEquals("Hans Hausmann", ((EditText) sign.findViewById(R.id.yourName)).getText().toString());
		// A stroke is drawn on the pad before the confirm button is pressed; the test then expects
		// the report to point at a signature file that exists.
		draw(sign.findViewById(R.id.linearLayout));
		App.click(sign, R.id.getsign);
		App.back(d, sign);

		// The report is read back from the local store, so each change above must already have
		// been stored, not just shown on screen.
		FacilityReport r = ReportsTest.report(500);
		assertEquals("Wartung", r.m_sActType);
		assertEquals("Heizung warten und entlüften", r.m_sName);
		assertEquals(2, new TaskAssignment().retrieveBy_m_nDocumentID("500", r.m_sGUID).size());
		assertTrue(r.m_sProcessName.startsWith("Wartungsvertrag") || r.m_sProcessName.startsWith("Störungsdienst"));
		assertEquals("Hans Hausmann", r.m_sSignatory);
		assertTrue(new File(r.m_sSignatureFileName).exists());

		// Each contact button starts an outside activity: the contact button a view intent, the
		// e-mail row a send intent, and the business phone row an intent whose data is a tel: URI
		// of the stored number.
		App.click(d, R.id.btnKontakt);
		assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
		App.click(d, R.id.CommunicationEmail);
		assertEquals(Intent.ACTION_SEND, shadowOf(d).getNextStartedActivity().getAction());
		App.click(d, R.id.CommunicationBussiness);
		assertEquals("tel:0911 777888", shadowOf(d).getNextStartedActivity().getData().toString());
	}

	/** A stroke of the finger across the drawing area. */
	static void draw(View pad) {
		// Touches go to the first child of the pad layout. All three events share down time t,
		// their event times step t, t+10 and t+20, and the finger moves from (10,10) through
		// (60,40) to (90,20) with meta state 0.
		View canvas = ((android.view.ViewGroup) pad).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 20, 0));
	}

	@Test
	public void tasksAreAddedEditedFilteredCopiedAndFoundByTag() throws Exception {
		MainMenu main = App.configured();
		FacilityReportDetail d = activeDetail(main);
		// One task is picked from the value list by name and one is typed in by hand with the
		// first type and a name; afterwards report 500 is expected to hold four tasks.
		App.click(d, R.id.btnAddActionFromList);
		ReportsTest.pickValue(d, "Sichtprüfung");
		App.click(d, R.id.btnAddActionManuell);
		NewAction manual = App.next(d, NewAction.class);
		App.click(manual, R.id.ll_newaction_typ);
		ValuesList types = App.next(manual, ValuesList.class);
		types.onItemClick((ListView) types.findViewById(R.id.lv_valueslist), null, 0, 0);
		App.back(manual, types);
		((EditText) manual.findViewById(R.id.et_newaction_1)).setText("Filter tauschen");
		App.click(manual, R.id.btn_newaction_2);
		App.back(d, manual);
		assertEquals(4, tasks().size());

		ListView lv = (ListView) d.findViewById(R.id.lvAction);
		// Row 0 is opened through the context menu, and the new status and comment are set on the
		// details screen; the test relies on leaving it with onBackPressed to store them.
		assertTrue(App.contextMenu(d, lv, 0, "Details anzeigen ..."));
		WorkElementDetails we = App.next(d, WorkElementDetails.class);
		((RadioButton) we.findViewById(R.id.rb_wed_status_2)).setChecked(true); // Ok
		EditText comment = (EditText) we.findViewById(R.id.et_wed_comment);
		comment.setText("Brenner gereinigt");
		we.onBackPressed();
		App.back(d, we);
		// Exactly one task must carry both the Ok status and the new comment, so an edit that
		// lands on several tasks or on none fails.
		int ok = 0;
		for (WorkElement w : tasks())
			if (w.m_sStatus.equals("Ok") && w.m_sComment.equals("Brenner gereinigt"))
				ok++;
		assertEquals(1, ok);

		((RadioButton) d.findViewById(R.id.rbActionsShown_2)).setChecked(true); // open
		// The radio buttons filter the same list in place; shown reads the status of every row now
		// displayed, so the open filter must drop Ok rows but keep Offen ones.
		assertFalse(shown(lv).contains("Ok"));
		assertTrue(shown(lv).contains("Offen"));
		((RadioButton) d.findViewById(R.id.rbActionsShown_3)).setChecked(true); // closed, with their top level
		assertTrue(shown(lv).contains("Ok"));
		((RadioButton) d.findViewById(R.id.rbActionsShown_1)).setChecked(true); // all
		// Back on the all filter the four tasks are listed again; copying row 0 and answering the
		// dialog's positive button adds one task, giving five.
		assertEquals(4, lv.getCount());
		assertTrue(App.contextMenu(d, lv, 0, "Kopieren ..."));
		App.dialog(DialogInterface.BUTTON_POSITIVE); // "Nein": without its content
		assertEquals(5, tasks().size());

		// A tag name is stored directly on the second task so that scanning the same value from
		// the detail screen must find it; the screen then starts WorkElementDetails with that
		// task's m_nID as a string extra.
		WorkElement tagged = tasks().get(1);
		tagged.m_sRFIDTagName = "3405691582";
		tagged.store();
		App.click(d, R.id.btnActionScan);
		App.scan(d, "3405691582");
		Intent opened = shadowOf(d).getNextStartedActivity();
		assertEquals(WorkElementDetails.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(tagged.m_nID), opened.getStringExtra("m_nID"));
	}

	@Test
	public void aTaskThatNeedsATagIsAddedWithTheScannedOne() throws Exception {
		// The test server gets an extra value under HVAKTION.HEIZUNG with m_sData1 set to 1 and
		// sort 20; choosing it is expected to ask for a tag scan before the task is added.
		App.startServer().put("DataValue", App.record("m_nID", "1220", "m_sIdent", "HVAKTION.HEIZUNG", "m_sValue", "Tankanzeige prüfen", "m_sData1", "1", "m_sSort", "20"));
		// The device is configured only after the server already holds the extra value.
		MainMenu main = App.configure();
		FacilityReportDetail d = activeDetail(main);
		App.click(d, R.id.btnAddActionFromList);
		DataValuesList values = App.next(d, DataValuesList.class);
		ExpandableListView lv = (ExpandableListView) values.findViewById(R.id.exlv_datavalueslist);
		// Finds the index of the group whose value is Heizung; the loop relies on such a group
		// being present.
		int heating = 0;
		while (!((de.brarolor.cajacmobile.kernel.DataValue) lv.getExpandableListAdapter().getGroup(heating)).m_sValue.equals("Heizung"))
			heating++;
		// Child 2 of that group is expected to be the new entry, placed by its sort value of 20
		// among the group's children.
		values.onChildClick(lv, null, heating, 2, 0); // "Tankanzeige prüfen"
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith("-Scan benötigt"));
		// After the dialog is confirmed, the scanned value goes to the value list screen, which
		// the test then confirms with its button.
		App.dialog(DialogInterface.BUTTON_POSITIVE); // "Weiter"
		App.scan(values, "3405691582");
		App.click(values, R.id.btn_datavalueslist_1);
		App.back(d, values);
		// The flag becomes true if any task has both the new entry's name and the scanned tag
		// name.
		boolean tagged = false;
		for (WorkElement w : tasks())
			tagged |= w.m_sWorkElementName.equals("Tankanzeige prüfen") && w.m_sRFIDTagName.equals("3405691582");
		assertTrue(tagged);
	}

	/** The states of the tasks a list shows. */
	static java.util.List<String> shown(ListView lv) {
		// Each row's item is cast to WorkElementView, so the list must hold such items; the result
		// keeps row order and may repeat statuses.
		java.util.List<String> states = new java.util.ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			states.add(((de.brarolor.cajacmobile.kernel.WorkElementView) lv.getItemAtPosition(i)).m_sStatus);
		return states;
	}

	@Test
	public void photosAndDocumentBarcodes() throws Exception {
		MainMenu main = App.configured();
		// The barcode is stored on the report before the detail screen opens, so the documents
		// list built on opening is expected to show that one entry.
		FacilityReport r = ReportsTest.report(500);
		r.m_sDocBarcodes = "LS-4711";
		r.store();
		FacilityReportDetail d = activeDetail(main);
		assertEquals(1, ((ListView) d.findViewById(R.id.lvDocuments)).getCount());

		App.click(d, R.id.btn_facilityreportdetail_1);
		// The camera intent names its output file through EXTRA_OUTPUT; the test writes a 40 x 30
		// JPEG at quality 90 there itself, then answers the request with RESULT_OK and no data.
		Intent camera = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File picture = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) { // the camera app's picture
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		App.answer(d, Activity.RESULT_OK, null);
		ListView images = (ListView) d.findViewById(R.id.lvImages);
		assertEquals(1, images.getCount());
		// Taking the picture must add exactly one row to the images list and one jpg document
		// under report 500.
		assertEquals(1, new CajDocument().retrieveCountBy_m_nParentID_AND_m_sExtension("500", "jpg"));

		// A long click on the picture opens it in ImageView, whose edit button leads to the
		// comment screen.
		d.onItemLongClick(images, null, 0, 0);
		ImageView view = App.next(d, ImageView.class);
		App.click(view, R.id.btn_imageview_edit);
		PictureComment comment = App.next(view, PictureComment.class);
		((EditText) comment.findViewById(R.id.et_picturecomment_comment)).setText("Leck am Ventil");
		App.click(comment, R.id.btn_picturecomment_ok);
		App.back(view, comment);
		CajDocument doc = new CajDocument();
		// The document record is found by the picture file's name with the .jpg part removed.
		doc.retrieveBy_m_sFileName(picture.getName().replace(".jpg", ""));
		assertEquals("Leck am Ventil", doc.m_sComment);
		App.click(view, R.id.btn_imageview_delete);
		// Here the negative button of the delete dialog is the one that deletes; afterwards no jpg
		// document remains under report 500 and the file itself is gone.
		App.dialog(DialogInterface.BUTTON_NEGATIVE);
		App.back(d, view);
		assertEquals(0, new CajDocument().retrieveCountBy_m_nParentID_AND_m_sExtension("500", "jpg"));
		assertTrue(!picture.exists());
	}

	static float quant(int stock, int part) {
		de.brarolor.cajacmobile.kernel.StockToPart stp = new de.brarolor.cajacmobile.kernel.StockToPart();
		// The lookup takes the part as parent ID and the stock as reference, both as strings; for
		// example, quant(11, 400) reads the quantity of part 400 held in stock 11.
		stp.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(part), String.valueOf(stock));
		return stp.m_rQuant;
	}

	/** Buchung, opened by the given screen, books the given quantity. */
	static void book(Activity caller, int quant) {
		// Expects the booking screen to have been started by caller, enters the quantity in its
		// number field, confirms, and returns to caller.
		de.brarolor.cajacmobile.gui.Buchung booking = App.next(caller, de.brarolor.cajacmobile.gui.Buchung.class);
		((EditText) booking.findViewById(R.id.et_cajnumberpicker)).setText(String.valueOf(quant));
		App.click(booking, R.id.btn_buchung_ok);
		App.back(caller, booking);
	}

	@Test
	public void materialComesFromAndGoesBackToTheHandStock() throws Exception {
		MainMenu main = App.configured();
		FacilityReportDetail d = activeDetail(main);
		App.click(d, R.id.btnAddMaterialFromBarcode);
		// The barcode scan is answered as a result intent carrying the code under SCAN_RESULT,
		// which is expected to open the booking screen.
		App.answer(d, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
		book(d, 2);
		// Booking 2 leaves 3 of part 400 in stock 11, and booking 1 back later raises it to 4, so
		// stock 11 is where the material comes from and where it returns.
		assertEquals(3f, quant(11, 400), 0);
		ListView material = (ListView) d.findViewById(R.id.lvMaterial);
		assertEquals(1, material.getCount());
		// There are two stock account records after the first booking and four after the second,
		// so each booking is expected to add two.
		assertEquals(2, new de.brarolor.cajacmobile.kernel.StockAccountRecord().retrieve_All_OrderByTransactionID().size());

		assertTrue(App.contextMenu(d, material, 0, "Nach Handlager buchen ..."));
		book(d, 1);
		assertEquals(4f, quant(11, 400), 0);
		assertEquals(4, new de.brarolor.cajacmobile.kernel.StockAccountRecord().retrieve_All_OrderByTransactionID().size());
	}

	@Test
	public void addressesAreMarkedAndMailedAfterUpload() throws Exception {
		// The server's config gets a customize value before the device is configured; the address
		// marking and mail below are checked under that setting.
		App.startServer().record("Config").put("customize", "KOESTLER");
		MainMenu main = App.configure();
		FacilityReportDetail d = activeDetail(main);
		ListView addresses = (ListView) d.findViewById(R.id.lv_facilityreportdetail_addresses);
		assertEquals(1, addresses.getCount());
		// A one-element array lets the anonymous observer count the adapter's change notifications
		// from inside onChanged.
		int[] changes = new int[1];
		addresses.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// One tap on the address must cause exactly one change notification, even after App.idle
		// lets the list lay out again, and must mark the first stored address link as receiver.
		d.onItemClick(addresses, null, 0, 0);
		App.idle(); // the list is laid out again
		assertEquals(1, changes[0]); // the tap, not each row drawn anew
		assertTrue(new de.brarolor.cajacmobile.kernel.HumanToFacilityReport().retrieve_All().get(0).isReceiver());
		// Deactivating the report and then syncing from the main menu should send the server a
		// sendMails call; the test waits until it appears and expects 700 in its params.
		shadowOf(d).clickMenuItem(R.id.menu_deactivate_report);
		App.click(main, R.id.btn_syscReports);
		App.until(() -> App.server.find("Mail", "m_sName", "sendMails") != null);
		assertTrue(App.server.find("Mail", "m_sName", "sendMails").get("params").toString().contains("700"));
	}

	@Test
	public void finishedFromTheOptionsMenuAndUploaded() throws Exception {
		MainMenu main = App.configured();
		FacilityReportDetail d = activeDetail(main);
		// The times list of report 500 must already have rows when the screen opens.
		assertTrue(((ListView) d.findViewById(R.id.lvTimes)).getCount() > 0); // the report's times
		// Pausing stores the work state pause and clears the active report; activating again makes
		// 500 the active report.
		shadowOf(d).clickMenuItem(R.id.menu_pause_report);
		assertEquals("pause", ReportsTest.report(500).m_sWorkState);
		assertTrue(GlobalSettings.instance.m_cAktiveMeldung == null);
		shadowOf(d).clickMenuItem(R.id.menu_activate_report);
		assertEquals(500, (int) GlobalSettings.instance.m_cAktiveMeldung.m_nID);
		// Deactivating finishes the detail screen and stores the state erledigt. The sync then has
		// to carry both that state and at least one task of report 500 to the server, which the
		// test waits for.
		shadowOf(d).clickMenuItem(R.id.menu_deactivate_report);
		assertTrue(d.isFinishing());
		assertEquals("erledigt", ReportsTest.report(500).m_sWorkState);
		App.click(main, R.id.btn_syscReports);
		App.until(() -> "erledigt".equals(App.server.find("FacilityReport", "m_nID", "500").get("m_sWorkState")) && App.server.find("WorkElement", "m_nParentID", 500) != null);
		assertNotNull(App.server.find("WorkElement", "m_nParentID", 500));
	}
}
