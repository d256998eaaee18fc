/*
 * Lets the user pick people, other than the current user, to assign to a facility report, and
 * returns their ids. onCreate loads the report named by the reportID extra, then init fills a
 * multi-choice list with the people sorted by last name and pre-checks those already assigned. OK
 * returns an intent whose extras are keyed "0", "1", and so on, with the current user always
 * first; Cancel returns RESULT_CANCELED with no data.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;
import java.util.Vector;

public class EditorChooser extends Activity implements View.OnClickListener {

	private ListView lv;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * Kept in the same order as the list rows, so a checked row index is also an index here.
	 */
	private Vector<Person> persons;
	private FacilityReport report;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editorchooser);

		// Without a reportID extra, report stays null and is still passed to isAssignedTo.
		if (this.getIntent().getExtras() != null)
			if (this.getIntent().hasExtra("reportID")) {
				this.report = new FacilityReport();
				this.report.retrieveBy_m_nID(this.getIntent().getExtras()
						.getInt("reportID"));
			}

		this.init();
	}

	private void init() {
		this.lv = (ListView) this
				.findViewById(R.id.lv_facilityreportdetail_addresses);
		this.btnCancel = (Button) this
				.findViewById(R.id.btn_editorchooser_cancel);
		this.btnCancel.setOnClickListener(this);
		this.btnOk = (Button) this.findViewById(R.id.btn_editorchooser_ok);
		this.btnOk.setOnClickListener(this);

		if (this.lv.getAdapter() != null)
			this.lv.setAdapter(null);

		this.persons = new Person().retrieve_All_withoutCurrentUser_OrderByLastName();
		Vector<Integer> positions = new Vector<Integer>();
		ArrayList<String> fields = new ArrayList<String>();
		Vector<Person> tmp = new Vector<Person>();

		// positions collects the row indexes of assigned people; they are checked only after
		// setAdapter.
		for (int i = 0; i < this.persons.size(); i++) {
			tmp.add(this.persons.elementAt(i));
			fields.add(this.persons.elementAt(i).getFullName());

			// check if currently assigned
			if (this.persons.elementAt(i).isAssignedTo(this.report))
				positions.add(i);
		}

		this.lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, fields));

		// set selected items
		for (int pos : positions)
			this.lv.setItemChecked(pos, true);

	}

	private Intent getResultIntent() {

		int counter = 0;
		Intent result = new Intent();

		// Keys are consecutive counters: if rows 1 and 3 are checked, the extras are "0" for the
		// current user, "1" for row 1's id and "2" for row 3's id, all as strings.
		result.putExtra(String.valueOf(counter),
				String.valueOf(GlobalSettings.instance.m_pCurrentUser.m_nID));
		counter++;

		for (int i = 0; i < this.lv.getAdapter().getCount(); i++)
			if (this.lv.isItemChecked(i)) {
				result.putExtra(String.valueOf(counter),
						String.valueOf(this.persons.elementAt(i).m_nID));
				counter++;
			}

		return result;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_editorchooser_cancel:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;

		case R.id.btn_editorchooser_ok:
			this.setResult(RESULT_OK, this.getResultIntent());
			this.finish();
			break;

		}

	}

}
