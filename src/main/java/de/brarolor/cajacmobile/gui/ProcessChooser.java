/*
 * Loads, over XML-RPC, the processes of the facility whose ID arrives in the "objectID" extra,
 * shows them as a list and hands the chosen one back to the caller. onCreate sets layout, title
 * and orientation, then init shows a progress dialog and starts a background task. The task loads
 * the FacilityBase record, asks the server for its processes and passes the resulting map to
 * onPostExecute, which fills the list, shows a failure text if needed and closes the dialog. The
 * map is split into one-entry maps in mapList, which onItemClick reads by position to build the
 * result.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.ProcessChooserAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class ProcessChooser extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Name of the remote method passed to callEx.
	 */
	private static final String GETPROCESSES = "brarolor.getProcessList";

	private AlertDialog cajDialog;
	private ListView lv;
	private String objectID;
	/**
	 * Each element holds exactly one key/value pair of the server map, in keySet order, so a list
	 * position selects one process.
	 */
	private Vector<HashMap<String, String>> mapList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Customizer.setLayout(this);

		super.onCreate(savedInstanceState);

		// This feature must be requested before setContentView; setHeader then installs the custom
		// title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.processchooser);

		// The orientation setting is kept as text and parsed to the integer orientation constant;
		// a non-numeric value throws NumberFormatException here.
		setRequestedOrientation(Integer
				.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		// Without this extra objectID stays null; Integer.valueOf then throws inside the task, the
		// exception is caught and the load-failure message appears.
		if (getIntent().hasExtra("objectID"))
			objectID = getIntent().getExtras().getString("objectID");

		setHeader();

		init();
	}

	private void setHeader() {

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.list_title);
		TextView title = (TextView) findViewById(R.id.tv_list_title);
		ImageView icon = (ImageView) findViewById(R.id.iv_list_title);

		title.setText("Prozesse");
		icon.setImageResource(R.drawable.process80x80);

	}

	private void init() {

		lv = (ListView) findViewById(R.id.lv_processchooser);
		cajDialog = new CajProgressDialog(this, "Lädt", "Bitte warten ...")
				.create();
		cajDialog.show();

		AsyncTask<Void, Void, HashMap<String, String>> task = new AsyncTask<Void, Void, HashMap<String, String>>() {

			HashMap<String, String> retList = null;
			boolean loadFailed = false;

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {

				try {

					FacilityBase base = new FacilityBase();
					// The record is loaded by the passed ID, and its m_nID is what is sent to the
					// server after user name, password and device name.
					base.retrieveBy_m_nID(Integer.valueOf(objectID));

					XMLRPCClient client = new XMLRPCClient(URI
							.create(GlobalSettings.instance.m_sSV_URI.m_sValue));

					Object[] par = {
							GlobalSettings.instance.m_sSV_UserName.m_sValue,
							GlobalSettings.instance.m_sSV_Password.m_sValue,
							GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
							String.valueOf(base.m_nID) };

					// The answer must be an array whose third element is the process map; any
					// other shape throws and ends in the catch below.
					Object[] result = (Object[]) client.callEx(GETPROCESSES,
							par);

					retList = (HashMap<String, String>) result[2];

				} catch (Exception e) {
					// Any failure is logged and flagged, so retList stays null and the list shows the
					// load-failure message.
					Log.instance.addLogEntry(e.getMessage());
					loadFailed = true;
				}

				return retList;
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				// fillListView also runs with null after a failure, which leaves an empty list and
				// the no-process text, and the next line then replaces that text with the
				// load-failure message.
				fillListView(result);
				if (loadFailed)
					((TextView) findViewById(R.id.tv_processchooser_msg))
							.setText("Die Prozesse konnten nicht geladen werden.");
				cajDialog.dismiss();
			}

		};

		// No parameters are needed, as doInBackground ignores its arguments.
		task.execute((Void[]) null);
	}

	private void fillListView(HashMap<String, String> map) {

		lv = (ListView) findViewById(R.id.lv_processchooser);

		if (lv.getAdapter() != null)
			lv.setAdapter(null);

		// A fresh Vector per call keeps positions aligned with the adapter built from it below.
		mapList = new Vector<HashMap<String, String>>();

		// bei fehlgeschlagener Abfrage bleibt die Liste leer
		if (map != null) {
			Set<String> keys = map.keySet();
			for (String key : keys) {

				HashMap<String, String> tmp = new HashMap<String, String>();
				tmp.put(key, map.get(key));

				mapList.add(tmp);
			}
		}

		ProcessChooserAdapter adapter = new ProcessChooserAdapter(this,
				R.layout.row_processchooser, R.id.tv_row_processchooser_1,
				mapList);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// The entry count decides whether the list or the message views are shown.
		checkSearchResults(mapList.size());
	}

	private void checkSearchResults(int size) {

		TextView tvMsgHeader = (TextView) findViewById(R.id.tv_processchooser_msgHeader);
		LinearLayout llMsg = (LinearLayout) findViewById(R.id.ll_processchooser_msg);
		TextView tvMsg = (TextView) findViewById(R.id.tv_processchooser_msg);
		LinearLayout llResult = (LinearLayout) findViewById(R.id.ll_processchooser_result);

		if (size > 0) {

			tvMsgHeader.setVisibility(LinearLayout.GONE);
			llMsg.setVisibility(LinearLayout.GONE);
			tvMsg.setVisibility(LinearLayout.GONE);

			lv.setVisibility(ListView.VISIBLE);

			TextView tvResult = (TextView) findViewById(R.id.tv_processchooser_result);
			// With three entries the result line reads "3 Treffer".
			tvResult.setText(size + " Treffer");
			llResult.setVisibility(LinearLayout.VISIBLE);

		} else {
			// Nachricht anzeigen
			lv.setVisibility(ListView.GONE);
			tvMsgHeader.setVisibility(LinearLayout.VISIBLE);
			llMsg.setVisibility(LinearLayout.VISIBLE);
			tvMsg.setVisibility(LinearLayout.VISIBLE);
			tvMsg.setText("Es liegen keine Prozesse zu diesem Objekt vor.");
			llResult.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		
		String name = "";
		String ident = "";

		HashMap<String, String> map = mapList.elementAt(pos);

		Set<String> keys = map.keySet();
		// Each map here has one entry, so the loop leaves its key in ident and its value in name.
		for (String key : keys) {
			ident = key;
			name = map.get(key);
		}

		Intent i = new Intent();		
		i.putExtra("name", name);
		i.putExtra("ident", ident);
		// The caller receives the "name" and "ident" extras together with RESULT_OK.
		setResult(Activity.RESULT_OK, i);
		finish();
		
	}

}
