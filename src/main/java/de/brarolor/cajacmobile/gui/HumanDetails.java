/*
 * Shows one person's record in tabs, loaded from the database by the ID passed in the intent extra
 * "m_nID". getData loads the Human and its Communication list on a background task behind a
 * progress dialog. When the task finishes, init fills the tabs and hideComponents collapses empty
 * rows. Long-pressing a communication entry offers call, mail or web actions, and the navigate
 * button opens a map route from the stored GPS position to the person's address. The fields h and
 * comms are written on the background thread and read only on the UI thread after the task has
 * finished.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.CommunicationAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.Communication;
import de.brarolor.cajacmobile.kernel.Human;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.Log;

import java.util.Vector;

public class HumanDetails extends Activity implements View.OnCreateContextMenuListener, View.OnClickListener {

	/**
	 * Stays null until doInBackground runs; init, hideComponents and startNavigation read it only
	 * after the task has finished.
	 */
	private Human h;
	private int humanID;
	private TextView tv_street;
	private TextView tv_plz;
	private TextView tv_ort;

	private CommunicationAdapter adapter;
	/**
	 * The empty vector created in onCreate is replaced by the list loaded in doInBackground, so
	 * the adapter and the tab check in init see the loaded entries.
	 */
	private Vector<Communication> comms;

	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so an action always targets
	 * the entry whose menu was opened last.
	 */
	private Communication comm;

	// context menu ids
	private final static int MENU_CALL = 0;
	private final static int MENU_WEB = 1;
	private final static int MENU_MAIL = 2;

	private AlertDialog cajDialog;

	/**
	 * Lets onPostExecute skip all view work when the task finishes after the activity is gone.
	 */
	private boolean destroyed = false;

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed, so a task that completes afterwards returns early
		// instead of touching released views.
		destroyed = true;
		if (cajDialog != null && cajDialog.isShowing()) {
			cajDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humandetails);

		comms = new Vector<Communication>();
		if (getIntent() != null && (getIntent()).hasExtra("m_nID") == true) {
			// The extra must be a numeric string; if it is missing, humanID stays 0, and a
			// non-numeric value makes parseInt throw.
			humanID = Integer.parseInt((getIntent()).getExtras().getString("m_nID"));
		}

		getData();
	}

	// retrieve humans data from database
	private void getData() {
		// Kept in a field so that both onPostExecute and onDestroy can dismiss it.
		cajDialog = new CajProgressDialog(HumanDetails.this, "Lädt", "Bitte warten ...").create();
		cajDialog.show();

		AsyncTask<String, Void, Human> task = new AsyncTask<String, Void, Human>() {
			// retrieve data from database
			@Override
			protected Human doInBackground(String... params) {

				// Results go straight into the activity's fields rather than through the return
				// value; onPostExecute ignores its argument.
				h = new Human();
				h.m_nID = humanID;
				h.getData();

				Communication comm = new Communication();
				comms = comm.getData(humanID);

				return h;
			}

			// initialize gui after retrieving data from database
			// and hide non-available humans data
			@Override
			protected void onPostExecute(Human result) {
				if (destroyed) {
					return;
				}
				// init must run before hideComponents, because hideComponents reads the same Human
				// fields and hides rows that init has already filled.
				init();
				hideComponents();
				cajDialog.dismiss();
			}
		};
		// The string argument is unused by doInBackground.
		task.execute("");
	}

	// initialize user interface
	private void init() {
		TabHost tabHost = (TabHost) findViewById(R.id.tabs_humandetails);
		// setup() is required before tabs can be added to a TabHost that is not hosted by a
		// TabActivity.
		tabHost.setup();

		TabHost.TabSpec spec1 = tabHost.newTabSpec("Kommunikation");
		spec1.setIndicator("Kommunikation", getResources().getDrawable(R.drawable.tab_commication));
		spec1.setContent(R.id.tab_humandetails_communication);
		// Each tab's views are filled even if that tab is never added.
		initCommunicationsTab();

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Anschrift");
		spec2.setIndicator("Anschrift", getResources().getDrawable(R.drawable.tab_location));
		spec2.setContent(R.id.tab_humandetails_contact);
		initContactTab();

		TabHost.TabSpec spec3 = tabHost.newTabSpec("Adresse");
		spec3.setIndicator("Adresse", getResources().getDrawable(R.drawable.tab_location));
		spec3.setContent(R.id.tab_humandetails_address);
		initAddressTab();

		// Tabs are added as address first, then contact, so the address tab is the one selected at
		// start.
		tabHost.addTab(spec3);
		tabHost.addTab(spec2);

		// With zero communication entries only two tabs appear, and the navigate button wired in
		// initCommunicationsTab is not reachable.
		if (comms.size() > 0) {
			tabHost.addTab(spec1);
		}
	}

	// initialize addresses tab
	private void initAddressTab() {

		TextView tv_type = (TextView) findViewById(R.id.tv_humandetails_type);
		tv_type.setText(h.m_sGroupType);
		TextView tv_company = (TextView) findViewById(R.id.tv_humandetails_company);
		tv_company.setText(h.m_sFirma);
		TextView tv_firstname_1 = (TextView) findViewById(R.id.tv_humandetails_firstname_1);
		tv_firstname_1.setText(h.m_sFirstName);
		TextView tv_firstname_2 = (TextView) findViewById(R.id.tv_humandetails_firstname_2);
		tv_firstname_2.setText(h.m_sFirstName2);
		TextView tv_lastname_1 = (TextView) findViewById(R.id.tv_humandetails_lastname_1);
		tv_lastname_1.setText(h.m_sLastName);
		TextView tv_lastname_2 = (TextView) findViewById(R.id.tv_humandetails_lastname_2);
		tv_lastname_2.setText(h.m_sLastName2);
	}

	// initialize communications tab
	private void initCommunicationsTab() {
		ListView lv = (ListView) findViewById(R.id.lv_humandetails_communication);
		// The adapter is backed by comms itself, so a list position equals an index into comms,
		// which onCreateContextMenu relies on.
		adapter = new CommunicationAdapter(this, R.layout.humandetails, comms);
		Button btnNavigate = (Button) findViewById(R.id.btn_humandetails_navigate);
		// The button is wired only here, after h has been loaded, so startNavigation never runs
		// with a null Human.
		btnNavigate.setOnClickListener(this);
		lv.setAdapter(adapter);
		lv.setOnCreateContextMenuListener(this);
	}

	// initialize contacts tab
	private void initContactTab() {
		TextView tv_street = (TextView) findViewById(R.id.tv_humandetails_street);
		tv_street.setText(h.m_sStrasse);
		TextView tv_plz = (TextView) findViewById(R.id.tv_humandetails_plz);
		tv_plz.setText(h.m_sLandPlz);
		TextView tv_ort = (TextView) findViewById(R.id.tv_humandetails_ort);
		tv_ort.setText(h.m_sOrt);
		TextView tv_ortsteil = (TextView) findViewById(R.id.tv_humandetails_ortsteil);
		tv_ortsteil.setText(h.m_sOrtsteil);
		TextView tv_country = (TextView) findViewById(R.id.tv_humandetails_country);
		tv_country.setText(h.m_sLand);
	}

	// hide views of non-available data
	private void hideComponents() {

		// Groupname
		if (h.m_sGroupType.length() <= 0) {
			// Each empty field hides both its header TextView and its value layout; this needs
			// every checked string to be non-null, since length() is called directly.
			TextView tv_type = (TextView) findViewById(R.id.tv_humandetails_type_header);
			tv_type.setVisibility(View.GONE);
			LinearLayout ll_type = (LinearLayout) findViewById(R.id.ll_humandetails_type);
			ll_type.setVisibility(View.GONE);
		}
		// Firma
		if (h.m_sFirma.length() <= 0) {
			TextView tv_company = (TextView) findViewById(R.id.tv_humandetails_company_header);
			tv_company.setVisibility(View.GONE);
			LinearLayout ll_company = (LinearLayout) findViewById(R.id.ll_humandetails_company);
			ll_company.setVisibility(View.GONE);
		}
		// Vorname 1
		if (h.m_sFirstName.length() <= 0) {
			TextView tv_firstname_1 = (TextView) findViewById(R.id.tv_humandetails_firstname_header_1);
			tv_firstname_1.setVisibility(View.GONE);
			LinearLayout ll_firstname_1 = (LinearLayout) findViewById(R.id.ll_humandetails_firstname_1);
			ll_firstname_1.setVisibility(View.GONE);
		}
		// Vorname 2
		if (h.m_sFirstName2.length() <= 0) {
			TextView tv_firstname_2 = (TextView) findViewById(R.id.tv_humandetails_firstname_header_2);
			tv_firstname_2.setVisibility(View.GONE);
			LinearLayout ll_firstname_2 = (LinearLayout) findViewById(R.id.ll_humandetails_firstname_2);
			ll_firstname_2.setVisibility(View.GONE);
		}
		// NachName 1
		if (h.m_sLastName.length() <= 0) {
			TextView tv_lastname_1 = (TextView) findViewById(R.id.tv_humandetails_lastname_header_1);
			tv_lastname_1.setVisibility(View.GONE);
			LinearLayout ll_lastname_1 = (LinearLayout) findViewById(R.id.ll_humandetails_lastname_1);
			ll_lastname_1.setVisibility(View.GONE);
		}
		// NachName 2
		if (h.m_sLastName2.length() <= 0) {
			TextView tv_lastname_2 = (TextView) findViewById(R.id.tv_humandetails_lastname_header_2);
			tv_lastname_2.setVisibility(View.GONE);
			LinearLayout ll_lastname_2 = (LinearLayout) findViewById(R.id.ll_humandetails_lastname_2);
			ll_lastname_2.setVisibility(View.GONE);
		}
		// Strasse
		if (h.m_sStrasse.length() <= 0) {
			tv_street = (TextView) findViewById(R.id.tv_humandetails_street_header);
			tv_street.setVisibility(View.GONE);
			LinearLayout ll_street = (LinearLayout) findViewById(R.id.ll_humandetails_street);
			ll_street.setVisibility(View.GONE);
		}
		// PLZ
		if (h.m_sLandPlz.length() <= 0) {
			tv_plz = (TextView) findViewById(R.id.tv_humandetails_plz_header);
			tv_plz.setVisibility(View.GONE);
			LinearLayout ll_plz = (LinearLayout) findViewById(R.id.ll_humandetails_plz);
			ll_plz.setVisibility(View.GONE);
		}
		// Ort
		if (h.m_sOrt.length() <= 0) {
			tv_ort = (TextView) findViewById(R.id.tv_humandetails_ort_header);
			tv_ort.setVisibility(View.GONE);
			LinearLayout ll_ort = (LinearLayout) findViewById(R.id.ll_humandetails_ort);
			ll_ort.setVisibility(View.GONE);
		}
		// Ortsteil
		if (h.m_sOrtsteil.length() <= 0) {
			TextView tv_ortsteil = (TextView) findViewById(R.id.tv_humandetails_ortsteil_header);
			tv_ortsteil.setVisibility(View.GONE);
			LinearLayout ll_ortsteil = (LinearLayout) findViewById(R.id.ll_humandetails_ortsteil);
			ll_ortsteil.setVisibility(View.GONE);
		}
		// Land
		if (h.m_sLand.length() <= 0) {
			TextView tv_country = (TextView) findViewById(R.id.tv_humandetails_country_header);
			tv_country.setVisibility(View.GONE);
			LinearLayout ll_country = (LinearLayout) findViewById(R.id.ll_humandetails_country);
			ll_country.setVisibility(View.GONE);
		}
	}

	// create context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only the list view registers this listener, so menuInfo is always an adapter info whose
		// position indexes comms.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		comm = comms.elementAt((info.position));
		menu.setHeaderTitle(comm.m_sType);

		// if communication text is greater than zero...
		if (comm.m_sCommunication.length() > 0) {
			// The type is upper-cased before comparing, so "Telefon" and "TELEFON" both match; an
			// entry with empty text gets a header but no items.
			if (comm.m_sType.toUpperCase().equals("TELEFON")) {

				// Landline numbers get a call item only if the device reports telephony or its
				// model is one of two listed models; MOBIL entries get it unconditionally, and
				// PAGER and FAX add nothing.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || Build.MODEL.equals("GT-N8000") || Build.MODEL.equals("SM-P605")) {

					// ...add call possibility
					menu.add(0, MENU_CALL, 0, "Kontakt anrufen ...");

				}

			} else if (comm.m_sType.toUpperCase().equals("EMAIL")) {

				// ...add e-mail possibility
				menu.add(0, MENU_MAIL, 1, "Email an Kontakt senden ...");

			} else if (comm.m_sType.toUpperCase().equals("WEB")) {

				// ...add website possibility
				menu.add(0, MENU_WEB, 3, "Homepage des Kontaktes aufrufen ...");

			} else if (comm.m_sType.toUpperCase().equals("MOBIL")) {

				// ...add call possibility
				menu.add(0, MENU_CALL, 0, "Kontakt anrufen ...");
			} else if (comm.m_sType.toUpperCase().equals("PAGER")) {

			} else if (comm.m_sType.toUpperCase().equals("FAX")) {

			}
		}

	}

	// determine what context menu item was selected
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The result is discarded; the target entry comes from the comm field instead.
		menuItem.getMenuInfo();
		switch (menuItem.getItemId()) {

			// if call was selected...
			case MENU_CALL:
				try {
					// fromParts puts the number into the URI as-is, without parsing it, and any
					// failure to start the call is only logged.
					Uri uri = Uri.fromParts("tel", comm.m_sCommunication, null);
					Intent i = new Intent(Intent.ACTION_CALL, uri);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}
				break;

			// if web was selected...
			case MENU_WEB:
				try {
					// add "http://" if the url has no scheme
					if (!comm.m_sCommunication.startsWith("http://") && !comm.m_sCommunication.startsWith("https://")) {
						comm.m_sCommunication = "http://" + comm.m_sCommunication;
					}

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(comm.m_sCommunication));
					startActivity(i);
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}
				break;

			// if mail was selected...
			case MENU_MAIL:
				try {
					// The subject is empty, and the footer is passed through Uri.encode so that
					// its newline and spaces survive inside the mailto URI.
					String txt = "mailto:" + comm.m_sCommunication + "?subject=" + Uri.encode("") + "&body=" + Uri.encode("-----------------------------------------------------------\n" + "Diese Email wurde mit BrarolorMobile erstellt.");

					Uri uri = Uri.parse(txt);
					// ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
					Intent i = new Intent(Intent.ACTION_SENDTO);

					i.setData(uri);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}
				break;

			default:
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	// start navigation to given address
	private void startNavigation() {

		// generate target address
		String targetAddress = "";
		// Each non-blank part is followed by a space; for example street "S 1", code "123" and
		// town "T" give "S 1 123 T " with a trailing space.
		if (h.m_sStrasse != null && h.m_sStrasse.toString().trim().length() > 0) {
			targetAddress += h.m_sStrasse.toString() + " ";
		}
		if (h.m_sLandPlz != null && h.m_sLandPlz.toString().trim().length() > 0) {
			targetAddress += h.m_sLandPlz.toString() + " ";
		}
		if (h.m_sOrt != null && h.m_sOrt.toString().trim().length() > 0) {
			targetAddress += h.m_sOrt.toString() + " ";
		}

		// get source address
		String startAddress;
		// The start point is whatever position string is stored in the global settings; null or
		// empty counts as unknown.
		if (GlobalSettings.instance.m_sSV_GPSPos.m_sValue != null && !GlobalSettings.instance.m_sSV_GPSPos.m_sValue.equals("")) {
			startAddress = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
		} else {
			// if source address could not be determined
			startAddress = "";
		}

		// show some error information
		// if source address could not be determined
		if ((startAddress != null && startAddress.equals("") == false)) {
			// if target address is not empty
			if ((targetAddress != null && targetAddress.equals("") == false)) {
				// When both ends are known, the two addresses are URL-encoded into the saddr and
				// daddr parameters of a map route.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "saddr=" + Uri.encode(startAddress) + "&daddr=" + Uri.encode(targetAddress)));

				startActivity(i);

			} else {
				// A null target suppresses the "Ja" button, so this dialog can only be closed.
				showNavigationError("Es sind keine Adressinformation zu dieser Person hinterlegt.", null);
			}

			// if source address is empty
		} else {
			// The target is passed even if it is empty, in which case "Ja" opens a map query with
			// no address.
			showNavigationError("Ihre aktuelle Position konnte nicht ermittelt werden.\nMöchten Sie dennoch ihr Ziel anzeigen lassen?", targetAddress);
		}
	}

	// show navigation error
	private void showNavigationError(String msg, String targetAddress) {
		final String address = targetAddress;
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Fehler");
		alert.setMessage(msg);
		// The "Ja" button exists only when a target was given; "Nein" does nothing beyond the
		// dismissal the dialog performs itself.
		if (address != null) {
			alert.setButton2("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + address));
					startActivity(i);

				}
			});
		}
		alert.setButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	@Override
	public void onClick(View v) {

		// Only the navigate button is registered with this listener.
		switch (v.getId()) {

			case R.id.btn_humandetails_navigate: {
				startNavigation();
				break;
			}
		}
	}
}
