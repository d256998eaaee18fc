/*
 * Drives the report detail screen through the shipping-note, check-list and signature flows under
 * Robolectric, then checks what they produced: the PDF recorded for report 500 and its text, the
 * local document record, and the server copy of the report. The static helpers build on each
 * other. doneTask prepares the report, sign completes one signature screen, pdf resolves the
 * stored document and reads it page by page, and signedNote chains them for the two shipping-note
 * variants. pdf consumes the next activity started by the detail screen, so it must run right
 * after the step that opened the viewer.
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
import android.view.View;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.brarolor.cajacmobile.customize.criticalcare.ShippingNote_CC;
import de.brarolor.cajacmobile.gui.CaptureSignature;
import de.brarolor.cajacmobile.gui.CreateCheckList;
import de.brarolor.cajacmobile.gui.FacilityReportDetail;
import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.gui.ShippingNote;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.WorkElement;

@RunWith(RobolectricTestRunner.class)
public class PdfTest {

	/** Report 500 active and open, with its first task done. */
	static FacilityReportDetail doneTask(MainMenu main) {
		// Marking the first task "Ok" and storing it comes before DetailTest.activeDetail, so the
		// detail screen is built from the changed status; the PDF checks look for this task's text
		// "Brenner prüfen".
		WorkElement w = DetailTest.tasks().get(0);
		w.m_sStatus = "Ok";
		w.store();
		return DetailTest.activeDetail(main);
	}

	/** Signs in CaptureSignature, which the given screen opened; checks the prefilled name. */
	static void sign(Activity caller, String name) {
		CaptureSignature sign = App.next(caller, CaptureSignature.class);
		assertEquals(name, ((EditText) sign.findViewById(R.id.yourName)).getText().toString());
		// The pad gets a drawing before getsign is pressed, so the signature that is saved is not
		// blank.
		DetailTest.draw(sign.findViewById(R.id.linearLayout));
		App.click(sign, R.id.getsign);
		App.back(caller, sign);
	}

	/** The PDF that the report records, its text, after the PDF viewer was started on it. */
	static String pdf(FacilityReportDetail d) throws Exception {
		FacilityReport r = ReportsTest.report(500);
		CajDocument doc = new CajDocument();
		// The report holds its shipping note as a GUID in m_sShippingNoteFileName; the document
		// record with that GUID holds the file path.
		doc.retrieveBy_m_sGUID(r.m_sShippingNoteFileName);
		assertTrue(doc.isValidId());
		// getNextStartedActivity removes the intent it returns, so the viewer intent is checked
		// once here, and a later call sees only activities started after it.
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Both sides are wrapped in File, so the path taken from the URI and the stored path are
		// compared as pathnames rather than as raw strings.
		assertEquals(new File(doc.m_sPath), new File(view.getData().getPath()));
		PdfReader reader = new PdfReader(doc.m_sPath);
		StringBuilder text = new StringBuilder();
		// PDF pages are numbered from 1, so the loop runs up to getNumberOfPages inclusive; the
		// page texts are joined without a separator.
		for (int p = 1; p <= reader.getNumberOfPages(); p++)
			text.append(new PdfTextExtractor(reader).getTextFromPage(p));
		return text.toString();
	}

	/** The shipping note of the given kind, signed by the contact person: its PDF holds the task and the signer. */
	static void signedNote(FacilityReportDetail d, Class<? extends Activity> type, int signButton) throws Exception {
		shadowOf(d).clickMenuItem(R.id.menu_create_shippingnote);
		Activity note = App.next(d, type);
		App.click(note, signButton);
		App.dialog(DialogInterface.BUTTON_NEGATIVE); // "Ja"
		sign(note, "Hans Hausmann");
		App.back(d, note);
		// By now the note screen has been left; pdf expects the detail screen's next started
		// activity to be the viewer for the new PDF.
		String text = pdf(d);
		// Passing the text as the assertion message prints the extracted PDF text when the check
		// fails.
		assertTrue(text, text.contains("Brenner prüfen"));
		assertTrue(text, text.contains("Hans Hausmann"));
	}

	@Test
	public void shippingNoteIsSignedWrittenShownAndDeleted() throws Exception {
		MainMenu main = App.configured();
		FacilityReportDetail d = doneTask(main);
		signedNote(d, ShippingNote.class, R.id.btn_createshippingnote_subscription);

		shadowOf(d).clickMenuItem(R.id.menu_show_shippingnote);
		assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
		FacilityReport r = ReportsTest.report(500);
		CajDocument doc = new CajDocument();
		// The document is looked up before the delete, while the report still names it, so its
		// path can be checked afterwards.
		doc.retrieveBy_m_sGUID(r.m_sShippingNoteFileName);
		shadowOf(d).clickMenuItem(R.id.menu_delete_shippingnote);
		App.dialog(DialogInterface.BUTTON_NEGATIVE);
		// Deletion is checked on three levels: the file, the document record with that GUID, and
		// the report's reference, which becomes an empty string.
		assertFalse(new File(doc.m_sPath).exists());
		assertFalse(new CajDocument().retrieveBy_m_sGUID(r.m_sShippingNoteFileName).size() > 0);
		assertEquals("", ReportsTest.report(500).m_sShippingNoteFileName);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btnUnterschrift).getVisibility()); // signed again
	}

	@Test
	public void criticalCareShippingNote() throws Exception {
		// The customize value goes onto the server before App.configure, so the configured app
		// runs the critical-care variant, whose note screen and sign button differ.
		App.startServer().record("Config").put("customize", "CRITICALCARE");
		MainMenu main = App.configure();
		signedNote(doneTask(main), ShippingNote_CC.class, R.id.btn_shippingnote_cc_subscription);
	}

	@Test
	public void koestlerCheckListWithTwoSignatures() throws Exception {
		App.startServer().record("Config").put("customize", "KOESTLER");
		MainMenu main = App.configure();
		// The second task is set open, so the "closed tasks only" filter has something to leave
		// out; its text "Anlagendruck" must be missing from the PDF.
		WorkElement open = DetailTest.tasks().get(1);
		open.m_sStatus = "Offen";
		open.store();
		FacilityReportDetail d = doneTask(main);
		((android.widget.RadioButton) d.findViewById(R.id.rbActionsShown_3)).setChecked(true); // closed tasks only
		shadowOf(d).clickMenuItem(R.id.menu_create_shippingnote);
		CreateCheckList list = App.next(d, CreateCheckList.class);
		// Each signature button opens its own capture screen, and sign checks the name prefilled
		// there: Hans Hausmann for the first, Max Meier for the second.
		App.click(list, R.id.btn_createchecklist_subscription_1);
		sign(list, "Hans Hausmann");
		App.click(list, R.id.btn_createchecklist_subscription_2);
		sign(list, "Max Meier");
		// The PDF is created only after both signatures, and its text has to carry both names.
		App.click(list, R.id.btn_createchecklist_createpdf);
		App.back(d, list);
		String text = pdf(d);
		assertTrue(text, text.contains("Brenner prüfen"));
		assertTrue(text, text.contains("Hans Hausmann"));
		assertTrue(text, text.contains("Max Meier"));
		assertFalse(text, text.contains("Anlagendruck")); // an open task that the filter left out
	}

	@Test
	public void detailSignatureGoesUpWithTheReport() throws Exception {
		MainMenu main = App.configured();
		FacilityReportDetail d = doneTask(main);
		App.click(d, R.id.btnUnterschrift);
		sign(d, "Hans Hausmann");
		// Here sign runs on the detail screen itself, and the signature then shows in
		// ivUnterschrift.
		assertNotNull(((android.widget.ImageView) d.findViewById(R.id.ivUnterschrift)).getDrawable());
		// The report is deactivated and the reports sync is started; the test then watches the
		// server's record of report 500.
		shadowOf(d).clickMenuItem(R.id.menu_deactivate_report);
		App.click(main, R.id.btn_syscReports);
		// The condition needs both the image blob and the signatory on the server record, so the
		// assertion after it runs only once both fields have arrived.
		App.until(() -> App.server.find("FacilityReport", "m_nID", "500").get("ImageBlob") != null && "Hans Hausmann".equals(App.server.find("FacilityReport", "m_nID", "500").get("m_sSignatory")));
		assertEquals("Hans Hausmann", App.server.find("FacilityReport", "m_nID", "500").get("m_sSignatory"));
	}
}
