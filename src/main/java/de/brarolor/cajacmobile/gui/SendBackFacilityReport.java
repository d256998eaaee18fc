/*
 * Lets the user write a comment for sending a facility report back. The report is loaded from the
 * "m_nID" intent extra. Save is shown only while the comment field holds text. A long press on the
 * field opens a menu of stored text blocks, and picking one appends its text to the comment. Save
 * passes the comment to the report's meldung_Zurueck and finishes with RESULT_OK; cancel finishes
 * with RESULT_CANCELED.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

public class SendBackFacilityReport extends Activity implements View.OnCreateContextMenuListener, View.OnClickListener, TextWatcher {

	/**
	 * Group id given to every text-block menu entry; onContextItemSelected acts only on items in
	 * this group.
	 */
	private final static int MENU_REPORT = 0;
	/**
	 * Assigned only when the starting intent carries an "m_nID" extra.
	 */
	private FacilityReport rep;
	
	private Button btn_cancel, btn_save;
	private TextView tv_title;
	private EditText et_comment;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendbackfacilityreport);

		if(getIntent().hasExtra("m_nID")) {
			// initialize with a Report
			rep = new FacilityReport();
			rep.retrieveBy_m_nID(getIntent().getExtras().getString("m_nID"));
		}

		tv_title = (TextView)findViewById(R.id.tv_sendbackfacilityreport_1);
		tv_title.setText("Bemerkung für die Rücksendung :");

		et_comment = (EditText)findViewById(R.id.et_sendbackfacilityreport_1);
		et_comment.addTextChangedListener(this);
		
		btn_cancel = (Button)findViewById(R.id.btn_sendbackfacilityreport_1);
		btn_cancel.setOnClickListener(this);
		
		btn_save = (Button)findViewById(R.id.btn_sendbackfacilityreport_2);
		// Hidden at first because the comment starts empty; afterTextChanged shows it once text is
		// typed.
		btn_save.setVisibility(Button.INVISIBLE);
		btn_save.setOnClickListener(this);
		
		// register for context menu, if we have such
		if(GlobalSettings.instance.m_sSV_BoilerPlate_SendBackKey.m_sValue.length()>0) registerForContextMenu(et_comment);

	}


	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.btn_sendbackfacilityreport_1: // Canceln
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.btn_sendbackfacilityreport_2: // speichern
			// Hands the typed comment, including any appended text blocks, to the report before
			// the result is set.
			rep.meldung_Zurueck(et_comment.getText().toString());
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("Textbausteine:");

		DataValue iItem;

		int counter = 0;
		// Drops any items already in the menu, so it lists only the entries added below.
		menu.clear();

		switch(v.getId()) {
		
		case R.id.et_sendbackfacilityreport_1:
			// one menu entry per boilerplate text
			iItem = new DataValue();
			// One entry per DataValue whose ident equals the configured send-back key. The item id
			// is that row's m_nID, so onContextItemSelected can reload the row. counter gives the
			// display order 0, 1, 2 and so on.
			for(DataValue dv1 : iItem.retrieveBy_m_sIdent(GlobalSettings.instance.m_sSV_BoilerPlate_SendBackKey.m_sValue.toString())) {
				menu.add(MENU_REPORT, dv1.m_nID.intValue(), counter, dv1.m_sValue.toString());
				counter++;
			}
			break;

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		DataValue dv = new DataValue();
		// Reloads the text block by the clicked item's id instead of reading the menu title.
		dv.retrieveBy_m_nID(item.getItemId());
		
		if(dv.isValidId() && item.getGroupId() == MENU_REPORT) {
			String tmp = et_comment.getText().toString();
			// Appends with no separator: "Teil fehlt" plus "defekt" gives "Teil fehltdefekt".
			tmp+=dv.m_sValue;
			et_comment.setText(tmp);
		}
		
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, so clearing the field hides Save again.
		if(et_comment.getText().toString()!=null && !et_comment.getText().toString().equals("")) {
			btn_save.setVisibility(Button.VISIBLE);
		} else {
			btn_save.setVisibility(Button.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// tue nix
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// tue nix
		
	}




}
