/*
 * Shows a signable delivery note for one facility report and, once it is signed, writes it as a
 * PDF. onCreate reads the "dataMap" extra, then init and fillView fill the address header, load
 * the executed WorkElements and build the on-screen actions and material tables. The subscription
 * button confirms and starts CaptureSignature. A successful result pauses the report, and a
 * background task stores the signer data and calls createPDF. createPDF reuses executedActions
 * from fillView and the fonts from loadFontForPDF, records the file in the database and returns
 * its name to the caller.
 */
package de.brarolor.cajacmobile.customize.criticalcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.CaptureSignature;
import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.PartToFacilityReport;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.X;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

public class ShippingNote_CC extends Activity implements View.OnClickListener {

	// PRIVATE FIELDS
	private static final int REQUEST_SIGNATURE = 0;

	/**
	 * Fixed sender address, used in the on-screen header and in the middle cell of the PDF address
	 * table.
	 */
	private static final String ANSCHRIFT_CC = "Musterfirma GmbH\nMusterstraße 1\n12345 Musterstadt\nTel: (01234) 567 89 0-00\nFax: (01234) 567 89 1\nE-Mail: info@musterfirma.example";

	/**
	 * Serialized report values from the starting intent. Keys read include "report.m_nID",
	 * "report.m_sCustomData2", "report.m_sAdresse", "report.m_sLogin", "report.m_sContactPerson"
	 * and "workElementIDs". init and fillView use it without a null check, so the extra must be
	 * present.
	 */
	private HashMap<String, Object> dataMap;
	
	private Button btn_subscription;
	
	/**
	 * Collects every view id handed out by createGUID.
	 */
	private Vector<Integer> viewIDs;
	
	/**
	 * Progress dialog built once in onCreate, shown before the PDF task starts and dismissed in
	 * its onPostExecute.
	 */
	private AlertDialog cajDialog;

	// PDF GENERATION
	private String activeFont;
	/**
	 * Fonts for the PDF, set by loadFontForPDF: small 9 pt, standard 12 pt and header 15 pt bold.
	 */
	private Font stdFont;
	private Font stdFont_bold;
	private Font smallFont;
	private Font smallFont_bold;
	private Font headerFont;
	
