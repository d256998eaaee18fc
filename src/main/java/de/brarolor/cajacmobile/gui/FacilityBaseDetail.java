/*
 * Loads an object and a tag by the ids in the "baseID" and "tagID" extras and shows them on two
 * tabs. The first tab has the object's ident and name, location and comment. The second has the
 * tag's name, its address and a list of the attributes whose parent id is the tag's id as text,
 * copied into a new ArrayList for CajAttributeAdapter.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.CajAttributeAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.CajAttribute;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;

/**
 * Shows an object ("baseID") with its details and the data and attributes of its tag ("tagID").
 */
public class FacilityBaseDetail extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilitybasedetail);

		// set screen orientation to value specified in settings
		setRequestedOrientation(Integer
				.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		FacilityBase base = new FacilityBase();
		// The intent must carry extras, because getExtras() returns null without them. getInt
		// returns 0 for a missing key.
		base.retrieveBy_m_nID(getIntent().getExtras().getInt("baseID"));
		RFIDTag tag = new RFIDTag();
		tag.retrieveBy_m_nID(getIntent().getExtras().getInt("tagID"));

		TabHost tabHost = (TabHost) findViewById(R.id.facilitybasedetail_tabhost);
		// setup() must run before addTab on a TabHost found by id, outside a TabActivity.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("Details").setIndicator("Details")
				.setContent(R.id.tab_facilitybasedetail_detail));
		// The second tab uses m_sBlob as both its tag and its label.
		tabHost.addTab(tabHost.newTabSpec(GlobalSettings.instance.m_sBlob).setIndicator(GlobalSettings.instance.m_sBlob)
				.setContent(R.id.tab_facilitybasedetail_rfidtag));

		((TextView) findViewById(R.id.tv_facilitybasedetail_name_2)).setText(base.m_sIdent + " " + base.m_sName);
		((TextView) findViewById(R.id.et_facilitybasedetail_location_1)).setText(base.m_sFacilityLocation);
		((TextView) findViewById(R.id.et_facilitybasedetail_comment_1)).setText(base.m_sComment);

		((TextView) findViewById(R.id.tv_rfidtagdetail_rfid_2)).setText(tag.m_sName);
		((TextView) findViewById(R.id.tv_rfidtagdetail_address_2)).setText(tag.m_sAddress);
		((ListView) findViewById(R.id.lv_rfidtagdetail_attr)).setAdapter(new CajAttributeAdapter(this,
				R.layout.row_cajattributelist,
				new ArrayList<CajAttribute>(new CajAttribute().retrieveBy_m_nParentID(String.valueOf(tag.m_nID)))));
	}
}
