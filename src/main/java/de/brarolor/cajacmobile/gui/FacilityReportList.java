/*
 * Activity that lists facility reports, lets the user search them and offers context-menu actions
 * to activate, pause, finish or send back a report. onCreate runs search("*"), which loads reports
 * through FacilityReport queries into reps; fillListView copies them into repList for the adapter,
 * and checkSearchResults switches between the list and a no-hits message. Opening a context menu
 * stores the pressed report in rep, which onContextItemSelected and the confirmation dialog's
 * onClick then act on, so a context menu must open before either runs. Whether a report counts as
 * active is read from and changed through the shared GlobalSettings.instance.m_cAktiveMeldung.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.FacilityReportAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;
import java.util.Vector;

public class FacilityReportList extends Activity implements
		AdapterView.OnItemClickListener, View.OnCreateContextMenuListener,
		DialogInterface.OnClickListener, View.OnClickListener {
	/**
	 * Item ids used both when building the context menu and when dispatching in
	 * onContextItemSelected.
	 */
	private static final int Menu_Activate = 0;
	private static final int Menu_Pause = 1;
	private static final int Menu_Deactivate = 2;
	private static final int Menu_SendBack = 3;

	private FacilityReportAdapter adapter = null;
	private Vector<FacilityReport> reps;
	/**
	 * Raw list handed to the adapter; it holds the same reports as reps in the same order, so a
	 * list position indexes either collection.
	 */
	private ArrayList repList;
	/**
	 * Report whose context menu was opened last; stays null until onCreateContextMenu runs and is
	 * then used by the menu actions and the activation dialog.
	 */
	private FacilityReport rep = null;
	
	private FacilityReport repactive = GlobalSettings.instance.m_cAktiveMeldung;
	
	/* Search Stuff */
	private EditText et_search;
	private Button btn_search;
	private Button btn_resetSearch;
	private Vector<String> RetFields;
	
	/* Extras */
	private boolean showNew;
	/**
	 * Request code for SendBackFacilityReport; onActivityResult reloads the list only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_SENDBACK = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilityreportlist);

		// The orientation setting is stored as text and parsed here; a non-numeric value would
		// throw NumberFormatException and stop the activity from starting.
		setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation
						.m_sValue));

		// Without the extra, showNew stays false and searches use the not-done queries instead of
		// the new-report queries.
		if (getIntent().hasExtra("showNew"))
			this.showNew = getIntent().getExtras().getBoolean("showNew");

		reps = new Vector<FacilityReport>();
		this.repList = new ArrayList();
		
		this.et_search = (EditText) this.findViewById(R.id.et_facilityreportlist_search);
		this.btn_search = (Button) this.findViewById(R.id.btn_facilityreportlist_search);
		this.btn_search.setOnClickListener(this);
		this.btn_resetSearch = (Button) this.findViewById(R.id.btn_facilityreportlist_resetsearch);
		this.btn_resetSearch.setOnClickListener(this);

		this.RetFields = new Vector<String>();
		this.RetFields.add("m_sTargetDate");
		this.RetFields.add("m_sUbergeordnet");
		this.RetFields.add("m_sComment");
		this.RetFields.add("m_sWorkState");
		this.RetFields.add("m_sRFID");
		
		// Initial load uses "*", which lists all reports without the hit-count toast; the search
		// field itself is not filled.
		this.search("*");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// laden wenn zurueckgekommen
		if (requestCode == REQUEST_SENDBACK && resultCode == RESULT_OK) {
			// Re-runs the search with the field's current text so a sent-back report disappears or
			// updates.
			this.search();
		}
	}
	
	private void fillListView(Vector<FacilityReport> reps) {
		ListView lv = (ListView) findViewById(R.id.lv_facilityreportlist);
		// repList is cleared and refilled in place, while a new adapter is created on every call.
		repList.clear();
		for (int i = 0; i < reps.size(); i++) {
			repList.add(reps.elementAt(i));
		}

		adapter = new FacilityReportAdapter(this, R.layout.row_facilityreportlist, R.id.tv_facilityreportlist_m_sComment, repList);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(this);
		lv.setOnCreateContextMenuListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position indexes reps directly, which works because repList was filled from reps in the
		// same order; finish() after startActivity drops this list from the back stack.
		reps.elementAt(position).setReadFlag();

		Intent i = new Intent(this, FacilityReportDetail.class);
		i.putExtra("m_nID", reps.elementAt(position).m_nID);
		startActivity(i);
		finish();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		int i = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		this.rep = (FacilityReport) repList.get(i);
		menu.setHeaderTitle(this.rep.m_sUbergeordnet);
		// IDs are compared as strings so boxed values are compared by content rather than by
		// reference, e.g. 42 and 42 both become "42".
		if (GlobalSettings.instance.m_cAktiveMeldung != null && // aktiv kann es nur sein wenn vorhanden
				String.valueOf(this.rep.m_nID).equals(String.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_nID))) // wenns die gleiche ist, dann moeglichkeiten bieten
		{
			if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL")) {
				menu.add(0, Menu_Deactivate, 0, "Meldung abschließen ..."); // wenn es aktiv ist bekommt er die option "deaktivieren"
				menu.add(0, Menu_Pause, 1, "Meldung pausieren ..."); // wenn es aktiv ist bekommt er die option "pausieren"
			
			}
			// es ist die gleiche und sie kann zurueckgeschickt werden
			if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK")) {
				menu.add(0, Menu_SendBack, 2, "Meldung zurücksenden ...");
			}
		}
		// sie wird nicht aktiv sein
		else {
			// wenns nicht die aktive ist kann man sie aktivieren
			if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL")) {
				menu.add(0, Menu_Activate, 0, "Meldung aktivieren ..."); // wenn es nicht aktiv ist bekommt er die option "aktivieren"
			}
			if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK")) {
				// es kann aber trotzdem zurueckgeschickt werden
				menu.add(0, Menu_SendBack, 2, "Meldung zurücksenden ...");
			}
		}
		// Independent of the permission checks above, a report that is not active but has a
		// shipping note always gets the finish option.
		if (!rep.isActive() && rep.hasShippingNote()) {
			menu.add(0, Menu_Deactivate, 0, "Meldung abschließen ...");
		}
	}

	public boolean onContextItemSelected(MenuItem menuItem) {
		menuItem.getMenuInfo();
		switch (menuItem.getItemId()) {
		case Menu_Activate:
			// Any pending personal times take priority: the time dialog is shown and the report is
			// not activated in this pass.
			Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
			if (personalTimes.size() > 0) {
				MainMenu.showPersonalTimeDialog(FacilityReportList.this,personalTimes);
			}
			else if (GlobalSettings.instance.m_cAktiveMeldung != null && GlobalSettings.instance.m_cAktiveMeldung.m_nID != 0) {
				// Another report with a nonzero ID is already active, so the user confirms first;
				// the answer is handled in onClick(DialogInterface, int), where "Ja" (button 2)
				// pauses the old report and activates this one.
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Meldung aktivieren?");
				alert.setMessage("Es ist bereits eine Meldung auf dem Gerät aktiv.\nSoll diese Meldung dennoch aktiviert werden?\nDie aktuell aktive Meldung wird pausiert.");
				alert.setButton2("Ja",this);
				alert.setButton("Nein",this);
				alert.show();
			} else {
				this.rep.setReadFlag();
				this.rep.meldung_Aktivieren(this);
				finish();
			}
			break;
		case Menu_Deactivate:

			// Whether finishing is allowed is decided by the chosen report's tasks.
			if (this.rep.mayBeFinished()) {
				// A false result means the report has no text, so the user is told to enter one
				// and the activity stays open.
				if (this.rep.meldung_Deaktivieren("erledigt")) {
					finish();
					Toast.makeText(this, "Meldung deaktiviert.", Toast.LENGTH_LONG).show();
				}
				else {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("Meldungstext benötigt");
					alert.setMessage("Meldungen ohne Meldungstext können nicht abgeschlossen werden.\nBitte geben Sie einen Text ein.");
					alert.setButton("Schließen", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}
			else {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Keine Aufgaben vorhanden");
				alert.setMessage("Meldungen ohne Aufgaben können nicht abgeschlossen werden.\nBitte erfassen Sie eine Aufgabe.");
				alert.setButton("Schließen", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}
			
			break;
		case Menu_Pause:
			// The result of pausing is not checked, so the toast appears and the activity closes
			// whatever happens.
			this.rep.meldung_Deaktivieren("pause");
			finish();
			Toast.makeText(this, "Meldung pausiert.", Toast.LENGTH_LONG).show();
			break;
		case Menu_SendBack:
			Intent i = new Intent(this, SendBackFacilityReport.class);
			// The ID is passed as a string here, while the detail screen receives it unconverted.
			i.putExtra("m_nID", this.rep.m_nID.toString());
			startActivityForResult(i, REQUEST_SENDBACK);
			break;
		}
		// Returning false lets the framework continue its normal processing of the selection.
		return false;
	}
	
	//Dialogbox clicks
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only "Ja" is handled: the current active report is paused before rep is activated, so
		// only one report is active; "Nein" falls through and nothing changes.
		case DialogInterface.BUTTON2:
			this.rep.setReadFlag();
			GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
			this.rep.meldung_Aktivieren(this);
			finish();
			break;
		}
	}

	//Onclick-listener fuer buttons
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_facilityreportlist_search:
			this.search();
			break;
		case R.id.btn_facilityreportlist_resetsearch:
			// Reset writes "*" into the field so the following search lists every report.
			this.et_search.setText("*");
			this.search();
			break;
		}
	}
	
	/* Searchmethoden */
	public void search() {
		this.search(this.et_search.getText().toString());
	}
	/**
	 * An empty string gives an empty result; "*" loads all new or not-done reports silently; any
	 * other text runs the matching search and toasts the count, e.g. "abc" with showNew true calls
	 * retrieve_SearchNew("abc") and shows "Ihre Suche ergab N Treffer.".
	 */
	public void search(String sSearch) {
		if (sSearch.length() > 0) {
			if (this.showNew) {
				if (sSearch.equals("*"))
					this.reps = new FacilityReport().retrieveBy_New();
				else {
					this.reps = new FacilityReport().retrieve_SearchNew(sSearch);
					Toast.makeText(this, "Ihre Suche ergab " + this.reps.size() + " Treffer.", Toast.LENGTH_LONG).show();
				}
			}
			else {
				if (sSearch.equals("*"))
					this.reps = new FacilityReport().retrieveBy_notDone();
				else {
					this.reps = new FacilityReport().retrieve_SearchNotDone(sSearch);
					Toast.makeText(this, "Ihre Suche ergab " + this.reps.size() + " Treffer.", Toast.LENGTH_LONG).show();
				}
			}
		}
		else
			this.reps = new Vector<FacilityReport>();

		this.fillListView(this.reps);
		this.checkSearchResults(this.reps.size());
	}
	/**
	 * With hits, the list and the "N Treffer" line are shown and the message views hidden; with
	 * zero hits, the list and count are hidden and the hint to search for "*" is shown.
	 */
	private void checkSearchResults(int size) {
		ListView lv = (ListView) findViewById(R.id.lv_facilityreportlist);
		TextView tvMsgHeader = (TextView) findViewById(R.id.tv_facilityreportlist_msgHeader);
		LinearLayout llMsg = (LinearLayout) findViewById(R.id.ll_facilityreportlist_msg);
		TextView tvMsg = (TextView) findViewById(R.id.tv_facilityreportlist_msg);
		LinearLayout llResult = (LinearLayout) findViewById(R.id.ll_facilityreportlist_result);
		if (size > 0) {
			tvMsgHeader.setVisibility(View.GONE);
			llMsg.setVisibility(View.GONE);
			tvMsg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			TextView tvResult = (TextView) findViewById(R.id.tv_facilityreportlist_result);
			tvResult.setText(size + " Treffer");
			llResult.setVisibility(View.VISIBLE);
		}
		else {
			lv.setVisibility(View.GONE);
			tvMsgHeader.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Benutzer anzuzeigen.");
			llResult.setVisibility(View.GONE);
		}
	}
	
}
