/*
 * Loads all ResourceTime records in the background and shows them in a list, or an info dialog
 * when there are none. onCreate sets layout, title and orientation, creates the lists and the
 * progress dialog, then calls fillListView. That method shows the progress dialog and runs an
 * AsyncTask whose doInBackground copies the records into resList and builds the adapter;
 * onPostExecute binds it or shows the dialog, and closes the progress dialog in both cases.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.ResourceTimeAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajInfoDialog;
import de.brarolor.cajacmobile.util.CajProgressDialog;

import java.util.ArrayList;
import java.util.Vector;

public class ResourceTimeList extends Activity {

	private final String TAG = "ResourceTimeList"; // LogTag

	private AlertDialog cajDialog; // Dialog wird beim Suchen/Laden angezeigt
	private ArrayList<ResourceTime> resList; // Liste der Zeiten, die im
												// Adapter angezeigt werden
	private ResourceTimeAdapter adapter = null; // die Anzeige-Liste
	private Vector<ResourceTime> resTimes; // Vector enthält die Ergebnisse der
											// DB-Abfrage
	private Vector<String> retFields; // zur Eingrenzung der abzufragenden
										// attribute

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Customizer.setLayout(this);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.resourcetimelist);

		setHeader();

		setRequestedOrientation(Integer
				.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		resList = new ArrayList<ResourceTime>();
		resTimes = new Vector<ResourceTime>();
		cajDialog = new CajProgressDialog(this, "Lädt", "Bitte warten ...")
				.create();
		retFields = new Vector<String>();

		retFields.add("m_sType");
		retFields.add("m_sBegin");
		retFields.add("m_sEnd");

		fillListView();

	}

	private void setHeader() {

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.list_title);
		TextView title = (TextView) findViewById(R.id.tv_list_title);
		ImageView icon = (ImageView) findViewById(R.id.iv_list_title);

		title.setText("Zeiten");
		icon.setImageResource(R.drawable.zeit80x80);

	}

	/**
	 * Befüllt das ListView-Widget
	 */
	private void fillListView() {

		// Declared final so the anonymous task can bind the adapter to it in onPostExecute.
		final ListView lv = (ListView) findViewById(R.id.lv_resourcetimelist);

		cajDialog.show();

		AsyncTask<Void, Void, ResourceTimeAdapter> task = new AsyncTask<Void, Void, ResourceTimeAdapter>() {
			@Override
			protected ResourceTimeAdapter doInBackground(Void... params) {

				// retrieve_All replaces the whole resTimes field with the query result.
				resTimes = new ResourceTime().retrieve_All();

				// With no records no adapter is built, so adapter stays null and onPostExecute
				// shows the info dialog instead.
				if (resTimes.size() > 0) {

					for (int i = 0; i < resTimes.size(); i++) {
						ResourceTime singleRes = resTimes
								.elementAt(i);
						// Liste der anzuzeigenden Zeiten füllen
						resList.add(singleRes);
					}

					adapter = new ResourceTimeAdapter(
							ResourceTimeList.this,
							R.layout.row_resourcetimelist,
							R.id.tv_resourcetimelist_1, resList);

				}

				// The value returned here reaches onPostExecute as result, so null selects the
				// no-times branch.
				return adapter;
			}

			@Override
			protected void onPostExecute(ResourceTimeAdapter result) {

				if (result != null) {
					// The field adapter is the same object passed in as result.
					lv.setAdapter(adapter);

				} else {
					CajInfoDialog dialog = new CajInfoDialog(
							ResourceTimeList.this, ResourceTimeList.this,
							"Es sind keine Zeiten vorhanden!");
					dialog.create();

				}

				// Runs after either branch, so the progress dialog shown in fillListView is always
				// closed.
				cajDialog.dismiss();
			}

		};

		task.execute((Void[]) null);

	}

}
