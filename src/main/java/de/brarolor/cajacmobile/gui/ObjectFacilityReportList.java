/*
 * Lists the facility reports stored for a scanned RFID and lets the user pick one or create a new
 * one, handing a report ID back to the caller. onCreate resolves the "scannedUID" extra to an
 * RFIDTag and its parent FacilityBase, then fillListView loads the matching reports. Picking a row
 * returns its "reportID". The new-report button starts CreateFacilityReport and the template
 * button starts CallForFacilityReport, both with the base's ID. onActivityResult turns their
 * results into this activity's own result or a switch to FacilityReportList.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.FacilityReportAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.util.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Android Activity for selection of ObjectFacilityReports.
 *
 */
public class ObjectFacilityReportList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes that let onActivityResult tell the template dialog's result from the
	 * report-creation result.
	 */
	private static final int REQUEST_CALL_FOR_FACILITYREPORT = 0;
	private static final int REQUEST_CREATE_REPORT = 1;

	private Button btn_new;
	private Button btn_newFromTemplate;
	private Button btn_cancel;

	private Vector<String> retFields;

	/**
	 * RFID read from the launching intent; fillListView also uses it as the key for loading
	 * reports.
	 */
	private String scannedUID;

	private FacilityBase base;
	
	private FacilityReport neueMeldung;

	/**
	 * Kept in the same order as the adapter's list, so onItemClick can map a row position straight
	 * to a report.
	 */
	private Vector<FacilityReport> reports;
	private FacilityReportAdapter adapter;
	private ArrayList reportsList;
	
	/** Methode onCreate @see android.app.Activity#onCreate(android.os.Bundle) */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this); // general dialog layout
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.objectfacilityreportlist);

		reports = new Vector<FacilityReport>();

		btn_new = (Button) findViewById(R.id.btn_objectfacilityreportlist_1);
		btn_new.setOnClickListener(this);

		btn_newFromTemplate = (Button) findViewById(R.id.btn_objectfacilityreportlist_3);
		btn_newFromTemplate.setOnClickListener(this);

		btn_cancel = (Button) findViewById(R.id.btn_objectfacilityreportlist_2);
		btn_cancel.setOnClickListener(this);
		
		if (getIntent() != null && getIntent().getExtras() != null) {
			scannedUID = getIntent().getExtras().getString("scannedUID");
			
			RFIDTag tag = new RFIDTag();
			tag.retrieveBy_m_sRFID(scannedUID);
			
			base = new FacilityBase();
			// The base is the record found by the tag's parent ID; it stays null when the intent
			// carries no extras.
			base.retrieveBy_m_nID(tag.m_nParentID);
		}

		retFields = new Vector<String>();
		retFields.add("m_sTargetDate");
		retFields.add("m_sUbergeordnet");
		retFields.add("m_sComment");

		fillListView();
		
		// Button fuer Meldung aus Vorlage bei FacilityItem ausblenden
		checkBaseClass();
	}

	/**
	 * Methode checkBaseClass
	 * Sperrt Button fuer Meldungserzeugung aus Vorlages, wenn es sich explizit um ein Item handelt
	 */
	private void checkBaseClass() {
		// The template button is hidden only for a base with a valid ID whose class is exactly
		// "FacilityItem". The ID check runs before the class check.
		if (base != null && base.isValidId() && base.m_sClass.equals("FacilityItem")) {
			btn_newFromTemplate.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Methode fillListView
	 */
	private void fillListView() {
		ListView lv = (ListView) findViewById(R.id.lv_objectfacilityreportlist);

		// Liste leeren
		if (lv.getAdapter() != null)
			lv.setAdapter(null);

		// Rebuilt on each call: reports are reloaded for scannedUID and copied one by one, in
		// order, into the list the adapter shows.
		reportsList = new ArrayList();

		reports = new FacilityReport().retrieveBy_m_sRFID(scannedUID);

		for (int i = 0; i < reports.size(); i++) {
			FacilityReport singleReport = reports.elementAt(i);
			reportsList.add(singleReport);
		}

		adapter = new FacilityReportAdapter(this,
				R.layout.row_objectfacilityreportlist,
				R.id.tv_objectfacilityreportlist_m_sComment, reportsList);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/** Methode onItemClick @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long) */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Intent i = new Intent();
		// position indexes reports directly because reportsList was filled from it in the same
		// order; the report's m_nID goes back as "reportID".
		i.putExtra("reportID",reports.elementAt(position).m_nID);
		setResult(RESULT_OK, i);
		finish();
	}

	/** Methode onClick @see android.view.View.OnClickListener#onClick(android.view.View) */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_objectfacilityreportlist_2:
			// CANCEL
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btn_objectfacilityreportlist_3:
			// neue Meldung aus Vorlage
			Intent i = new Intent(this, CallForFacilityReport.class);
			i.putExtra("baseID", base.m_nID);
			startActivityForResult(i, REQUEST_CALL_FOR_FACILITYREPORT);
			break;

		case R.id.btn_objectfacilityreportlist_1:
			// neue Meldung
			meldungErzeugen();
			break;
		}
	}

	/** Methode onActivityResult @see android.app.Activity#onActivityResult(int, int, android.content.Intent) */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, so the list stays open after the user cancels
		// a child dialog.
		if (resultCode == RESULT_OK) {
			// wenn Rückgabe von CallForFacilityReport dann ReportList
			// anzeigen
			if (requestCode == REQUEST_CALL_FOR_FACILITYREPORT) {
				if (resultCode == RESULT_OK) {
					// After a successful template dialog this screen is replaced by
					// FacilityReportList with "showNew" set. No result is set here, so the caller
					// receives Android's default RESULT_CANCELED.
					Intent i = new Intent(this, FacilityReportList.class);
					i.putExtra("showNew", true);
					startActivity(i);
					finish();
				}
			}

			// Rückgabe von CFR
			else if (requestCode == REQUEST_CREATE_REPORT) {
				// Only a result carrying "m_nID" closes the list. The new report's ID is passed on
				// as "reportID", after a user-log entry (written only when base is set) and a
				// toast naming the base.
				if (data.hasExtra("m_nID")) {
					
					if (base != null)
						Log.instance.addUserLogEntry("Neue Meldung für Objekt " + base.m_sName + " erstellt.", false);					
					
					Intent i = new Intent();
					i.putExtra("reportID",data.getExtras().getInt("m_nID"));					
					setResult(RESULT_OK,i);
					
					Toast t = Toast.makeText(this, "Neue Meldung für Objekt " + base.m_sName + " erstellt.", Toast.LENGTH_LONG);					
					t.show();

					finish();
				}
			}
		}

	}

	/**
	 * Methode meldungErzeugen
	 */
	private void meldungErzeugen() {
		Intent i = new Intent(this, CreateFacilityReport.class);
		i.putExtra("baseID", base.m_nID);
		startActivityForResult(i, REQUEST_CREATE_REPORT);
	}
}
