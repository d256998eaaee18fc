/*
 * Shows the quality-assurance checklist for one facility report, collects two signatures for it
 * and renders the checklist as a PDF. onCreate loads the report whose ID the caller passes in the
 * "dataMap" extra. init fills the header labels, checkForSignature reloads the report and sets up
 * the signature area, and createCheckList keeps only the work elements the caller listed, sorts
 * them and draws one row each. The signature buttons open CaptureSignature, and onActivityResult
 * stores the returned signatory, file and timestamp on the report before redrawing the signature
 * area. The PDF button shows only once both signature file names are set. createPDF then writes
 * the file on a background thread from the same sorted executedActions list and returns the file
 * name to the caller.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.X;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

/**
 * One activity serves as click listener for the two signature buttons and the PDF button; onClick
 * tells them apart by view ID.
 */
public class CreateCheckList extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which signature slot a CaptureSignature result
	 * fills: the company slot or the site management slot.
	 */
	private static final int REQUEST_SUBSCRIPTION_1 = 0;
	private static final int REQUEST_SUBSCRIPTION_2 = 1;

	/**
	 * Serializable map handed over by the caller. It is read again in createCheckList, createPDF
	 * and onActivityResult, so it must stay set for the whole life of the activity.
	 */
	private HashMap<String, Object> dataMap;
	/**
	 * Collects every random view ID produced by createGUID; entries are only ever appended.
	 */
	private Vector<Integer> viewIDs;
	/**
	 * Progress dialog built once in onCreate, shown when the PDF task starts and dismissed in
	 * onPostExecute.
	 */
	private AlertDialog cajDialog;

	/**
	 * Stays null unless the report names a facility base in m_sObjekt; createPDF checks for null
	 * before reading its ident.
	 */
	private FacilityBase base;
	/**
	 * Working copy of the report; refreshReport swaps it for a fresh database load whenever that
	 * load yields a valid ID.
	 */
	private FacilityReport report;

	/**
	 * Work elements shown on screen. It is filled and sorted in createCheckList, and createPDF
	 * reads it in the same order, so the screen and the PDF list rows identically.
	 */
	private ArrayList<WorkElement> executedActions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createchecklist);

		viewIDs = new Vector<Integer>();

		// dataMap is assigned only when the extra exists, but it is dereferenced right after.
		// Callers must pass "dataMap" containing "report.m_nID" and "workElementIDs".
		if (this.getIntent() != null && this.getIntent().hasExtra("dataMap")) {
			dataMap = (HashMap<String, Object>) getIntent().getExtras().getSerializable("dataMap");
		}

		// Every label in init and every signature field depends on this load, so it must run
		// before init.
		report = new FacilityReport();
		report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());

		// The dialog text means "Creating PDF" / "Please wait".
		cajDialog = new CajProgressDialog(this, "Erzeugt PDF", "Bitte warten ...").create();

		init();
	}

	@Override
	protected void onDestroy() {
		// Deletes the icon copies that loadImages wrote to the temp folder, so the next PDF run
		// copies them fresh from the resources. The fields are still null if no PDF was generated,
		// hence the null checks.
		super.onDestroy();
		if (icon_ok != null && icon_ok.exists()) {
			icon_ok.delete();
		}
		if (icon_ok_topLevel != null && icon_ok_topLevel.exists()) {
			icon_ok_topLevel.delete();
		}
		if (icon_error != null && icon_error.exists()) {
			icon_error.delete();
		}
		if (icon_error_topLevel != null && icon_error_topLevel.exists()) {
			icon_error_topLevel.delete();
		}
		if (icon_void != null && icon_void.exists()) {
			icon_void.delete();
		}
		if (icon_void_topLevel != null && icon_void_topLevel.exists()) {
			icon_void_topLevel.delete();
		}
	}

	/**
	 * Paths of icon copies in GlobalSettings.HOME_TMP, set by loadImages. Each status has a plain
	 * variant and a top-level variant; the top-level variant is picked for top-level rows.
	 */
	private File icon_ok;
	private File icon_ok_topLevel;
	private File icon_error;
	private File icon_error_topLevel;
	private File icon_void;
	private File icon_void_topLevel;

	/**
	 * Copies the six icon drawables into PNG files so the PDF code can decode them by path. A file
	 * that already exists is not copied again, but its field is still assigned. Any exception is
	 * logged and ends the method, so the fields after the failing step keep their previous value,
	 * which is null on a first run.
	 */
	private void loadImages() {
		try {
			icon_ok = new File(GlobalSettings.HOME_TMP + File.separator + "icon_ok" + ".png");
			if (!icon_ok.exists()) {
				InputStream is = getResources().openRawResource(R.drawable.check_white64x64);
				OutputStream os = new FileOutputStream(icon_ok);
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read reports no more data.
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
			icon_ok_topLevel = new File(GlobalSettings.HOME_TMP + File.separator + "icon_ok_topLevel" + ".png");
			if (!icon_ok_topLevel.exists()) {
				InputStream is = getResources().openRawResource(R.drawable.check_toplevel64x64);
				OutputStream os = new FileOutputStream(icon_ok_topLevel);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
			icon_error = new File(GlobalSettings.HOME_TMP + File.separator + "icon_error" + ".png");
			if (!icon_error.exists()) {
				InputStream is = getResources().openRawResource(R.drawable.error_white64x64);
				OutputStream os = new FileOutputStream(icon_error);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
			icon_error_topLevel = new File(GlobalSettings.HOME_TMP + File.separator + "icon_error_topLevel" + ".png");
			if (!icon_error_topLevel.exists()) {
				InputStream is = getResources().openRawResource(R.drawable.error_toplevel64x64);
				OutputStream os = new FileOutputStream(icon_error_topLevel);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
			icon_void = new File(GlobalSettings.HOME_TMP + File.separator + "icon_void" + ".png");
			if (!icon_void.exists()) {
				InputStream is = this.getResources().openRawResource(R.drawable.white64x64);
				OutputStream os = new FileOutputStream(icon_void);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
			icon_void_topLevel = new File(GlobalSettings.HOME_TMP + File.separator + "icon_void_topLevel" + ".png");
			if (!icon_void_topLevel.exists()) {
				InputStream is = getResources().openRawResource(R.drawable.toplevel64x64);
				OutputStream os = new FileOutputStream(icon_void_topLevel);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
	}

	/**
	 * Initialisiert die Startseite
	 */
	private void init() {

		TextView tvHeader = (TextView) findViewById(R.id.tv_createchecklist_header);
		tvHeader.setText("QS-Management");
		LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the header logo at the right, vertically centred next to the title.
		paramsHeader.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		android.widget.ImageView ivHeader = (android.widget.ImageView) findViewById(R.id.iv_createchecklist_header);
		// The logo drawable depends on the active customization flag.
		if (Customizer.isCustomized_KOESTLER()) {
			ivHeader.setImageResource(R.drawable.logo_koestler_transparent);
		} else {
			ivHeader.setImageResource(R.drawable.brarolor_logo72x72);
		}
		ivHeader.setLayoutParams(paramsHeader);

		TextView tvDetails1 = (TextView) findViewById(R.id.tv_createchecklist_details_1);
		// Only the process name is also checked for null; the other report fields below are read
		// with length() directly.
		if (report.m_sProcessName != null && report.m_sProcessName.length() > 0) {
			tvDetails1.setText("Projekt: " + report.m_sProcessName);
		} else {
			// INVISIBLE keeps the label's space in the layout, so rows do not shift when a value
			// is missing.
			tvDetails1.setVisibility(android.widget.TextView.INVISIBLE);
		}
		TextView tvDetails2 = (TextView) findViewById(R.id.tv_createchecklist_details_2);
		if (report.m_sActType.length() > 0) {
			tvDetails2.setText("Gewerk: " + report.m_sActType);
		} else {
			tvDetails2.setVisibility(android.widget.TextView.INVISIBLE);
		}

		TextView tvMoreDetails1 = (TextView) findViewById(R.id.tv_createchecklist_moredetails_1);
		if (report.m_sObjekt.length() > 0) {
			base = new FacilityBase();
			// m_sObjekt holds the facility base ID as text and is parsed as an int. The label is
			// shown only if that ID loads a valid record.
			base.retrieveBy_m_nID(Integer.parseInt(report.m_sObjekt));
			if (base.isValidId()) {
				tvMoreDetails1.setText("Bau-Nr: " + base.m_sIdent);
			} else {
				tvMoreDetails1.setVisibility(android.widget.TextView.INVISIBLE);
			}
		} else {
			tvMoreDetails1.setVisibility(android.widget.TextView.INVISIBLE);
		}
		TextView tvMoreDetails2 = (TextView) findViewById(R.id.tv_createchecklist_moredetails_2);
		if (report.m_sContactPerson.length() > 0) {
			tvMoreDetails2.setText("Firma: " + report.m_sContactPerson);
		} else {
			tvMoreDetails2.setVisibility(android.widget.TextView.INVISIBLE);
		}

		// Runs before createCheckList because it reloads the report from the database through
		// refreshReport.
		checkForSignature();

		TextView tvComment = (TextView) findViewById(R.id.tv_createchecklist_comment);
		LinearLayout llComment = (LinearLayout) findViewById(R.id.ll_createchecklist_comment);
		// Shows the fixed confirmation text in the small style; the comment block is hidden
		// entirely (GONE) only if the text is empty.
		if ((TEXTCOMMENT).length() > 0) {
			tvComment.setText(TEXTCOMMENT);
			tvComment.setTextAppearance(this, R.style.koestler_text_small);
		} else {
			llComment.setVisibility(android.widget.LinearLayout.GONE);
		}

		createCheckList();
	}

	/**
	 * Stellt die Check-Liste dar
	 * 
	 */
	private void createCheckList() {

		// Builds the on-screen table: one header row, then a separator line and a row for each
		// executed action.
		LinearLayout llCheckList = (LinearLayout) findViewById((R.id.ll_createchecklist_table));

		// Fixed pixel widths of 100/400/100/400 with weight 0, so the columns never stretch. The
		// header and every row reuse these four objects, which keeps the columns aligned.
		LinearLayout.LayoutParams lpColumn1 = new LinearLayout.LayoutParams(100,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		lpColumn1.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams lpColumn2 = new LinearLayout.LayoutParams(400,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		lpColumn2.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams lpColumn3 = new LinearLayout.LayoutParams(100,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		lpColumn3.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams lpColumn4 = new LinearLayout.LayoutParams(400,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		lpColumn4.gravity = Gravity.CENTER_VERTICAL;

		// Table-Header
		LinearLayout llTableHeader = new LinearLayout(this);
		llTableHeader.setOrientation(LinearLayout.HORIZONTAL);

		TextView tvColumn1 = new TextView(this);
		tvColumn1.setLayoutParams(lpColumn1);
		tvColumn1.setText("Nr.");
		tvColumn1.setGravity(Gravity.CENTER_VERTICAL);
		tvColumn1.setTextAppearance(this, R.style.koestler_text_shippingnote_header);

		TextView tvColumn2 = new TextView(this);
		tvColumn2.setLayoutParams(lpColumn2);
		tvColumn2.setText("QS-System");
		tvColumn2.setGravity(Gravity.CENTER_VERTICAL);
		tvColumn2.setTextAppearance(this, R.style.koestler_text_shippingnote_header);

		TextView tvColumn3 = new TextView(this);
		tvColumn3.setLayoutParams(lpColumn3);
		tvColumn3.setText("gem. LV");
		tvColumn3.setGravity(Gravity.CENTER_VERTICAL);
		tvColumn3.setTextAppearance(this, R.style.koestler_text_shippingnote_header);

		TextView tvColumn4 = new TextView(this);
		tvColumn4.setLayoutParams(lpColumn4);
		tvColumn4.setText("Bemerkung");
		tvColumn4.setGravity(Gravity.CENTER_VERTICAL);
		tvColumn4.setTextAppearance(this, R.style.koestler_text_shippingnote_header);

		llTableHeader.addView(tvColumn1);
		llTableHeader.addView(tvColumn2);
		llTableHeader.addView(tvColumn3);
		llTableHeader.addView(tvColumn4);

		llCheckList.addView(llTableHeader);

		// Separator one pixel high across the full width, shared by all rows.
		android.view.ViewGroup.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);

		executedActions = new ArrayList<WorkElement>();

		// Takes the work elements whose parent is this report and which the caller listed under
		// "workElementIDs", before sorting.
		WorkElement tmpWE = new WorkElement();
		// Loads all work elements whose parent is this report. The loop below keeps only those
		// whose ID the caller listed.
		Vector<WorkElement> tmpALW = tmpWE.retrieveBy_m_nParentID(report.m_nID.toString());

		for (WorkElement w : tmpALW) {
			// The IDs are compared as strings, so the caller's list must hold
			// String.valueOf(m_nID) values, e.g. "17", not Integer 17.
			if (((ArrayList<String>) dataMap.get("workElementIDs")).contains(String.valueOf(w.m_nID)))
				executedActions.add(w);
		}

		// Sortieren
		sortList();

		// Ergebnisse anzeigen
		for (WorkElement we : executedActions) {

			// The separator is added before each row, so there is a line under the header and
			// between rows but none after the last row.
			View separator = new View(this);
			separator.setBackgroundColor(getResources().getColor(R.color.color_text));
			separator.setLayoutParams(paramsSeparator);
			llCheckList.addView(separator);

			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// Top-level rows get the highlight background and bold text in every cell.
			if (we.isTopLevel()) {
				ll.setBackgroundResource(R.color.color_toplevelWE);
			}
			TextView tv_nr = new TextView(this);
			// Shows the sort field without leading zeros, e.g. "0012" becomes "12".
			tv_nr.setText(formatSortFieldForView(we.m_sSortField));
			tv_nr.setLayoutParams(lpColumn1);
			tv_nr.setGravity(Gravity.CENTER_VERTICAL);
			if (we.isTopLevel()) {
				tv_nr.setTextAppearance(this, R.style.koestler_text_shippingnote_bold);
			} else {
				tv_nr.setTextAppearance(this, R.style.koestler_text_shippingnote);
			}
			// Each cell gets a random ID from createGUID instead of a layout ID.
			tv_nr.setId(createGUID());
			tv_nr.getId();

			TextView tv_1 = new TextView(this);
			tv_1.setText(we.m_sWorkElementName);
			tv_1.setLayoutParams(lpColumn2);
			if (we.isTopLevel()) {
				tv_1.setTextAppearance(this, R.style.koestler_text_shippingnote_bold);
			} else {
				tv_1.setTextAppearance(this, R.style.koestler_text_shippingnote);
			}
			tv_1.setGravity(Gravity.CENTER_VERTICAL);
			tv_1.setId(createGUID());

			android.widget.ImageView iv_2 = new android.widget.ImageView(this);
			// Status is compared case-insensitively, so "ok" and "Ok" also show the check. Any
			// other status leaves the image empty but keeps the column width.
			if (we.m_sStatus.toUpperCase().equals("OK")) {
				iv_2.setImageResource(R.drawable.check32x32);
			}
			iv_2.setLayoutParams(lpColumn3);
			iv_2.setId(createGUID());

			TextView tv_3 = new TextView(this);
			tv_3.setText(we.m_sComment);
			tv_3.setLayoutParams(lpColumn4);
			if (we.isTopLevel()) {
				tv_3.setTextAppearance(this, R.style.koestler_text_shippingnote_bold);
			} else {
				tv_3.setTextAppearance(this, R.style.koestler_text_shippingnote);
			}
			tv_3.setGravity(Gravity.CENTER_VERTICAL);
			tv_3.setId(createGUID());

			ll.addView(tv_nr);
			ll.addView(tv_1);
			ll.addView(iv_2);
			ll.addView(tv_3);
			llCheckList.addView(ll);
		}
	}

	/**
	 * Überprüft ob schon Unterschriften gesetzt wurden
	 */
	private void checkForSignature() {
		// Reloads the report first, so signatures just stored by onActivityResult are shown.
		refreshReport();

		// Company signature slot: date, signatory name, capture button and signature image.
		TextView tvSubscriptionDate1 = (TextView) findViewById(R.id.tv_createchecklist_subscription_date_1);
		if (report.m_sSignatureTimeStamp.length() > 0) {
			tvSubscriptionDate1.setText("Datum: " + report.m_sSignatureTimeStamp);
		} else {
			tvSubscriptionDate1.setText("Datum:");
		}

		TextView tvSubscription1 = (TextView) findViewById(R.id.tv_createchecklist_subscription_1);
		if (report.m_sSignatory.length() > 0) {
			tvSubscription1.setText("Unterschrift Firma: " + report.m_sSignatory);
		} else {
			tvSubscription1.setText("Unterschrift Firma:");
		}

		Button btnSubscription1 = (Button) findViewById(R.id.btn_createchecklist_subscription_1);
		btnSubscription1.setOnClickListener(this);
		// Once a signatory name is stored, the capture button is hidden, so the slot cannot be
		// signed again from this screen.
		if (report.m_sSignatory.length() > 0) {
			btnSubscription1.setVisibility(Button.INVISIBLE);
		}

		android.widget.ImageView ivSubscription1 = (android.widget.ImageView) findViewById(R.id.iv_createchecklist_subscription_1);
		File fSub = new File(report.m_sSignatureFileName);
		// The image is shown only if the stored signature file exists on disk; otherwise it is
		// removed from the layout with GONE.
		if (fSub.exists()) {
			ivSubscription1.setImageBitmap(X.generateBitmapUnterschift(report.m_sSignatureFileName));
			ivSubscription1.setVisibility(android.widget.ImageView.VISIBLE);
		} else {
			ivSubscription1.setVisibility(android.widget.ImageView.GONE);
		}

		// Site management slot, built the same way from the fields with suffix 2.
		TextView tvSubscriptionDate2 = (TextView) findViewById(R.id.tv_createchecklist_subscription_date_2);
		if (report.m_sSignatureTimeStamp2.length() > 0) {
			tvSubscriptionDate2.setText("Datum: " + report.m_sSignatureTimeStamp2);
		} else {
			tvSubscriptionDate2.setText("Datum:");
		}

		TextView tvSubscription2 = (TextView) findViewById(R.id.tv_createchecklist_subscription_2);
		if (report.m_sSignatory2.length() > 0) {
			tvSubscription2.setText("Unterschrift Bauleitung (AG): " + report.m_sSignatory2);
		} else {
			tvSubscription2.setText("Unterschrift Bauleitung (AG):");
		}

		Button btnSubscription2 = (Button) findViewById(R.id.btn_createchecklist_subscription_2);
		btnSubscription2.setOnClickListener(this);
		if (report.m_sSignatory2.length() > 0) {
			btnSubscription2.setVisibility(Button.INVISIBLE);
		}

		android.widget.ImageView ivSubscription2 = (android.widget.ImageView) findViewById(R.id.iv_createchecklist_subscription_2);
		File fSub2 = new File(report.m_sSignatureFileName2);
		if (fSub2.exists()) {
			ivSubscription2.setImageBitmap(X.generateBitmapUnterschift(report.m_sSignatureFileName2));
			ivSubscription2.setVisibility(android.widget.ImageView.VISIBLE);
		} else {
			ivSubscription2.setVisibility(android.widget.ImageView.GONE);
		}

		Button btnPDF = (Button) findViewById(R.id.btn_createchecklist_createpdf);
		// The PDF button needs both signature file name strings to be non-empty; it checks the
		// names, not whether the files exist.
		if (report.m_sSignatureFileName.length() > 0 && report.m_sSignatureFileName2.length() > 0) {
			btnPDF.setVisibility(Button.VISIBLE);
		} else {
			btnPDF.setVisibility(Button.GONE);
		}
		btnPDF.setOnClickListener(this);
	}

	/**
	 * Erzeugt eine zufällige, positive View-ID und merkt sie sich
	 */
	private int createGUID() {
		// Takes the low 32 bits of a random UUID's least significant half and flips a negative
		// result to positive, e.g. -5 becomes 5. IDs are random, not sequential.
		int guid = (int) (UUID.randomUUID().getLeastSignificantBits());
		if (guid < 0) {
			guid = guid * -1;
		}
		viewIDs.add(guid);
		return guid;
	}

	/**
	 * Confirmation text shown on screen. createPDF writes its own literals for this wording, so
	 * editing this constant does not change the PDF.
	 */
	private static final String TEXTCOMMENT = "Hiermit bestätigen wir, dass die Ausführung unserer Leistung vertragskonform und fachgerecht ausgeführt wurde.\n"
			+ "Wir versichern, dass besonders die o.g. Qualitätsanforderungen, bei der Ausführung gewissenhaft berücksichtigt wurden.";

	/**
	 * Erzeugt PDF
	 */
	private void createPDF() {

		// Shown on the UI thread before the task starts, so the user cannot act while the file is
		// written.
		cajDialog.show();

		AsyncTask<Void, Void, Void> pdfTask = new AsyncTask<Void, Void, Void>() {

			// Set only inside the catch in doInBackground and read in onPostExecute, which runs
			// after it on the UI thread.
			private boolean failed;

			@Override
			protected Void doInBackground(Void... params) {

				// Runs on the background thread and must come before the icon paths are used in
				// the action table.
				loadImages();

				Log.instance.addLogEntry("Icons geladen");
				Document doc = new Document();
				Log.instance.addLogEntry("Dokument erstellt");
				FileOutputStream fos = null;
				try {
					// Times regular and bold base fonts give five sizes: 8 for the closing text,
					// 10 for normal and bold labels, 12 bold for top-level rows and 18 bold for
					// the title.
					BaseFont font = FontFactory.getFont(FontFactory.TIMES).getBaseFont();
					BaseFont font_bold = FontFactory.getFont(FontFactory.TIMES_BOLD).getBaseFont();

					Font smallFont = new Font(font, 8);
					Font stdFont = new Font(font, 10);
					Font topLevelFont = new Font(font_bold, 12);
					Font stdFont_bold = new Font(font_bold, 10);
					Font headerFont = new Font(font_bold, 18);

					// Example: report ID 42 gives HOME_IMAGES/pdf_42.pdf, and the shipping-note
					// name stored on the report is "pdf_42", without the extension.
					String fileName = GlobalSettings.HOME_IMAGES + File.separator + "pdf" + "_" + report.m_nID + ".pdf";

					report.m_sShippingNoteFileName = "pdf" + "_" + dataMap.get("report.m_nID");
					// The report and the document record are stored before the PDF content is
					// written, so both records exist even if a later step fails.
					report.store();

					// The report's document under that name, as the report detail looks it up
					CajDocument cd = new CajDocument();
					cd.m_nParentID = report.m_nID;
					cd.m_sParentGUID = report.m_sGUID;
					cd.m_sGUID = report.m_sShippingNoteFileName;
					cd.m_sExtension = "pdf";
					cd.m_sFileName = report.m_sShippingNoteFileName;
					cd.m_sName = "Protokoll";
					cd.m_sPath = fileName;
					cd.store();

					// PdfWriter binds the document to the file stream; doc.open must come before
					// any add call.
					fos = new FileOutputStream(fileName);
					PdfWriter.getInstance(doc, fos);
					doc.open();

					Log.instance.addLogEntry("Dokument geöffnet");
					// Laden des Logos
					ByteArrayOutputStream stream_logo = new ByteArrayOutputStream();
					Bitmap bitmap_logo;
					// The logo depends on the customization flags. It is decoded as a bitmap and
					// recompressed to JPEG at quality 100, because Image.getInstance takes encoded
					// bytes.
					if (Customizer.isCustomized_HMP()) {
						bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.hmp_logo_262x128);
					} else if (Customizer.isCustomized_KOESTLER()) {
						bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_koestler);
					} else {
						bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.rv_logo_white128x128);
					}
					bitmap_logo.compress(Bitmap.CompressFormat.JPEG, 100, stream_logo);
					Image image_logo = Image.getInstance(stream_logo.toByteArray());
					Log.instance.addLogEntry("Logo gesetzt");

					// Setzen des Headers
					Paragraph paragraph_header = new Paragraph();
					// Two equal columns: the title on the left, the logo on the right, with no
					// borders.
					PdfPTable table_header = new PdfPTable(2);
					table_header.setWidths(new int[] { 50, 50 });
					table_header.setWidthPercentage(100);

					PdfPCell cell_header_text = new PdfPCell(new Phrase("QS-Management", headerFont));
					cell_header_text.setBorder(Rectangle.NO_BORDER);
					cell_header_text.setVerticalAlignment(com.lowagie.text.Element.ALIGN_TOP);
					cell_header_text.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);

					PdfPCell cell_header_logo = new PdfPCell(image_logo);
					cell_header_logo.setBorder(Rectangle.NO_BORDER);
					cell_header_logo.setVerticalAlignment(com.lowagie.text.Element.ALIGN_TOP);
					cell_header_logo.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_RIGHT);

					table_header.addCell(cell_header_text);
					table_header.addCell(cell_header_logo);
					paragraph_header.add(table_header);
					doc.add(paragraph_header);
					Log.instance.addLogEntry("Header gesetzt");

					// Eintragen der Details
					Paragraph paragraph_details = new Paragraph();
					// Each Chunk.NEWLINE prefix starts the text on a new line, which gives the
					// spacing between blocks.
					Phrase phrase_details1 = new Phrase(Chunk.NEWLINE + "Projekt: " + report.m_sProcessName,
							stdFont_bold);
					Phrase phrase_details2 = new Phrase(Chunk.NEWLINE + "Gewerk: " + report.m_sActType.toString()
							+ Chunk.NEWLINE, stdFont_bold);
					paragraph_details.add(phrase_details1);
					paragraph_details.add(phrase_details2);
					doc.add(paragraph_details);
					Log.instance.addLogEntry("Details gesetzt");
					// Eintragen der erweiterten Details
					Paragraph paragraph_moredetails = new Paragraph();
					PdfPTable table_moredetails = new PdfPTable(2);
					table_moredetails.setWidths(new int[] { 50, 50 });
					table_moredetails.setWidthPercentage(100);

					// base is null when the report has no facility base, and the label is then
					// printed with an empty value.
					PdfPCell cell_moredetails1 = new PdfPCell(new Phrase(Chunk.NEWLINE + "Bau-Nr: " + (base != null ? base.m_sIdent : ""),
							stdFont));
					cell_moredetails1.setVerticalAlignment(com.lowagie.text.Element.ALIGN_TOP);
					cell_moredetails1.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
					cell_moredetails1.setBorder(Rectangle.NO_BORDER);

					PdfPCell cell_moredetails2 = new PdfPCell(new Phrase(Chunk.NEWLINE + "Firma: "
							+ report.m_sContactPerson, stdFont));
					cell_moredetails2.setVerticalAlignment(com.lowagie.text.Element.ALIGN_TOP);
					cell_moredetails2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_RIGHT);
					cell_moredetails2.setBorder(Rectangle.NO_BORDER);

					table_moredetails.addCell(cell_moredetails1);
					table_moredetails.addCell(cell_moredetails2);
					paragraph_moredetails.add(table_moredetails);
					doc.add(paragraph_moredetails);

					Log.instance.addLogEntry("Erweiterte Details gesetzt");

					Chunk linebreak = new Chunk(Chunk.NEWLINE);
					doc.add(linebreak);

					// Einfügen der durchführten Arbeiten
					Paragraph paragraph_actions = new Paragraph();

					// Four columns at 8:35:12:45 of the full page width, matching the on-screen
					// columns: number, item, check, comment.
					PdfPTable table = new PdfPTable(4);
					table.setWidths(new int[] { 8, 35, 12, 45 });
					table.setWidthPercentage(100);
					table.getDefaultCell().setPadding(1);

					Phrase nr = new Phrase("Nr.", stdFont_bold);
					PdfPCell nrCell = new PdfPCell(nr);
					nrCell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);

					Phrase qs = new Phrase("QS-System", stdFont_bold);
					PdfPCell qsCell = new PdfPCell(qs);

					Phrase lv = new Phrase("gem. LV", stdFont_bold);
					PdfPCell lvCell = new PdfPCell(lv);
					lvCell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);

					Phrase bem = new Phrase("Bemerkung", stdFont_bold);
					PdfPCell comCell = new PdfPCell(bem);

					// Header row. PdfPTable moves to a new row after every fourth cell.
					table.addCell(nrCell);
					table.addCell(qsCell);
					table.addCell(lvCell);
					table.addCell(comCell);

					// Each pass adds exactly four cells in column order, so every work element
					// fills one table row.
					for (int i = 0; i < executedActions.size(); i++) {
						boolean isTopLevel = false;
						Font tmpFont = stdFont;
						if (executedActions.get(i).isTopLevel()) {
							isTopLevel = true;
							tmpFont = topLevelFont;
						}
						// The highlight colour resource is turned into a colour object; it is
						// applied only to the cells of top-level rows.
						int color = getResources().getColor(R.color.color_toplevelWE);
						Color topLevelColor = new Color(color);

						PdfPCell cell;
						Paragraph paragraph;
						Phrase phrase;
						Image image;

						phrase = new Phrase(formatSortFieldForView(executedActions.get(i).m_sSortField), tmpFont);
						paragraph = new Paragraph(phrase);
						cell = new PdfPCell(paragraph);
						cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						cell.setMinimumHeight(0f);
						if (isTopLevel) {
							cell.setBackgroundColor(topLevelColor);
						}
						table.addCell(cell);

						phrase = new Phrase(executedActions.get(i).m_sWorkElementName.toString(), tmpFont);
						paragraph = new Paragraph(phrase);
						cell = new PdfPCell(paragraph);
						if (isTopLevel) {
							cell.setBackgroundColor(topLevelColor);
						}
						table.addCell(cell);

						String pathToImage;
						// Only the status "OK", in any case, selects a check icon. Every other status gets
						// the blank icon.
						if (executedActions.get(i).m_sStatus.toUpperCase().equals("OK")) {
							if (isTopLevel) {
								pathToImage = icon_ok_topLevel.getAbsolutePath();
							} else {
								pathToImage = icon_ok.getAbsolutePath();
							}
						} else {
							if (isTopLevel) {
								pathToImage = icon_void_topLevel.getAbsolutePath();
							} else {
								pathToImage = icon_void.getAbsolutePath();
							}
						}

						// The PNG icon is decoded and recompressed to JPEG, then scaled to fit a
						// 12x12 point box and centred with 5 points of padding.
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						Bitmap bitmap = BitmapFactory.decodeFile(pathToImage);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

						image = Image.getInstance(stream.toByteArray());
						image.scaleToFit(12f, 12f);
						cell = new PdfPCell(image);
						cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						cell.setPadding(5f);
						if (isTopLevel) {
							cell.setBackgroundColor(topLevelColor);
						}
						table.addCell(cell);

						phrase = new Phrase(executedActions.get(i).m_sComment.toString(), tmpFont);
						paragraph = new Paragraph(phrase);
						cell = new PdfPCell(paragraph);
						if (isTopLevel) {
							cell.setBackgroundColor(topLevelColor);
						}
						table.addCell(cell);
					}
					paragraph_actions.add(table);
					doc.add(paragraph_actions);

					Log.instance.addLogEntry("Aktions-Tabelle gesetzt");
					// Eintragen der Bemerkung
					Paragraph paragraph_comment = new Paragraph();
					// The closing confirmation is printed as two lines in the 8-point font.
					Phrase phrase_comment1 = new Phrase(
							Chunk.NEWLINE
									+ "Hiermit bestätigen wir. dass die Ausführung unserer Leistung vertragskonform und fachgerecht ausgeführt wurde.",
							smallFont);
					Phrase phrase_comment2 = new Phrase(
							Chunk.NEWLINE
									+ "Wir versichern, dass besonders die o.g. Qualitätsanforderungen, bei der Ausführung gewissenhaft berücksichtigt wurden.",
							smallFont);

					paragraph_comment.add(phrase_comment1);
					paragraph_comment.add(phrase_comment2);

					doc.add(paragraph_comment);

					Log.instance.addLogEntry("Bemerkung gesetzt");
					// Eintragen der Unterschriften
					Paragraph paragraph_subscription = new Paragraph();
					// Two columns, filled in pairs: signature images, then lines, then names, then
					// dates. The left column is always the company and the right is site
					// management, so the order of the addCell calls decides the layout.
					PdfPTable table_subscription = new PdfPTable(2);
					table_subscription.setWidths(new int[] { 50, 50 });
					table_subscription.setWidthPercentage(100);
					table_subscription.getDefaultCell().setPadding(3);

					PdfPCell cellImage_subscription1 = new PdfPCell();
					ByteArrayOutputStream stream_subscription1 = new ByteArrayOutputStream();
					// If the signature file cannot be decoded, decodeFile returns null and the
					// compress call throws; the catch then marks the run as failed.
					Bitmap image_subscription1 = BitmapFactory.decodeFile(report.m_sSignatureFileName);
					image_subscription1.compress(Bitmap.CompressFormat.JPEG, 100, stream_subscription1);
					Image imgSubscription1 = Image.getInstance(stream_subscription1.toByteArray());
					// The signature is scaled to fit within 128x128 points, keeping its aspect
					// ratio.
					imgSubscription1.scaleToFit(128, 128);
					cellImage_subscription1.addElement(imgSubscription1);
					cellImage_subscription1.setBorder(Rectangle.NO_BORDER);

					LineSeparator separator_subscription1 = new LineSeparator();
					separator_subscription1.setLineWidth(1.0f);
					PdfPCell cellSeparator_subscription1 = new PdfPCell(new Phrase(new Chunk(separator_subscription1)));
					cellSeparator_subscription1.setBorder(Rectangle.NO_BORDER);

					PdfPCell cellDate_subscription1 = new PdfPCell(new Phrase("Datum: " + report.m_sSignatureTimeStamp,
							stdFont));
					cellDate_subscription1.setBorder(Rectangle.NO_BORDER);

					PdfPCell cellSub_subscription1 = new PdfPCell(new Phrase("Unterschrift Firma: "
							+ report.m_sSignatory, stdFont));
					cellSub_subscription1.setBorder(Rectangle.NO_BORDER);

					PdfPCell cellImage_subscription2 = new PdfPCell();
					ByteArrayOutputStream stream_subscription2 = new ByteArrayOutputStream();
					Bitmap image_subscription2 = BitmapFactory.decodeFile(report.m_sSignatureFileName2);
					image_subscription2.compress(Bitmap.CompressFormat.JPEG, 100, stream_subscription2);
					Image imgSubscription2 = Image.getInstance(stream_subscription2.toByteArray());
					imgSubscription2.scaleToFit(128, 128);
					cellImage_subscription2.addElement(imgSubscription2);
					cellImage_subscription2.setBorder(Rectangle.NO_BORDER);

					LineSeparator separator_subscription2 = new LineSeparator();
					separator_subscription2.setLineWidth(1.0f);
					PdfPCell cellSeparator_subscription2 = new PdfPCell(new Phrase(new Chunk(separator_subscription2)));
					cellSeparator_subscription2.setBorder(Rectangle.NO_BORDER);

					PdfPCell cellDate_subscription2 = new PdfPCell(new Phrase("Datum: " + report.m_sSignatureTimeStamp2,
							stdFont));
					cellDate_subscription2.setBorder(Rectangle.NO_BORDER);

					PdfPCell cellSub_subscription2 = new PdfPCell(new Phrase("Unterschrift Bauleitung (AG): "
							+ report.m_sSignatory2, stdFont));
					cellSub_subscription2.setBorder(Rectangle.NO_BORDER);

					table_subscription.addCell(cellImage_subscription1);
					table_subscription.addCell(cellImage_subscription2);
					table_subscription.addCell(cellSeparator_subscription1);
					table_subscription.addCell(cellSeparator_subscription2);
					table_subscription.addCell(cellSub_subscription1);
					table_subscription.addCell(cellSub_subscription2);
					table_subscription.addCell(cellDate_subscription1);
					table_subscription.addCell(cellDate_subscription2);

					paragraph_subscription.add(table_subscription);
					doc.add(paragraph_subscription);

					// Closing the document finishes writing the PDF file.
					doc.close();

				} catch (Exception e) {
					Log.instance.addLogEntry(e);
					failed = true;
					try {
						if (doc.isOpen()) {
							doc.close();
						}
					} catch (Exception ex) {
						Log.instance.addLogEntry(ex);
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception ex) {
						Log.instance.addLogEntry(ex);
					}
				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				// Daten in den PDFIntend packen
				cajDialog.dismiss();
				if (failed) {
					Toast.makeText(CreateCheckList.this, "PDF konnte nicht erzeugt werden", Toast.LENGTH_LONG).show();
					return;
				}
				Intent i = new Intent();
				i.putExtra("m_sShippingNoteFileName", report.m_sShippingNoteFileName);
				setResult(RESULT_OK, i);
				finish();
			}

		};
		// The task takes no parameters, hence the null argument.
		pdfTask.execute((Void[]) null);
	}

	/**
	 * Aktualisiert Report
	 */
	private void refreshReport() {

		// Loads the report again by its ID and swaps it in only if the load gives a valid ID;
		// otherwise the old copy stays.
		FacilityReport rep = new FacilityReport();
		rep.retrieveBy_m_nID(report.m_nID);
		if (rep.isValidId()) {
			report = rep;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_createchecklist_subscription_1:
			Intent i1 = new Intent(this, CaptureSignature.class);
			// The company signature is prefilled with the report's contact person, the site
			// management signature with the logged-in user's first and last name.
			i1.putExtra("m_sContactPerson", report.m_sContactPerson);
			startActivityForResult(i1, REQUEST_SUBSCRIPTION_1);
			break;
		case R.id.btn_createchecklist_subscription_2:
			Intent i2 = new Intent(this, CaptureSignature.class);
			String name = GlobalSettings.instance.m_pCurrentUser.m_sFirstName + " "
					+ GlobalSettings.instance.m_pCurrentUser.m_sLastName;
			i2.putExtra("m_sContactPerson", name);
			startActivityForResult(i2, REQUEST_SUBSCRIPTION_2);
			break;
		case R.id.btn_createchecklist_createpdf:
			createPDF();
			break;
		}
	}

	/**
	 * Entfernt führende Nullen aus dem Sortierfeld
	 */
	private String formatSortFieldForView(String sortField) {
		// Strips every leading zero, e.g. "007" becomes "7"; a field made only of zeros becomes
		// empty.
		while (sortField.startsWith("0")) {
			sortField = sortField.substring(1);
		}

		return sortField;
	}

	/**
	 * Sorts executedActions so that each element sorts directly after its top-level element,
	 * comparing case-insensitively.
	 */
	public void sortList() {

		Collections.sort(executedActions, new Comparator<WorkElement>() {
			@Override
			public int compare(WorkElement we1, WorkElement we2) {
				int comparison;
				// Sortierfeld vorübergehend um das des Top-Level-Elements ergänzen, danach zurücksetzen
				String tmp1 = we1.m_sSortField;
				String tmp2 = we2.m_sSortField;
				// A non-top-level element is compared by its top-level's sort field followed by
				// its own. Example: top-level "01", child "03" gives key "0103", which sorts after
				// "01" and before top-level "02".
				if (!we1.isTopLevel()) {
					String tmp = we1.getTopLevelSortField();
					tmp += we1.m_sSortField;
					we1.m_sSortField = tmp;
				}
				if (!we2.isTopLevel()) {
					String tmp = we2.getTopLevelSortField();
					tmp += we2.m_sSortField;
					we2.m_sSortField = tmp;
				}
				comparison = we1.m_sSortField.compareToIgnoreCase(we2.m_sSortField);
				// The original fields are put back, because the screen and the PDF show
				// m_sSortField unprefixed.
				we1.m_sSortField = tmp1;
				we2.m_sSortField = tmp2;
				return comparison;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		switch (requestCode) {
		case REQUEST_SUBSCRIPTION_1:
			if (resultCode == RESULT_OK) {
				// A separate report is loaded from the database by the dataMap ID, updated and
				// stored. The field report picks up the change through checkForSignature, which
				// reloads it.
				FacilityReport report = new FacilityReport();
				// The extras are read only with RESULT_OK and only if both keys are present;
				// otherwise nothing is stored.
				if (i.hasExtra("m_sSignatory") && i.hasExtra("m_sSignatureFileName")) {
					report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
					report.m_sSignatory = i.getExtras().getString("m_sSignatory");
					report.m_sSignatureFileName = i.getExtras().getString("m_sSignatureFileName");
					// The signing time is taken when the result arrives, not when the signature
					// was drawn.
					report.m_sSignatureTimeStamp = DateAndTime.instance.dateAndTime();
					report.store();
					Toast.makeText(this, "Unterschrift erfolgreich gespeichert", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case REQUEST_SUBSCRIPTION_2:
			if (resultCode == RESULT_OK) {
				FacilityReport report = new FacilityReport();
				if (i.hasExtra("m_sSignatory") && i.hasExtra("m_sSignatureFileName")) {
					report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
					report.m_sSignatory2 = i.getExtras().getString("m_sSignatory");
					report.m_sSignatureFileName2 = i.getExtras().getString("m_sSignatureFileName");
					report.m_sSignatureTimeStamp2 = DateAndTime.instance.dateAndTime();
					report.store();
					Toast.makeText(this, "Unterschrift erfolgreich gespeichert", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}

		// Runs for every result, cancelled ones included, so the signature area and PDF button
		// always reflect the stored report.
		checkForSignature();
	}
}
