/*
 * Builds a delivery note for one report: it shows the report's address, completed work elements
 * and logged resource times on screen, asks for a signature, and then writes the same content plus
 * the signature into a PDF. onCreate reads the serialized "dataMap" extra, fills the header fields
 * and builds the two lists by hand in code. A button opens a confirmation dialog and then the
 * signature capture screen; its result starts a background task that stores the signer on the
 * report and calls createPDF. Both screen and PDF durations come from calculateDuration, which
 * also adds to the running total printed by getGesamtDauer, so that total must be reset before
 * each pass.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.ResourceTime;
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
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

public class ShippingNote extends Activity implements View.OnClickListener
{
	/**
	 * Request code matched in onActivityResult to recognise the return from the signature screen.
	 */
	private static final int REQUEST_SIGNATURE = 0;
	
	/**
	 * Report values passed in by the calling screen, read by keys such as "report.m_nID",
	 * "report.m_sAdresse" and "workElementIDs"; init and fillView read it without a null check, so
	 * the activity needs this extra.
	 */
	private HashMap<String, Object> dataMap;
	/**
	 * WorkElements loaded from the IDs in dataMap, in list order; both the on-screen list and the
	 * PDF actions table are built from it.
	 */
	private ArrayList<WorkElement> executedActions;
	/**
	 * ResourceTime rows booked on this report, refilled by fillResourceTimeList before the screen
	 * list and again before the PDF table.
	 */
	private ArrayList<ResourceTime> resList;
	
	/**
	 * IDs handed out by createGUID to the action row views, so overrideFonts can look those views
	 * up again.
	 */
	private Vector<Integer> viewIDs;
	
	/**
	 * PDF fonts, all set together by loadFontForPDF; createPDF calls it first because every table
	 * and chunk uses these fields.
	 */
	private Font smallFont;
	private Font smallFont_bold;
	private Font stdFont;
	private Font stdFont_bold;
	private Font headerFont;
	
	private LinearLayout ll_btn_subscription;
	private Button btn_subscription;
	
	/**
	 * Built in onCreate and shown while the PDF task runs; onPostExecute dismisses it.
	 */
	private AlertDialog cajDialog;		// ProgressDialog
	
	/**
	 * Typefaces loaded from raw resources in onCreate for use with overrideFonts.
	 */
	private Typeface palatino;
	private Typeface arial;
	private Typeface verdana;
	public static final String FONT_PALATINO = "Palatino Linotype";
	public static final String FONT_ARIAL = "Arial";
	public static final String FONT_VERDANA = "Verdana";
	/**
	 * loadFontForPDF picks its base fonts only while this is null.
	 */
	private String activeFont;
	
	/**
	 * Running total in milliseconds of every duration calculateDuration has measured since the
	 * last reset; getGesamtDauer formats it.
	 */
	private long gesamtDauer = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shippingnote);
		
		// Created once here so the same dialog can be shown and dismissed around the background
		// PDF task.
		cajDialog = new CajProgressDialog(this, "Erzeugt PDF", "Bitte warten ...").create();
		
		// Created before init and fillView, because fillView fills it through
		// fillResourceTimeList.
		resList = new ArrayList<ResourceTime>();
		
		if(getIntent() != null && getIntent().hasExtra("dataMap"))
  		{
          	// The extra is a HashMap serialized into the intent; the cast is unchecked, so the
          	// caller must put a HashMap<String, Object> under this key.
          	dataMap = (HashMap<String, Object>)getIntent().getExtras().getSerializable("dataMap");
  		}
		viewIDs = new Vector<Integer>();
		palatino = X.getFont(R.raw.palatino, this);
		arial = X.getFont(R.raw.arial, this);
		verdana = X.getFont(R.raw.verdana, this);
		// init fills the static header from dataMap; fillView then loads the work elements and
		// times and builds the dynamic rows.
		init();
		fillView();
	}
	
	/**
	 * Copies address, activity type and ident from dataMap into the header views and wires the
	 * signature button; every value is read with toString, so each of these keys must be present.
	 */
	private void init()
	{
		// Controls laden
		TextView tv_address = (TextView)findViewById(R.id.tv_createshippingnote_address);
		TextView tv_id = (TextView)findViewById(R.id.tv_createshippingnote_id);
		TextView tv_idHeader = (TextView)findViewById(R.id.tv_createshippingnote_idheader);
		ll_btn_subscription = (LinearLayout)findViewById(R.id.ll_createshippingnote_btn_subscription);
		LinearLayout ll_comment = (LinearLayout)findViewById(R.id.ll_createshippingnote_comment);
		
		// Controls fuellen
		tv_address.setText(dataMap.get("report.m_sAdresse").toString());
		tv_idHeader.setText(dataMap.get("report.m_sActType").toString());
		tv_id.setText("ID: " + dataMap.get("report.m_sIdent").toString());
		
		// The comment block is shown only when the report comment is non-empty; an empty comment
		// collapses the whole block with GONE, so it takes no space.
		if(dataMap.get("report.m_sComment").toString().length() > 0)
		{
			ll_comment.setVisibility(LinearLayout.VISIBLE);
			TextView tv_comment = (TextView)findViewById(R.id.tv_createshippingnote_comment);
			tv_comment.setText(dataMap.get("report.m_sComment").toString());
		}
		else
		{
			ll_comment.setVisibility(LinearLayout.GONE);
		}
		
		ll_btn_subscription.setVisibility(LinearLayout.VISIBLE);
		
		btn_subscription = (Button)findViewById(R.id.btn_createshippingnote_subscription);
		btn_subscription.setOnClickListener(this);
		
	}
	
	/**
	 * Picks a standard base font and its bold face from FontFactory and derives the five PDF font
	 * sizes from them; any exception is logged and the fields keep whatever they held before.
	 */
	private void loadFontForPDF()
	{
		try
		{
			BaseFont font = null;
			BaseFont font_bold = null;
			
			if(activeFont == null)
			{
				if(Customizer.isCustomized_HOFMANN())
				{
					font = FontFactory.getFont("Helvetica").getBaseFont();
					font_bold = FontFactory.getFont("Helvetica-Bold").getBaseFont();
					FontFactory.getFont("Helvetica-Oblique").getBaseFont();
				}
				else
				{
					font = FontFactory.getFont("Times").getBaseFont();
					font_bold = FontFactory.getFont("Times-Bold").getBaseFont();
					FontFactory.getFont("Times-Italic").getBaseFont();
				}
			}
			
			// Default sizes are 10, 14 and 18 points for small, standard and header text.
			smallFont = new Font(font, 10);
			smallFont_bold = new Font(font_bold, 10);
			stdFont = new Font(font, 14);
			stdFont_bold = new Font(font_bold, 14);
			headerFont = new Font(font_bold, 18);
			
			// This Customizer variant overwrites the defaults with smaller sizes: 9, 12 and 15
			// points.
			if(Customizer.isCustomized_CRITICALCARE())
			{
				smallFont = new Font(font, 9);
				smallFont_bold = new Font(font_bold, 9);
				stdFont = new Font(font, 12);
				stdFont_bold = new Font(font_bold, 12);
				headerFont = new Font(font_bold, 15);
			}
		}
		catch(Exception ex)
		{
			Log.instance.addLogEntry(ex);
		}
	}
	
	/**
	 * Reloads resList from storage for the report's ID; the clear comes first so a second call, as
	 * createPDF makes, does not append duplicates to the rows read in onCreate.
	 */
	private void fillResourceTimeList()
	{
		this.resList.clear();
		
		ResourceTime resTemp = new ResourceTime();
		// The report's m_nID serves as the cost unit key for the ResourceTime lookup.
		Vector<ResourceTime> resTimes = resTemp.retrieveBy_m_sCostUnit(dataMap.get("report.m_nID").toString(), true);
		for(int i = 0; i < resTimes.size(); i++)
		{
			ResourceTime res = resTimes.elementAt(i);
			this.resList.add(res);
		}
	}
	
	/**
	 * Loads each work element named in dataMap, refreshes the resource times, then sets the logo
	 * and builds the action list and, unless the Customizer flag below is set, the times list.
	 */
	private void fillView()
	{
		@SuppressWarnings("unchecked")
		ArrayList<String> workElementIDs = (ArrayList<String>)dataMap.get("workElementIDs");
		WorkElement we;
		executedActions = new ArrayList<WorkElement>();
  		
		// One WorkElement is retrieved per ID string, so the list order in dataMap is the row
		// order on screen and in the PDF.
		for(String tmp : workElementIDs)
		{
			we = new WorkElement();
			we.retrieveBy_m_nID(tmp);
			executedActions.add(we);
		}
		
		fillResourceTimeList();
		
		// Logo
		ImageView iv = (ImageView)findViewById(R.id.iv_createshippingnote_logo);
		// The logo resource depends on which Customizer variant is active; the last branch is the
		// default when none of the checks match.
		if(Customizer.isCustomized_HMP())
		{
			iv.setImageResource(R.drawable.hmp_logo_262x128);
		}
		else if(Customizer.isCustomized_HOFMANN())
		{
			iv.setImageResource(R.drawable.logo_hofmann_transparent);
		}
		else if(Customizer.isCustomized_CRITICALCARE())
		{
			iv.setImageResource(R.drawable.criticalcare_logo);
		}
		else
		{
			iv.setImageResource(R.drawable.brarolor_logo_180x83);
		}
		
		// Actions-List
		createActionsList();
		
		// Times-List
		if(Customizer.isCustomized_HMP())
		{
			// No times
			TextView tvTimesHeader = (TextView)findViewById(R.id.tv_createshippingnote_timesHeader);
			tvTimesHeader.setVisibility(View.GONE);
		}
		else
		{
			createTimesList();
		}
	}
	
	/**
	 * Applies a typeface to every view recorded in viewIDs and then recursively to v and all its
	 * descendants, keeping bold or italic where the current typeface has that style; a view with
	 * no typeface or another style gets the plain face.
	 */
	private void overrideFonts(View v, Typeface font) 
	{
		try
		{
			// findViewById searches the activity's content view, so each recorded ID must belong
			// to a view still attached there; a missing one makes the loop throw and the exception
			// is logged.
			for(int id : viewIDs)
			{
				TextView tv = (TextView)findViewById(id);
				if (tv.getTypeface() == null)
				{
					tv.setTypeface(font);
				}
				else if (tv.getTypeface().getStyle() == Typeface.BOLD) 
				{
					tv.setTypeface(font, Typeface.BOLD);
				}
				else if (tv.getTypeface().getStyle() == Typeface.ITALIC) 
				{
					tv.setTypeface(font, Typeface.ITALIC);
				}
				else
				{
					tv.setTypeface(font);
				}
			}
			
			if (v instanceof TextView) 
			{
				TextView view = (TextView)v;
				if (view.getTypeface() == null) 
				{
					((TextView) v).setTypeface(font);
				} 
				else if (view.getTypeface().getStyle() == Typeface.BOLD) 
				{
					((TextView) v).setTypeface(font, Typeface.BOLD);
				} 
				else if (view.getTypeface().getStyle() == Typeface.ITALIC) 
				{
					((TextView) v).setTypeface(font, Typeface.ITALIC);
				} 
				else 
				{
					((TextView) v).setTypeface(font);
				}
			} 
			else if (v instanceof ViewGroup) 
			{
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) 
				{
					View child = vg.getChildAt(i);
					overrideFonts(child, font);
				}
			}
		}
		catch(Exception ex)
		{
			Log.instance.addLogEntry(ex);
		}
	}
	
	/**
	 * Builds the on-screen table of executed actions: a bold header row with number, name and
	 * status columns, then one row per WorkElement, added to the layout in order.
	 */
	private void createActionsList()
	{
		LinearLayout llActions = (LinearLayout)findViewById(R.id.ll_createshippingnote_actions);
		LayoutParams sepParams;
		
		int counter = 1;
		
		// Params
		sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		// HeaderLine
		LinearLayout llHeader = new LinearLayout(this);
		llHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llHeader.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv1 = new TextView(this);
		tv1.setText("Nr.");
		// Column widths: the number column is fixed at 50 pixels with no weight, the other two
		// share the remaining width by their layout weights.
		tv1.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.MATCH_PARENT, 0));
		tv1.setGravity(Gravity.CENTER_VERTICAL);
		tv1.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		TextView tv2 = new TextView(this);
		tv2.setText("Bezeichnung");
		tv2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		tv2.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		TextView tv3 = new TextView(this);
		tv3.setText("Status");
		tv3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		tv3.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		tv3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				
		View separator = new View(this);
		separator.setBackgroundColor(getResources().getColor(R.color.color_text));
		separator.setLayoutParams(sepParams);
		
		llHeader.addView(tv1);
		llHeader.addView(tv2);
		llHeader.addView(tv3);
		
		llActions.addView(llHeader);
		llActions.addView(separator);
		
		WorkElement we;
		for(int i = 0; i < executedActions.size(); i++)
		{
			we = executedActions.get(i);
			
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView tv_nr = new TextView(this);
			tv_nr.setText(we.formatSortFieldForView());
			// The number shown is the element's own formatted sort field, not the row position, so
			// it matches the PDF's number column.
			tv_nr.setLayoutParams(new LinearLayout.LayoutParams(75, LayoutParams.MATCH_PARENT, 0));
			tv_nr.setGravity(Gravity.CENTER_VERTICAL);
			tv_nr.setTextAppearance(this, R.style.text_shippingnote_small);
			// Each text view gets a generated ID, which also records it in viewIDs for
			// overrideFonts.
			tv_nr.setId(createGUID());
			
			TextView tv_1 = new TextView(this);
			// A non-empty comment is printed below the element name after a blank line; otherwise
			// only the name is shown.
			if(we.m_sComment.length() > 0)
			{
				tv_1.setText(we.m_sWorkElementName + "\n\n" + we.m_sComment);
			}
			else
			{
				tv_1.setText(we.m_sWorkElementName);
			}
			tv_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
			tv_1.setTextAppearance(this, R.style.text_shippingnote_small);
			tv_1.setId(createGUID());
			
			TextView tv_2 = new TextView(this);
			tv_2.setText(we.m_sStatus);
			tv_2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			tv_2.setTextAppearance(this, R.style.text_shippingnote_small);
			tv_2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tv_2.setId(createGUID());
			
			ll.addView(tv_nr);
			ll.addView(tv_1);
			ll.addView(tv_2);
			
			View sep = new View(this);
			sep.setBackgroundColor(getResources().getColor(R.color.color_text));
			sep.setLayoutParams(sepParams);
			
			llActions.addView(ll);
			// counter runs from 1, so a separator follows every row except the last; with three
			// actions two separators are added.
			if(counter < executedActions.size())
			{
				llActions.addView(sep);
			}
			counter++;
		}
	}
	
	/**
	 * Builds the on-screen times table with number, type, start, stop and duration columns, then a
	 * right-aligned total row; unlike the actions list, a separator follows every row including
	 * the last.
	 */
	private void createTimesList()
	{
		LinearLayout llTimes = (LinearLayout)findViewById(R.id.ll_createshippingnote_times);
		LinearLayout.LayoutParams lpStd = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		int counter = 1;
		
		// HeaderLine
		LinearLayout llHeader = new LinearLayout(this);
		llHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llHeader.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv1 = new TextView(this);
		tv1.setText("Nr.");
		tv1.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.MATCH_PARENT, 0));
		tv1.setGravity(Gravity.CENTER_VERTICAL);
		tv1.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		TextView tv2 = new TextView(this);
		tv2.setText("Bezeichnung");
		tv2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		tv2.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		TextView tv3 = new TextView(this);
		tv3.setText("Startzeit");
		tv3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		tv3.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		TextView tv4 = new TextView(this);
		tv4.setText("Stopzeit");
		tv4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		tv4.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		TextView tv5 = new TextView(this);
		tv5.setText("Dauer");
		tv5.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		tv5.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tv5.setTextAppearance(this, R.style.text_shippingnote_small_bold);
				
		View separator = new View(this);
		separator.setBackgroundColor(getResources().getColor(R.color.color_text));
		separator.setLayoutParams(sepParams);
		
		llHeader.addView(tv1);
		llHeader.addView(tv2);
		llHeader.addView(tv3);
		llHeader.addView(tv4);
		llHeader.addView(tv5);
		
		llTimes.addView(llHeader);
		llTimes.addView(separator);
		
		// ResourceTimes
		ResourceTime res;
		for(int i = 0; i < resList.size(); i++)
		{
			res = resList.get(i);
			
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView tv_nr = new TextView(this);
			// Unlike the actions list, rows here are numbered by position, starting at 1.
			tv_nr.setText(String.valueOf(counter));
			tv_nr.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.MATCH_PARENT, 0));
			tv_nr.setGravity(Gravity.CENTER_VERTICAL);
			tv_nr.setTextAppearance(this, R.style.text_shippingnote_small);
			
			TextView tv_1 = new TextView(this);
			tv_1.setText(res.m_sType);
			tv_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			tv_1.setGravity(Gravity.CENTER_VERTICAL);
			tv_1.setTextAppearance(this, R.style.text_shippingnote_small);
			
			TextView tv_2 = new TextView(this);
			tv_2.setText(res.m_sBegin);
			tv_2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			tv_2.setTextAppearance(this, R.style.text_shippingnote_small);
			
			TextView tv_3 = new TextView(this);
			tv_3.setText(res.m_sEnd);
			tv_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			tv_3.setTextAppearance(this, R.style.text_shippingnote_small);
			
			TextView tv_4 = new TextView(this);
			// calculateDuration also adds this row's duration to gesamtDauer, so the total row
			// built below sums exactly the rows above it.
			tv_4.setText(calculateDuration(res.m_sBegin, res.m_sEnd));
			tv_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			tv_4.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tv_4.setTextAppearance(this, R.style.text_shippingnote_small);
			
			View sep = new View(this);
			sep.setBackgroundColor(getResources().getColor(R.color.color_text));
			sep.setLayoutParams(sepParams);
			
			ll.addView(tv_nr);
			ll.addView(tv_1);
			ll.addView(tv_2);
			ll.addView(tv_3);
			ll.addView(tv_4);
			
			llTimes.addView(ll);
			llTimes.addView(sep);
			counter++;
		}
		
		// Gesamtdauer
		LinearLayout llGesamt = new LinearLayout(this);
		llGesamt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llGesamt.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView tv = new TextView(this);
		// Must run after the loop, since the total only includes durations already passed through
		// calculateDuration.
		tv.setText(getGesamtDauer());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.RIGHT);
		tv.setTextAppearance(this, R.style.text_shippingnote_small_bold);
		
		llGesamt.addView(tv);
		llTimes.addView(llGesamt);
	}
	
	/**
	 * Writes the delivery note PDF under a fresh UUID file name in GlobalSettings.HOME_IMAGES,
	 * then stores the report with that name and a CajDocument record for the file. Returns true
	 * only when every step, including closing the document and both stores, succeeded; any
	 * exception is logged and the method returns false. It runs on the background task's thread
	 * and reads dataMap, executedActions and resList.
	 */
	public boolean createPDF(String m_sSignatureFileName, String m_sSignatureTimeStamp, String m_sSignatory)
	{
		// Step 1
		Document doc = new Document();
		Log.instance.addLogEntry("Dokument erstellt");
		// The total is reset here because the screen's times list already added every row once;
		// without it the PDF total would count each duration twice.
		this.gesamtDauer = 0;
		
		// Load Font
		loadFontForPDF();
		FileOutputStream pdfStream = null;
		
		// Times are reread from storage so the PDF shows the rows current at signing time, not the
		// ones loaded when the screen opened.
		fillResourceTimeList();
		
		try
		{
			// PDF Name generieren
			String guid = UUID.randomUUID().toString();
			// The UUID is used as file name, as the document GUID and as the report's shipping
			// note name, so all three point at the same PDF.
			String fileName = GlobalSettings.HOME_IMAGES + File.separator + guid + ".pdf";
			
			// Rückgabewerte
			FacilityReport report = new FacilityReport();
			report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
			// Set on the in-memory report only; it reaches storage with report.store after the
			// document is closed, and onPostExecute reads it back from there.
			report.m_sShippingNoteFileName = guid;
			// The report and the CajDocument are stored only after the PDF was written and
			// closed, so a failing step leaves no records pointing at fileName.
			
			// CajDocument erzeugen
			CajDocument cd = new CajDocument();
 			
 			cd.m_nParentID = report.m_nID;
 			cd.m_sParentGUID = report.m_sGUID;
 			cd.m_sGUID = guid;
 			cd.m_sExtension = "pdf";
 			cd.m_sFileName = guid;
 			
 			// The document's display name depends on the Customizer variant: two variants call it
 			// a delivery note, the rest a protocol.
 			if(Customizer.isCustomized_HMP() || Customizer.isCustomized_CRITICALCARE())
			{
 				cd.m_sName = "Lieferschein";
			}
 			else
 			{
 				cd.m_sName = "Protokoll";
 			}
 			cd.m_sComment = "Zu Meldung: " + report.m_sIdent;
 			cd.m_sNameCreate = GlobalSettings.instance.m_pCurrentUser.m_sLogin;
 			
 			cd.m_sPath = fileName;
 			
			// Step 2
			pdfStream = new FileOutputStream(fileName);
			// Binds the iText writer to the file stream; content added after doc.open is written
			// through it, and doc.close finishes the file.
			PdfWriter.getInstance(doc, pdfStream);

			// Step 3
			doc.open();
			Log.instance.addLogEntry("Dokument geöffnet");
			
			// Step 4:
			// Step 4.1 Logo
			ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
			Bitmap bmp;
			if(Customizer.isCustomized_HMP())
	    	{
	    		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hmp_logo_262x128);
	    	}
			else if(Customizer.isCustomized_HOFMANN())
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_hofmann);
			}
			else
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.brarolor_logo_180x83);
			}
			// The logo resource is re-encoded as PNG at quality 100 so iText can build an Image
			// from the bytes.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
			Image img = Image.getInstance(logoStream.toByteArray());
			// Scale the logo to an absolute width and height
			float width = 660.0f * 0.16f;
			float height = 303.75f * 0.16f;
			img.scaleAbsolute(width, height);
			Log.instance.addLogEntry("Logo gesetzt");
			
			// Step 4.2 Anschrift
			Paragraph anschrift = new Paragraph();
			
			// Header row of three columns with relative widths 20, 20 and 60 spread across the
			// full page width: label, address, logo.
			PdfPTable anschriftTable = new PdfPTable(3);
			anschriftTable.setWidths(new int[]{20, 20, 60});
			anschriftTable.setWidthPercentage(100);
			
			PdfPCell anschriftHeader = new PdfPCell(new Phrase("Anschrift: ", headerFont));
			anschriftHeader.setBorder(PdfPCell.NO_BORDER);
			anschriftHeader.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			anschriftHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			
			PdfPCell anschriftData = new PdfPCell(new Phrase(dataMap.get("report.m_sAdresse").toString(), stdFont));
			anschriftData.setBorder(PdfPCell.NO_BORDER);
			anschriftData.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			anschriftData.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			
			PdfPCell anschriftLogo = new PdfPCell(img);
			anschriftLogo.setBorder(PdfPCell.NO_BORDER);
			anschriftLogo.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			anschriftLogo.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			
			anschriftTable.addCell(anschriftHeader);
			anschriftTable.addCell(anschriftData);
			anschriftTable.addCell(anschriftLogo);
			
			anschrift.add(anschriftTable);
			doc.add(anschrift);
			Log.instance.addLogEntry("Anschrift gesetzt");
			
			// Step 4.3 Lieferschein
			Paragraph lieferschein = new Paragraph();
			Chunk lieferscheinHeader = new Chunk(Chunk.NEWLINE + dataMap.get("report.m_sActType").toString(), headerFont);
			Chunk lieferscheinData = new Chunk(Chunk.NEWLINE + "ID: " + dataMap.get("report.m_sIdent").toString(), headerFont);
			
			lieferschein.add(lieferscheinHeader);
			lieferschein.add(lieferscheinData);
			doc.add(lieferschein);
			Log.instance.addLogEntry("Lieferschein-ID gesetzt");
			
			// Step 4.4 Aktionen
			Paragraph actions = new Paragraph();
			Chunk actionsData = new Chunk(Chunk.NEWLINE + "Abgeschlossene Aktionen:", headerFont) ;
			actions.add(actionsData);
			Log.instance.addLogEntry("Tabellenüberschrift Aktionen gesetzt");
			
			// Actions table with relative widths 8, 50 and 42 percent; the first three cells fill
			// the header row and each loop pass adds exactly three cells, one full row per
			// element.
			PdfPTable table = new PdfPTable(3);
			table.setWidths(new int[]{ 8, 50, 42 });
			table.setWidthPercentage(100);
			table.getDefaultCell().setPadding(1);
			
			table.addCell(new Phrase("Nr.", stdFont_bold));
			table.addCell(new Phrase("Bezeichnung", stdFont_bold));
			table.addCell(new Phrase("Status", stdFont_bold));
			
			for(int i = 0; i < executedActions.size(); i++)
			{
				PdfPCell cell = new PdfPCell(new Paragraph(new Phrase(executedActions.get(i).formatSortFieldForView(), stdFont)));
				table.addCell(cell);
				
				Paragraph para = new Paragraph();
				Phrase p1 = new Phrase(executedActions.get(i).m_sWorkElementName.toString() + Chunk.NEWLINE , stdFont);
				para.add(p1);
				// Also print comments for workElements
				if(executedActions.get(i).m_sComment.length() > 0)
				{
					Phrase p2 = new Phrase(Chunk.NEWLINE + executedActions.get(i).m_sComment.toString(), smallFont);
					para.add(p2);
				}
				PdfPCell cell1 = new PdfPCell(para);
				table.addCell(cell1);
				
				PdfPCell cell2 = new PdfPCell(new Paragraph(new Phrase(executedActions.get(i).m_sStatus.toString(), stdFont)));
				table.addCell(cell2);
			}
			
			actions.add(table);
			doc.add(actions);
			Log.instance.addLogEntry("Aktions-Tabelle gesetzt");
			
			if(!Customizer.isCustomized_HMP())
			{
				// Step 4.5 Zeiten
				Paragraph times = new Paragraph();
				Chunk timesData = new Chunk(Chunk.NEWLINE + "Zeiten:", headerFont);
				times.add(timesData);
				Log.instance.addLogEntry("Tabellenüberschrift Zeiten gesetzt");
				
				// Five columns with relative widths 5, 30, 25, 25 and 15; each row must add
				// exactly five cells or later cells shift into the wrong columns.
				PdfPTable timeTable = new PdfPTable(5);
				timeTable.setWidths(new int[]{ 5, 30, 25, 25, 15 });
				timeTable.setWidthPercentage(100);
				timeTable.getDefaultCell().setPadding(1);
				
				timeTable.addCell(new Phrase("Nr.", stdFont_bold));
				timeTable.addCell(new Phrase("Bezeichnung", stdFont_bold));
				timeTable.addCell(new Phrase("Startzeit", stdFont_bold));
				timeTable.addCell(new Phrase("Stopzeit", stdFont_bold));
				timeTable.addCell(new Phrase("Dauer", stdFont_bold));
				
				for(int i = 0; i < resList.size(); i++)
				{
					PdfPCell cell = new PdfPCell(new Paragraph(new Phrase(String.valueOf(i + 1), stdFont)));
					timeTable.addCell(cell);

					PdfPCell cell1 = new PdfPCell(new Paragraph(new Phrase(resList.get(i).m_sType.toString(), stdFont)));
					timeTable.addCell(cell1);

					PdfPCell cell2 = new PdfPCell(new Paragraph(new Phrase(resList.get(i).m_sBegin.toString(), stdFont)));
					timeTable.addCell(cell2);

					PdfPCell cell3 = new PdfPCell(new Paragraph(new Phrase(resList.get(i).m_sEnd.toString(), stdFont)));
					timeTable.addCell(cell3);

					// Each call adds the row's duration to gesamtDauer, which was reset at the top
					// of this method, so the total below covers the PDF rows only.
					PdfPCell cell4 = new PdfPCell(new Paragraph(new Phrase(calculateDuration(resList.get(i).m_sBegin, resList.get(i).m_sEnd), stdFont)));
					timeTable.addCell(cell4);
				}

				// Four empty cells push the total into the fifth, duration column of a final row.
				timeTable.addCell(new Phrase("", stdFont));
				timeTable.addCell(new Phrase("", stdFont));
				timeTable.addCell(new Phrase("", stdFont));
				timeTable.addCell(new Phrase("", stdFont));
				timeTable.addCell(new Phrase(getGesamtDauer(), stdFont_bold));

				times.add(timeTable);
				doc.add(times);
				Log.instance.addLogEntry("Zeiten-Tabelle gesetzt");
			}

			// Step 4.6 Bemerkung
			Paragraph comment = new Paragraph();
			Chunk commentHeader = new Chunk(Chunk.NEWLINE + "Bemerkung:", headerFont);
			Chunk commentData = new Chunk(Chunk.NEWLINE + dataMap.get("report.m_sComment").toString(), stdFont);
			comment.add(commentHeader);
			comment.add(commentData);
			
			doc.add(comment);
			Log.instance.addLogEntry("Bemerkung gesetzt");
			
			// Step 5: Grafik
			Paragraph subscription = new Paragraph();
			
			// Two equal columns filled row by row: date and signature image, then a line under
			// each, then the captions below the lines.
			PdfPTable subscriptionTable = new PdfPTable(2);
			subscriptionTable.setWidths(new int[]{50, 50});
			subscriptionTable.setWidthPercentage(100);
			subscriptionTable.getDefaultCell().setPadding(3);
			Log.instance.addLogEntry("Unterschriften-Tabelle erzeugt");
			
			PdfPCell dateHeader = new PdfPCell(new Phrase("Datum", smallFont));
			dateHeader.setBorder(PdfPCell.NO_BORDER);
			dateHeader.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			
			PdfPCell subscriptionHeader = new PdfPCell(new Phrase("Unterschrift von " + m_sSignatory, smallFont));
			subscriptionHeader.setBorder(PdfPCell.NO_BORDER);
			subscriptionHeader.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			
			PdfPCell dateCell = new PdfPCell(new Phrase(m_sSignatureTimeStamp, stdFont));
			dateCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			dateCell.setBorder(PdfPCell.NO_BORDER);
			// Negative bottom padding lets the date and signature reach down toward the separator
			// line in the next row.
			dateCell.setPaddingBottom(-10);
			
			ByteArrayOutputStream subscriptionStream = new ByteArrayOutputStream();
			// The signature file is decoded from the path the caller passes and re-encoded as JPEG
			// at quality 100 for iText.
			Bitmap signature = BitmapFactory.decodeFile(m_sSignatureFileName);
			signature.compress(Bitmap.CompressFormat.JPEG, 100, subscriptionStream);
			Image imgSignature = Image.getInstance(subscriptionStream.toByteArray());
			// scaleToFit keeps the aspect ratio and shrinks the signature to fit a 128 by 128
			// point box.
			imgSignature.scaleToFit(128, 128);
			PdfPCell signatureCell = new PdfPCell(imgSignature);
			
			signatureCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			signatureCell.setHorizontalAlignment(PdfPCell.ALIGN_MIDDLE);
			signatureCell.setBorder(PdfPCell.NO_BORDER);
			signatureCell.setPaddingBottom(-10);
			
			LineSeparator sep = new LineSeparator();
		    sep.setLineWidth(1);
		    // The same separator cell is added twice, drawing one line under each column.
		    PdfPCell sepCell = new PdfPCell(new Phrase(new Chunk(sep)));
		    sepCell.setBorder(PdfPCell.NO_BORDER);
			
			subscriptionTable.addCell(dateCell);
			subscriptionTable.addCell(signatureCell);
			subscriptionTable.addCell(sepCell);
			subscriptionTable.addCell(sepCell);
			subscriptionTable.addCell(dateHeader);
			subscriptionTable.addCell(subscriptionHeader);
			
			subscription.add(new Chunk(Chunk.NEWLINE));
			subscription.add(subscriptionTable);
			doc.add(subscription);
			Log.instance.addLogEntry("Unterschriften-Tabelle gesetzt");
			
			// Step 6: Close the document
			doc.close();
			
			report.store();
			cd.store();
			
			return true;
		}
		catch(Exception ex)
		{
			Log.instance.addLogEntry(ex);
			if(pdfStream != null)
			{
				try
				{
					pdfStream.close();
				}
				catch(Exception closeEx)
				{
					Log.instance.addLogEntry(closeEx);
				}
			}
		}
		
		return false;
    }
	
	/**
	 * Returns the absolute time between two date strings as "HH:MM", and adds that span in
	 * milliseconds to gesamtDauer as a side effect. Returns an empty string and adds nothing when
	 * either string is empty or CajBase.StringToDate returns null for it.
	 */
	public String calculateDuration(String m_sBegin, String m_sEnd)
	{
		String Out = "";
		
		if(m_sBegin.length() > 0 && m_sEnd.length() > 0)
		{
			Date Start = CajBase.StringToDate(m_sBegin);
			Date Stop = CajBase.StringToDate(m_sEnd);
			
			if(Start != null && Stop != null)
			{
				// Math.abs makes the order of the two times irrelevant, so swapped start and stop
				// still give a positive span.
				long diff = Math.abs(Stop.getTime() - Start.getTime());
				this.gesamtDauer += diff;
				
				// Example: a span of 3,725,000 ms gives 5 seconds, 2 minutes and 1 hour, formatted
				// as "01:02"; the seconds are not part of the output.
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000);
				
				// Hours below 10 get a leading zero, zero hours print as "00", and 10 or more
				// print unpadded, so 25 hours shows as "25:".
				if(diffHours > 0)
				{
					if(diffHours >= 10)
					{
						Out += diffHours + ":";
					}
					else
					{
						Out += "0" + diffHours + ":";
					}
				}
				else
				{
					Out += "00:";
				}
				
				if(diffMinutes > 0)
				{
					if(diffMinutes >= 10)
					{
						Out += diffMinutes;
					}
					else
					{
						Out += "0" + diffMinutes;
					}
				}
				else
				{
					Out += "00";
				}
			}
		}
		
		return Out;
	}
	
	/**
	 * Formats the running total gesamtDauer with the same rules as calculateDuration, e.g.
	 * 5,400,000 ms as "01:30"; it only reflects durations calculated since the last reset.
	 */
	public String getGesamtDauer()
	{
		String Out = "";
		
		long diffSeconds = this.gesamtDauer / 1000 % 60;
		long diffMinutes = this.gesamtDauer / (60 * 1000) % 60;
		long diffHours = this.gesamtDauer / (60 * 60 * 1000);
		
		if(diffHours > 0)
		{
			if(diffHours >= 10)
			{
				Out += diffHours + ":";
			}
			else
			{
				Out += "0" + diffHours + ":";
			}
		}
		else
		{
			Out += "00:";
		}
		
		if(diffMinutes > 0)
		{
			if(diffMinutes >= 10)
			{
				Out += diffMinutes;
			}
			else
			{
				Out += "0" + diffMinutes;
			}
		}
		else
		{
			Out += "00";
		}
		
		return Out;
	}
	
	/**
	 * Makes a positive int view ID from the low 32 bits of a random UUID, flipping the sign of
	 * negative values, and records it in viewIDs.
	 */
	private int createGUID()
	{
		int guid = (int)UUID.randomUUID().getLeastSignificantBits();
		if(guid < 0)
		{	
			guid *= -1;
		}
		this.viewIDs.add(guid);
		return guid;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Asks for confirmation before signing; only "Ja" opens the signature screen, and
			// "Nein" just closes the dialog.
			case(R.id.btn_createshippingnote_subscription):
				AlertDialog signatureDialog = new AlertDialog.Builder(ShippingNote.this).create();
				signatureDialog.setTitle("Unterschreiben & PDF erstellen");
				signatureDialog.setMessage("Nach dem Unterschreiben ist keine Änderung an der Aufgabenliste mehr möglich!\nMöchten Sie jetzt unterschreiben?");
	
				signatureDialog.setButton2("Ja", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						Intent intent = new Intent(ShippingNote.this, CaptureSignature.class);
						// The contact person is passed to the signature screen; its result comes
						// back to onActivityResult under REQUEST_SIGNATURE.
						intent.putExtra("m_sContactPerson", dataMap.get("report.m_sContactPerson").toString());
						startActivityForResult(intent, REQUEST_SIGNATURE);
					}
				});
				
				signatureDialog.setButton("Nein", new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				signatureDialog.show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent i) 
	{
		super.onActivityResult(requestCode, resultCode, i);
		
		switch(requestCode)
		{
			case(REQUEST_SIGNATURE):
				
				// Any result other than RESULT_OK, such as a cancelled signature, leaves the
				// activity open and does nothing.
				if(resultCode == Activity.RESULT_OK)
				{	
					FacilityReport report = new FacilityReport();
					report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
					// Runs on the UI thread before the progress dialog and the background task
					// start.
					report.meldung_Deaktivieren("pause");
					
					cajDialog.show();
					
					// PDF creation runs off the UI thread; the progress dialog shown above stays
					// up until onPostExecute dismisses it.
					AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
					{
						@Override
						protected Boolean doInBackground(Void... params) 
						{
							// The report is reloaded here rather than shared with the UI thread,
							// so this thread works on its own instance.
							FacilityReport report = new FacilityReport();
							report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
							
							// Only when the signature screen returned both signer and file name
							// are they stored with the current time; otherwise createPDF gets the
							// values already stored on the report.
							if(i.hasExtra("m_sSignatory") && i.hasExtra("m_sSignatureFileName"))
				        	{
								report.m_sSignatory = i.getExtras().getString("m_sSignatory");
								report.m_sSignatureFileName = i.getExtras().getString("m_sSignatureFileName");
								report.m_sSignatureTimeStamp = DateAndTime.instance.dateAndTime();
								
								report.store();
				        	}
							
							return createPDF(report.m_sSignatureFileName, report.m_sSignatureTimeStamp, report.m_sSignatory);
						}
						
						@Override
						protected void onPostExecute(Boolean finished)
						{
							// Reloaded after the task so it sees the shipping note file name that
							// createPDF stored.
							FacilityReport report = new FacilityReport();
							report.retrieveBy_m_nID(dataMap.get("report.m_nID").toString());
							
							cajDialog.dismiss();
							
							// On success the caller receives the PDF's GUID name under
							// "m_sShippingNoteFileName"; on failure RESULT_CANCELED. Either way
							// this activity finishes.
							if(finished)
							{
								Intent i = new Intent();
								i.putExtra("m_sShippingNoteFileName", report.m_sShippingNoteFileName);
								setResult(Activity.RESULT_OK, i);
								finish();
							}
							else
							{
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						}
					};
					
					task.execute((Void[])null);
			    }
				
			break;
		}
	}
}