	/**
	 * WorkElements loaded in fillView in the order of "workElementIDs"; both the screen list and
	 * the PDF actions table read them.
	 */
	private ArrayList<WorkElement> executedActions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so any layout setting it makes is in
		// place when the content view is inflated.
		Customizer.setLayout(this);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shippingnote_cc);
		
		cajDialog = new CajProgressDialog(this, "Erzeugt PDF","Bitte warten ...").create();
		
		// The extra is optional here, but init and fillView dereference dataMap right after.
		if(this.getIntent() != null && this.getIntent().hasExtra("dataMap")){
			this.dataMap = (HashMap<String, Object>) this.getIntent().getExtras().getSerializable("dataMap");
		}
		
		this.viewIDs = new Vector<Integer>();
		
		// init must run before fillView only for the button listener; fillView is what fills
		// executedActions, which createPDF later depends on.
		this.init();
		this.fillView();
	}

	private void init(){
		// ANSCHRIFT
		TextView tv_address = (TextView)this.findViewById(R.id.tv_shippingnote_cc_adresse);
		// The address view is only overwritten when "report.m_sCustomData2" exists and is
		// non-empty; otherwise it keeps the layout's default text.
		if(this.dataMap.containsKey("report.m_sCustomData2")){
			String tmp = this.dataMap.get("report.m_sCustomData2").toString();
			if(tmp == null || tmp.length() == 0 || tmp.equals(""))
				;
			else {
				String adressblock;
				
				// XML content is turned into six fields: name1, name2, name3 and strasse on
				// separate lines, then plz and ort joined by a space on the last line, with XML
				// escapes reversed. Any other non-empty value is shown as it is.
				if(tmp.contains("?xml")){
					adressblock = X.escapeSpecialXMLCharsReverse(
							X.getXMLField(tmp, "name1") + "\n" +
							X.getXMLField(tmp, "name2") + "\n" +
							X.getXMLField(tmp, "name3") + "\n" +
							X.getXMLField(tmp, "strasse") + "\n" +
							X.getXMLField(tmp, "plz") + " " +
							X.getXMLField(tmp, "ort"));
				} else {
					adressblock = this.dataMap.get("report.m_sCustomData2").toString();
				}
				
				tv_address.setText(adressblock);
			}
		}
		
		TextView tv_criticalcare = (TextView)this.findViewById(R.id.tv_shippingnote_cc_criticalcare);
		tv_criticalcare.setText(ANSCHRIFT_CC);
		
		// Hz
		TextView tv_hz = (TextView)this.findViewById(R.id.tv_shippingnote_cc_hz);
		// Uses the login of the user currently signed in. The PDF instead prints "report.m_sLogin"
		// from dataMap, so the two can differ.
		tv_hz.setText("Hz: " + GlobalSettings.instance.m_pCurrentUser.m_sLogin);

		this.btn_subscription = (Button)this.findViewById(R.id.btn_shippingnote_cc_subscription);
		// Clicks are routed to this Activity's onClick, which switches on the view id.
		this.btn_subscription.setOnClickListener(this);
	}

	/**
	 * Builds five fonts from two base fonts. The Times base fonts are only chosen when activeFont
	 * is null, and the Font objects are built at 9, 12 and 15 pt. Any exception is logged and
	 * leaves the existing font fields unchanged.
	 */
	private void loadFontForPDF() {
		BaseFont font = null;
		BaseFont font_bold = null;

		try {
			if (this.activeFont != null) {
			} else {
				font = FontFactory.getFont(FontFactory.TIMES).getBaseFont();
				font_bold = FontFactory.getFont(FontFactory.TIMES_BOLD)
						.getBaseFont();
			}

			this.smallFont = new Font(font, 9);
			this.smallFont_bold = new Font(font_bold, 9);
			this.stdFont = new Font(font, 12);
			this.stdFont_bold = new Font(font_bold, 12);
			this.headerFont = new Font(font_bold, 15);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}
	
	private void fillView(){
		// Each id is loaded into a new WorkElement through retrieveBy_m_nID, which keeps the list
		// order. An empty list leaves executedActions empty, and the actions table gets no rows.
		ArrayList<String> workElementIDs = (ArrayList<String>) this.dataMap.get("workElementIDs");
		this.executedActions = new ArrayList<WorkElement>();
		
		for(String tmp : workElementIDs){
			WorkElement we = new WorkElement();
			we.retrieveBy_m_nID(tmp);
			this.executedActions.add(we);
		}
		
		ImageView iv_logo = (ImageView)this.findViewById(R.id.iv_shippingnote_cc_logo);
		iv_logo.setImageResource(R.drawable.criticalcare_logo);
		
		// Actions are built before materials, and each table fills its own LinearLayout from the
		// layout file.
		this.createActionsList();
		this.createMaterialList();
	}
	
	/**
	 * Adds one row per material entry of the report, fetched by "report.m_nID". The loop runs from
	 * the last element to the first, so rows appear in reverse retrieval order. An empty result
	 * adds nothing.
	 */
	private void createMaterialList(){
		LinearLayout llMaterial = (LinearLayout)this.findViewById(R.id.ll_shippingnote_cc_material);
		LayoutParams sepParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		// ALLE MATERIALEINTRÄGE
		Vector<PartToFacilityReport> pfrs = new PartToFacilityReport().retrieveBy_m_nParentID(this.dataMap.get("report.m_nID").toString());
		if (pfrs.size() > 0) {
			LinearLayout ll = null;
			TextView tv_1 = null;
			TextView tv_2 = null;
			TextView tv_3 = null;
			TextView tv_4 = null;
			TextView tv_5 = null;
			
			View sep;

			// Reverse iteration makes index 0 the last row added, which the separator check below
			// relies on.
			for (int i = (pfrs.size() - 1); i >= 0; i--) {
				PartToFacilityReport pfr = pfrs.elementAt(i);

				// ASSEMBLE NEW TABLE LINE
				ll = new LinearLayout(this);
				ll.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);

				tv_1 = new TextView(this);
				tv_1.setText(pfr.m_sPartName);
				// Only the name column wraps its height; the others use FILL_PARENT height and so
				// stretch to the tallest cell, for example a multi-line part name.
				tv_1.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 1));
				tv_1.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_1.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_1.setId(this.createGUID());

				tv_2 = new TextView(this);
				tv_2.setText(pfr.m_sPartIdent);
				tv_2.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1));
				tv_2.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_2.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_2.setId(this.createGUID());

				tv_3 = new TextView(this);
				// The change date goes through CajBase.DateToString, while the actions list shows
				// m_sDateDone as stored.
				tv_3.setText(CajBase.DateToString(pfr.m_sDateChange));
				tv_3.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1));
				tv_3.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_3.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_3.setId(this.createGUID());

				tv_4 = new TextView(this);
				tv_4.setText(pfr.m_sPartME);
				tv_4.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1));
				tv_4.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_4.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_4.setId(this.createGUID());

				tv_5 = new TextView(this);
				tv_5.setText(pfr.m_rQuant);
				// All five columns use FILL_PARENT width, so LinearLayout hands out the negative
				// leftover space by weight. For width W, each child first claims W, leaving W−5W =
				// −4W over a total weight of 5.25. The weight 1 columns end at about W·(1−4/5.25)
				// ≈ 0.24W, and this 1.25 column at about 0.05W.
				tv_5.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1.25f));
				tv_5.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_5.setGravity(Gravity.RIGHT | Gravity.CENTER);
				tv_5.setId(this.createGUID());

				// ADD TO ROW
				ll.addView(tv_1);
				ll.addView(tv_2);
				ll.addView(tv_3);
				ll.addView(tv_4);
				ll.addView(tv_5);

				// VISUAL SEPARATOR BETWEEN TABLE LINES
	            sep = new View(this);
	            sep.setBackgroundColor(getResources().getColor(R.color.color_text));
	            sep.setLayoutParams(sepParams);

				// ADD TO TABLE
	            llMaterial.addView(ll);
	            
	            // A separator follows every row except the element at index 0, which is added
	            // last. Lines therefore sit only between rows and never after the final one.
	            if(!pfr.equals(pfrs.get(0))){
	            	llMaterial.addView(sep);
	            }
			} // end iterate all table lines
		} // end if there are table lines
	}

	/**
	 * Mirrors createMaterialList for executedActions, again from last to first. The first column
	 * joins the work element name and, when there is one, its comment after a blank line. The last
	 * column always shows "1.0".
	 */
	private void createActionsList(){
		LinearLayout llActions = (LinearLayout)this.findViewById(R.id.ll_shippingnote_cc_actions);
		LayoutParams sepParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		// ALLE AUFTRAGSLISTENEINTRÄGE
		if (this.executedActions.size() > 0) {
			LinearLayout ll = null;
			TextView tv_1 = null;
			TextView tv_2 = null;
			TextView tv_3 = null;
			TextView tv_4 = null;
			TextView tv_5 = null;
			
			View sep;
			
			for (int i = (this.executedActions.size() - 1); i >= 0; i--) {
				WorkElement we = this.executedActions.get(i);
				
				// ASSEMBLE NEW TABLE LINE
				ll = new LinearLayout(this);
				ll.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
		
				tv_1 = new TextView(this);
				// An empty comment leaves only the name, so no trailing blank lines appear.
				if(we.m_sComment.length() > 0){
					tv_1.setText(we.m_sWorkElementName + "\n\n" + we.m_sComment);
				} else {
					tv_1.setText(we.m_sWorkElementName);
				}
				tv_1.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 1));
				tv_1.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_1.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_1.setId(this.createGUID());
				
				tv_2 = new TextView(this);
				tv_2.setText(we.m_sRFIDTagName);
				tv_2.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1));
				tv_2.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_2.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_2.setId(this.createGUID());
				
				tv_3 = new TextView(this);
				tv_3.setText(we.m_sDateDone);
				tv_3.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1));
				tv_3.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_3.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_3.setId(this.createGUID());
				
				tv_4 = new TextView(this);
				tv_4.setText(we.m_sType);
				tv_4.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1));
				tv_4.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_4.setGravity(Gravity.LEFT | Gravity.CENTER);
				tv_4.setId(this.createGUID());
				
				tv_5 = new TextView(this);
				// Every executed action is listed with a fixed quantity of 1.0, matching the PDF.
				tv_5.setText("1.0");
				tv_5.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1.25f));
				tv_5.setTextAppearance(this, R.style.criticalcare_text_regular);
				tv_5.setGravity(Gravity.RIGHT | Gravity.CENTER);
				tv_5.setId(this.createGUID());
				
		        // ADD TO ROW
		        ll.addView(tv_1);
		        ll.addView(tv_2);
		        ll.addView(tv_3);
		        ll.addView(tv_4);
		        ll.addView(tv_5);
		        
		        // VISUAL SEPARATOR BETWEEN TABLE LINES
	            sep = new View(this);
	            sep.setBackgroundColor(getResources().getColor(R.color.color_text));
	            sep.setLayoutParams(sepParams);

		        // ADD TO TABLE
		        llActions.addView(ll);
		        
		        // Same rule as the material list: no separator after the row for index 0, which is
		        // added last.
		        if(!this.executedActions.get(0).equals(we)){
		        	llActions.addView(sep);
		        }
			} // end iterate all table lines
		} // end if there are table lines
	} // end load table content

	/**
	 * Called from the background task with the stored signature file, timestamp and signer. It
	 * loads fonts, stores a new GUID as the report's shipping note name and saves a CajDocument
	 * pointing at HOME_DOCTMP/<guid>.pdf. It then writes the address, Hz, actions, materials and
	 * signature sections. It returns true only when doc.close completes. Both database records are
	 * stored before the file is opened, so a later exception returns false while those records
	 * remain.
	 */
	public boolean createPDF(String m_sSignatureFileName,
			 String m_sSignatureTimeStamp, String m_sSignatory) {
		// DOKUMENT EINFÜGEN
		boolean finished = false;
		Document doc = new Document();
		FileOutputStream fos = null;
		Log.instance.addLogEntry("Dokument erstellt");

		this.loadFontForPDF();

		try {
			PdfPCell anschriftData;
			PdfPCell anschriftCC;
			PdfPCell anschriftLogo;
			String adressblock;
			Image img = null;

			// METADATEN EINTRAGEN
			String guid = UUID.randomUUID().toString();
			// For example GUID "abc" gives HOME_DOCTMP + separator + "abc.pdf". That full path
			// goes into cd.m_sPath, and the report keeps only "abc".
			String fileName = GlobalSettings.HOME_DOCTMP + File.separator + guid + ".pdf";
			
			// FÜR DATENBANK BEARBEITEN
			FacilityReport report = new FacilityReport();
			report.retrieveBy_m_nID(this.dataMap.get("report.m_nID").toString());
			report.m_sShippingNoteFileName = guid;
			report.store();
			
			CajDocument cd = new CajDocument();
			cd.m_nParentID = report.m_nID;
			cd.m_sParentGUID = report.m_sGUID;
			cd.m_sGUID = guid;
			cd.m_sExtension = "pdf";
			cd.m_sFileName = guid + ".pdf";
			cd.m_sName = "Lieferschein";
			cd.m_sComment = "Zu Meldung: " + report.m_sIdent;
			cd.m_sNameCreate = GlobalSettings.instance.m_pCurrentUser.m_sLogin;
			cd.m_sPath = fileName;
			cd.store();
			
			fos = new FileOutputStream(fileName);
			// The writer must be attached before doc.open, or nothing is written to fos.
			PdfWriter.getInstance(doc, fos);
			doc.open();
			Log.instance.addLogEntry("Dokument geöffnet");

			// LOGO EINSETZEN
			boolean logoError = false;
			// The logo resource is decoded, recompressed as lossless PNG for iText and scaled to
			// 96 × 50.5 pt. Any exception sets logoError so the smaller resource is tried instead.
			try {
				ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.criticalcare_logo);
				bmp.compress(CompressFormat.PNG, 100, logoStream);

				img = Image.getInstance(logoStream.toByteArray());
				float width = 96F;
				float height = 50.5F;

				img.scaleAbsolute(width, height);
				Log.instance.addLogEntry("Logo gesetzt");
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
				logoError = true;
			}

			// KLEINES LOGO ALS ERSATZ
			if (logoError || img == null) {
				try {
					ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.criticalcare_logo_small);
					bmp.compress(CompressFormat.PNG, 100, logoStream);

					img = Image.getInstance(logoStream.toByteArray());
					Log.instance.addLogEntry("Logo gesetzt");
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}
			}

			// ANSCHRIFT HINZUFÜGEN
			Paragraph anschrift = new Paragraph();
			// Three borderless columns in the relative widths 40:30:30 across the full page width:
			// recipient address, fixed sender address and logo.
			PdfPTable anschriftTable = new PdfPTable(3);
			anschriftTable.setWidths(new int[] { 40, 30, 30 });
			anschriftTable.setWidthPercentage(100);

			// The default comes from "report.m_sAdresse". A non-empty "report.m_sCustomData2"
			// overrides it using the same XML rule as init. The non-XML branch takes the text from
			// the freshly loaded report rather than from dataMap.
			adressblock = this.dataMap.get("report.m_sAdresse").toString();
			
			if(this.dataMap.containsKey("report.m_sCustomData2")){
				String tmp = this.dataMap.get("report.m_sCustomData2").toString();
				if(tmp == null || tmp.length() == 0 || tmp.equals(""))
					;
				else {
					if(tmp.contains("?xml"))
						adressblock = X.escapeSpecialXMLCharsReverse(
								X.getXMLField(tmp, "name1") + "\n" +
								X.getXMLField(tmp, "name2") + "\n" +
								X.getXMLField(tmp, "name3") + "\n" +
								X.getXMLField(tmp, "strasse") + "\n" +
								X.getXMLField(tmp, "plz") + " " +
								X.getXMLField(tmp, "ort"));
					else
						adressblock = report.m_sCustomData2.toString();
				}
			}

			anschriftData = new PdfPCell(new Phrase(adressblock, stdFont_bold));
			anschriftData.setBorder(PdfPCell.NO_BORDER);
			anschriftData.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			anschriftData.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

			anschriftCC = new PdfPCell(new Phrase(ANSCHRIFT_CC, smallFont_bold));
			anschriftCC.setBorder(PdfPCell.NO_BORDER);
			anschriftCC.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			anschriftCC.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

			if (img != null) {
				anschriftLogo = new PdfPCell(img);
			} else {
				anschriftLogo = new PdfPCell();
			}
			anschriftLogo.setBorder(PdfPCell.NO_BORDER);
			anschriftLogo.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			anschriftLogo.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);

			// FÜGE DIE ZELLEN DER TABELLE HINZU
			anschriftTable.addCell(anschriftData);
			anschriftTable.addCell(anschriftCC);
			anschriftTable.addCell(anschriftLogo);
			anschrift.add(anschriftTable);

			doc.add(anschrift);
			Log.instance.addLogEntry("Anschrift gesetzt");

			// HZ HINZUFÜGEN
			Paragraph hz = new Paragraph();
			PdfPTable hzTable = new PdfPTable(1);
			hzTable.setWidths(new int[] { 100 });
			hzTable.setWidthPercentage(100);
			Log.instance.addLogEntry("Hz-Tabelle erzeugt");

			PdfPCell loginCell;
			// A negative bottom padding of −12 pt pulls the text down toward the cell's bottom
			// edge.
			loginCell = new PdfPCell(new Phrase("Hz: " + this.dataMap.get("report.m_sLogin").toString(), headerFont));
			loginCell.setBorder(PdfPCell.NO_BORDER);
			loginCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			loginCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			loginCell.setPaddingBottom(-12f);

			// SEPARATOR HINZUFÜGEN
			LineSeparator sep = new LineSeparator();
			sep.setLineWidth(1F);

			PdfPCell sepCell = new PdfPCell(new Phrase(new Chunk(sep)));
			sepCell.setBorder(PdfPCell.NO_BORDER);

			hzTable.addCell(loginCell);

			// The leading newline chunk adds vertical space between the address table and the Hz
			// line.
			hz.add(new Chunk(Chunk.NEWLINE));
			hz.add(hzTable);
			doc.add(hz);
			Log.instance.addLogEntry("Hz gesetzt");

			// TABELLENÜBERSCHRIFT AKTIONEN EINTRAGEN
			Paragraph actions = new Paragraph();
	        // Starting the chunk with NEWLINE leaves a blank line above the heading.
	        Chunk actionsData = new Chunk(Chunk.NEWLINE + "Hiermit bestätige ich folgende Dienstleistungen:", headerFont);
	        actions.add(actionsData);
			Log.instance.addLogEntry("Tabellenüberschrift Aktionen gesetzt");
			
			// AKTIONEN TABELLE EINFÜGEN
	        PdfPTable table = new PdfPTable(5);
	        table.setWidths(new int[]{40, 20, 20, 15, 5});
	        table.setWidthPercentage(100);
	        table.getDefaultCell().setPadding(1);
	        
	        for(int i = 0; i < this.executedActions.size(); i++){
	            Paragraph para = new Paragraph();
		        // The name phrase ends with NEWLINE, and the comment phrase below starts with one.
		        // A non-empty comment therefore appears in the 9 pt font after a blank line.
		        Phrase p1 = new Phrase(this.executedActions.get(i).m_sWorkElementName.toString() + Chunk.NEWLINE, stdFont);
		        para.add(p1);
		        
		        // KOMMENTAR, SOFERN NICHT LEER. ANDERENFALLS NICHT EINFÜGEN
		        if(this.executedActions.get(i).m_sComment.length() > 0){
			        Phrase p2 = new Phrase(Chunk.NEWLINE + this.executedActions.get(i).m_sComment.toString(), smallFont);
			        para.add(p2);
		        }
		        
		        PdfPCell cell = new PdfPCell(para);
		        table.addCell(cell);
		        
		        PdfPCell cell1 = new PdfPCell(new Paragraph(new Phrase(this.executedActions.get(i).m_sRFIDTagName.toString(), stdFont)));
		        table.addCell(cell1);
		        
		        PdfPCell cell2 = new PdfPCell(new Paragraph(new Phrase(this.executedActions.get(i).m_sDateDone.toString(), stdFont)));
		        table.addCell(cell2);
		        
		        PdfPCell cell3 = new PdfPCell(new Paragraph(new Phrase(this.executedActions.get(i).m_sType.toString(), stdFont)));
		        table.addCell(cell3);
		        
		        PdfPCell cell4 = new PdfPCell(new Paragraph(new Phrase("1.0", stdFont)));
		        table.addCell(cell4);
			}

	        actions.add(table);
	        doc.add(actions);
	        Log.instance.addLogEntry("Aktions-Tabelle gesetzt");

			// TABELLENÜBERSCHRIFT MATERIALEN EINTRAGEN
			Paragraph material = new Paragraph();
	        Chunk materialData = new Chunk(Chunk.NEWLINE + "Hiermit bestätige ich den Empfang von:", headerFont);
	        material.add(materialData);
			Log.instance.addLogEntry("Tabellenüberschrift Material gesetzt");
			
			// MATERIAL TABELLE EINFÜGEN
	        PdfPTable materialTable = new PdfPTable(5);
	        materialTable.setWidths(new int[]{40, 20, 20, 15, 5});
	        materialTable.setWidthPercentage(100);
	        materialTable.getDefaultCell().setPadding(1);
	        
	        // Materials are fetched again from the stored report's id, in forward order, with the
	        // same five-column layout as the actions table.
	        Vector<PartToFacilityReport> pfrs = new PartToFacilityReport().retrieveBy_m_nParentID(String.valueOf(report.m_nID));
	        for(PartToFacilityReport pfr : pfrs){
	            Paragraph para = new Paragraph();
		        Phrase p1 = new Phrase(pfr.m_sPartName.toString() + Chunk.NEWLINE, stdFont);
		        para.add(p1);
		        
		        // KOMMENTAR, SOFERN NICHT LEER. ANDERENFALLS NICHT EINFÜGEN
		        if(pfr.m_sComment.length() > 0){
			        Phrase p2 = new Phrase(Chunk.NEWLINE + pfr.m_sComment.toString(), smallFont);
			        para.add(p2);
		        }
		        
		        PdfPCell cell = new PdfPCell(para);
		        materialTable.addCell(cell);
		        
		        PdfPCell cell1 = new PdfPCell(new Paragraph(new Phrase(pfr.m_sPartIdent.toString(), stdFont)));
		        materialTable.addCell(cell1);
		        
		        // The date is formatted with DateToString, as in the on-screen material list.
		        PdfPCell cell2 = new PdfPCell(new Paragraph(new Phrase(CajBase.DateToString(pfr.m_sDateChange), stdFont)));
		        materialTable.addCell(cell2);
		        
		        PdfPCell cell3 = new PdfPCell(new Paragraph(new Phrase(pfr.m_sPartME.toString(), stdFont)));
		        materialTable.addCell(cell3);
		        
		        PdfPCell cell4 = new PdfPCell(new Paragraph(new Phrase(pfr.m_rQuant, stdFont)));
		        materialTable.addCell(cell4);
			}

	        material.add(materialTable);
	        doc.add(material);
	        Log.instance.addLogEntry("Material-Tabelle gesetzt");

			// UNTERSCHRIFT HINZUFÜGEN
			Paragraph subscription = new Paragraph();
			// Three columns, 26:24:50, filled row by row. Row one holds the heading, timestamp and
			// signature image. Row two holds an empty cell and the line cell twice, so the line
			// runs under the timestamp and the signature. Row three holds two empty cells and the
			// signer's name under the signature.
			PdfPTable subscriptionTable = new PdfPTable(3);
			subscriptionTable.setWidths(new int[] { 26, 24, 50 });
			subscriptionTable.setWidthPercentage(100);
			Log.instance.addLogEntry("Untrschrift-Tabelle erzeugt");

			PdfPCell subscriptionHeader;
			subscriptionHeader = new PdfPCell(new Phrase("Datum / Unterschrift:", headerFont));
			subscriptionHeader.setBorder(PdfPCell.NO_BORDER);
			subscriptionHeader.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			subscriptionHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			subscriptionHeader.setPaddingBottom(-12f);
			
			PdfPCell timeCell;
			timeCell = new PdfPCell(new Phrase(m_sSignatureTimeStamp, stdFont));
			timeCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			timeCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			timeCell.setBorder(PdfPCell.NO_BORDER);
			timeCell.setPaddingBottom(-12f);
			
			ByteArrayOutputStream subscriptionStream = new ByteArrayOutputStream();
			// The captured signature file is decoded and re-encoded as JPEG at quality 100.
			// scaleToFit keeps the aspect ratio within 128 × 128 pt, so a 400 × 200 image becomes
			// 128 × 64.
			Bitmap signature = BitmapFactory.decodeFile(m_sSignatureFileName);
			signature.compress(CompressFormat.JPEG, 100, subscriptionStream);
			Image imgSignature = Image.getInstance(subscriptionStream.toByteArray());
			imgSignature.scaleToFit(128f, 128f);

			PdfPCell signatureCell;
			signatureCell = new PdfPCell(imgSignature);
			signatureCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			signatureCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			signatureCell.setBorder(PdfPCell.NO_BORDER);
			signatureCell.setPaddingBottom(-12f);
			
			PdfPCell signatoryCell;
			signatoryCell = new PdfPCell(new Phrase(m_sSignatory, stdFont));
			signatoryCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			signatoryCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			signatoryCell.setBorder(PdfPCell.NO_BORDER);
			// A negative top padding moves the signer's name up toward the line above it.
			signatoryCell.setPaddingTop(-4f);
			
			// SEPARATOR HINZUFÜGEN
			LineSeparator sep1 = new LineSeparator();
			sep1.setLineWidth(1F);

			// FÜGE DIE ZELLEN DER TABELLE HINZU
			PdfPCell sepCell1 = new PdfPCell(new Phrase(new Chunk(sep1)));
			sepCell1.setBorder(PdfPCell.NO_BORDER);
			
			PdfPCell subscriptionEmpty = new PdfPCell(new Phrase("", headerFont));
			subscriptionEmpty.setBorder(PdfPCell.NO_BORDER);
			subscriptionEmpty.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			
			subscriptionTable.addCell(subscriptionHeader);
			subscriptionTable.addCell(timeCell);
			subscriptionTable.addCell(signatureCell);
			subscriptionTable.addCell(subscriptionEmpty);
			subscriptionTable.addCell(sepCell1);
			// iText's addCell copies the cell, so this −2 pt left padding affects only the second
			// line cell.
			sepCell1.setPaddingLeft(-2f);
			subscriptionTable.addCell(sepCell1);
			subscriptionTable.addCell(subscriptionEmpty);
			subscriptionTable.addCell(subscriptionEmpty);
			subscriptionTable.addCell(signatoryCell);
			
			subscription.add(new Chunk(Chunk.NEWLINE));
			subscription.add(subscriptionTable);
			doc.add(subscription);
			Log.instance.addLogEntry("Unterschriften-Tabelle gesetzt");

			// FERTIGSTELLEN
			doc.close();
			
			finished = true;
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
			finished = false;
			// On failure, the document and stream are closed separately, each in its own try, so
			// an error while closing is logged without hiding the first one.
			if (doc.isOpen()) {
				try {
					doc.close();
				} catch (Exception e2) {
					Log.instance.addLogEntry(e2);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e3) {
					Log.instance.addLogEntry(e3);
				}
			}
		}

		return finished;
	}
	
	// Positive random view id, remembered in viewIDs
	private int createGUID(){
		// The int cast keeps the low 32 bits of the UUID's least significant half, and a negative
		// result is negated. For example, −1234 becomes 1234.
		long uuid = UUID.randomUUID().getLeastSignificantBits();
		Integer guid = (int) uuid;
		
		if(guid < 0)
			guid = guid * -1;
		
		this.viewIDs.add(guid);
		
		return guid;
	}
	
	// UNTERSCHRIFT

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The dialog warns that the task list can't change after signing. "Ja" opens
		// CaptureSignature, which needs "report.m_sContactPerson" in dataMap.
		case R.id.btn_shippingnote_cc_subscription:
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setTitle("Unterschreiben & PDF erstellen");
			ad.setMessage("Nach dem Unterschreiben ist keine Änderung an der Aufgabenliste mehr möglich!\nMöchten Sie jetzt unterschreiben?");
			ad.setButton2("Ja", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ShippingNote_CC.this, CaptureSignature.class);
					intent.putExtra("m_sContactPerson", dataMap.get("report.m_sContactPerson").toString());
					// A missing "report.m_sCustomData2" is passed on as an empty string instead of
					// failing on toString.
					Object customData2 = dataMap.get("report.m_sCustomData2");
					intent.putExtra("m_sCustomData2", customData2 != null ? customData2.toString() : "");
					startActivityForResult(intent, ShippingNote_CC.REQUEST_SIGNATURE);
				}
			});
			// "Nein" only closes the dialog, so the screen stays unsigned and unchanged.
			ad.setButton("Nein", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					;
				}
			});
			ad.show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any other request code, or a cancelled signature, leaves this Activity open and
		// unchanged.
		if (requestCode == REQUEST_SIGNATURE) {
			if (resultCode == Activity.RESULT_OK) {
				FacilityReport report = new FacilityReport();
				report.retrieveBy_m_nID(this.dataMap.get("report.m_nID").toString());
				// The report is set to "pause" on the UI thread before the PDF work starts,
				// whether or not the PDF succeeds later.
				report.meldung_Deaktivieren("pause");

				this.cajDialog.show();
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){

						@Override
						protected Boolean doInBackground(Void... params) {
							FacilityReport report = new FacilityReport();
							// Signer, file name and the current timestamp are stored only when
							// both extras are present. Otherwise the report stays unloaded, and
							// createPDF receives the fields of a new FacilityReport.
							if (intent.hasExtra("m_sSignatory") && intent.hasExtra("m_sSignatureFileName")) {
								report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
								report.m_sSignatory = intent.getExtras().getString("m_sSignatory");
								report.m_sSignatureFileName = intent.getExtras().getString("m_sSignatureFileName");
								report.m_sSignatureTimeStamp = DateAndTime.instance.dateAndTime();
								report.store();
							}

							return createPDF(report.m_sSignatureFileName, report.m_sSignatureTimeStamp, report.m_sSignatory);
						}
						
                        @Override
                        protected void onPostExecute(Boolean finished) {
                        	// The report is reloaded to pick up m_sShippingNoteFileName, which
                        	// createPDF stored as the bare GUID. That value goes back to the
                        	// caller under "m_sShippingNoteFileName".
                        	FacilityReport report = new FacilityReport();
                    		report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());

                    		cajDialog.dismiss();
                    		
                    		if(finished){
								Intent i = new Intent();
								i.putExtra("m_sShippingNoteFileName", report.m_sShippingNoteFileName);
								
								setResult(Activity.RESULT_OK, i);
								finish();
                    		} else {
                    			// Even on failure the Activity finishes, and the caller sees
                    			// RESULT_CANCELED with no file name.
                    			setResult(Activity.RESULT_CANCELED);
                    			finish();
                    		}
                        }
				};
				// The task takes no parameters; all its input comes from the captured intent and
				// from dataMap.
				task.execute((Void[]) null);				
			}
		}
	}
}
