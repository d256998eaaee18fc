/*
 * Lists facility reports marked as done and lets the user search them, with "*" standing for all.
 * onCreate sets up the search controls and runs an initial "*" search. Each search loads reports
 * through FacilityReport, rebuilds the list adapter in fillListView, and then checkSearchResults
 * switches between the result list and a no-hits message. After another screen started with
 * REQUEST_SENDBACK returns RESULT_OK, the list is loaded again with the current search text.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;
import java.util.Vector;

public class FacilityReportDoneList extends Activity implements View.OnClickListener {

	private static final int REQUEST_SENDBACK = 0;

	private FacilityReport rep;
	private Vector<FacilityReport> reps;
	private ArrayList repList;
	private FacilityReportAdapter adapter = null;

	//menu consts
	private static final int Menu_Activate = 0;
	private static final int Menu_Pause = 1;
	private static final int Menu_Deactivate = 2;
	private static final int Menu_SendBack = 3;

	private Vector<String> RetFields;
	
	private EditText et_search;
	private Button btn_search;
	private Button btn_resetSearch;
	
	private boolean showNew;

	private FacilityReport repactive = GlobalSettings.instance.m_cAktiveMeldung;

	@Override
	public void onCreate(Bundle savedInstanceState){

		Customizer.setLayout(this);

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.facilityreportlist);

        // The orientation setting is stored as text and parsed to an integer here, so a
        // non-numeric value would throw during onCreate.
        setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
        if (getIntent().hasExtra("showNew")){
        	showNew = getIntent().getExtras().getBoolean("showNew"); 
        }
        reps = new Vector<FacilityReport>();
        repList = new ArrayList();
        
        et_search = (EditText)findViewById(R.id.et_facilityreportlist_search);
        btn_search = (Button)findViewById(R.id.btn_facilityreportlist_search);
        btn_search.setOnClickListener(this);
        btn_resetSearch = (Button)findViewById(R.id.btn_facilityreportlist_resetsearch);
        btn_resetSearch.setOnClickListener(this);

		RetFields = new Vector<String>();
		RetFields.add("m_sTargetDate");
		RetFields.add("m_sUbergeordnet");
		RetFields.add("m_sComment");
		RetFields.add("m_sWorkState");
		RetFields.add("m_sRFID");

		// Suchlauf
		search("*");
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == REQUEST_SENDBACK) {
	        // Only a successful return triggers a reload; a cancelled return leaves the list as it
	        // was.
	        if (resultCode == Activity.RESULT_OK) {
	        	// Liste neu aufbauen
	        	search();
	        }
	    }
	}

	// Daten in die ListView schaufeln
	private void fillListView(Vector<FacilityReport> reps){
  	    
		ListView lv = (ListView)findViewById(R.id.lv_facilityreportlist);
  	    
  	    // repList is reused and cleared, but a new adapter is built on every call, so the ListView
  	    // always shows exactly the latest results.
  	    repList.clear();
  	    
  	    for (int i=0; i<reps.size(); i++){
  	    	repList.add(reps.elementAt(i));
  	    }
		adapter = new FacilityReportAdapter(this, R.layout.row_facilityreportlist, R.id.tv_facilityreportlist_m_sComment, repList);
		lv.setAdapter(adapter);

	}

	// Clickhandler für die einzelnen Buttons
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.btn_facilityreportlist_resetsearch:
				// The field is set to "*" first because search() reads its text, so this resets
				// the screen to all done reports.
				et_search.setText("*");
				search();
				break;
			case R.id.btn_facilityreportlist_search:
				search();
				break;
		}

	}

	// Suche über alle Meldungen starten
	public void search(){
		search(et_search.getText().toString());
	}

	// Suche über alle Meldungen starten
	public void search(String searchText) {

		// Erledigte Meldungen durchsuchen
		if (searchText.length() > 0){
			// There are three cases: "*" loads every done report, other non-empty text runs a text
			// search and shows a hit-count toast, and empty text gives an empty list without
			// querying.
			if (searchText.equals("*")){
				reps = new FacilityReport().retrieveBy_Done();
			} else {
				reps = new FacilityReport().retrieve_SearchDone(searchText);
				Toast.makeText(this, "Ihre Suche ergab " + reps.size() + " Treffer.", Toast.LENGTH_LONG).show();
			}
		} else {
			// An empty list here leads checkSearchResults to show the no-hits message panel.
			reps = new Vector<FacilityReport>();
		}

		fillListView(reps);
		checkSearchResults(reps.size());

	}

	// Ergebnisse der Suche überprüfen und Ergebnisse / Fehlermeldungen
	// anzeigen
	private void checkSearchResults(int size) {

		ListView lv = (ListView)findViewById(R.id.lv_facilityreportlist);
		
		TextView tvMsgHeader = (TextView)findViewById(R.id.tv_facilityreportlist_msgHeader);
		LinearLayout llMsg = (LinearLayout)findViewById(R.id.ll_facilityreportlist_msg);
		TextView tvMsg = (TextView)findViewById(R.id.tv_facilityreportlist_msg);
		
		LinearLayout llResult = (LinearLayout)findViewById(R.id.ll_facilityreportlist_result);
		
		// With hits, the message panel is hidden and the count is shown, for example "12 Treffer".
		// With zero hits, the list and count are hidden and the hint to search for "*" is shown
		// instead.
		if (size > 0){
			tvMsgHeader.setVisibility(View.GONE);
			llMsg.setVisibility(View.GONE);
			tvMsg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			
			TextView tvResult = (TextView)findViewById(R.id.tv_facilityreportlist_result);
			tvResult.setText(size+" Treffer");
			llResult.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.GONE);
			tvMsgHeader.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Benutzer anzuzeigen.");
			llResult.setVisibility(View.GONE);
		}

	}

}
