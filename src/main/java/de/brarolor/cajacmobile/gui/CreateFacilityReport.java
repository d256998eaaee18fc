/*
 * Collects a comment, an activity type and extra assignees, then creates a facility report and
 * activates it or hands it back. The facility base comes from the "baseID" intent extra. The type
 * button opens DataValuesList with getRootValue(), and its "newAction" result fills the type row
 * and shows the save button. Save runs checkForAssignment, which builds the user list from the
 * checked rows, then meldungErzeugen. That method creates the report and stores one TaskAssignment
 * per user. It then either finishes, shows the personal time dialog, activates the report, or asks
 * first when another report is already active. neueMeldung is kept in a field because the answer
 * to that question arrives later, in onClick(DialogInterface, int).
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.TaskAssignment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;
import java.util.Vector;

public class CreateFacilityReport extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult for the type picker and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_TYPE = 0;

	private Button btn_close, btn_save, btn_type;
	/**
	 * Set in meldungErzeugen and read again by the dialog handler when the user confirms
	 * activation.
	 */
	private FacilityReport neueMeldung;
	private EditText et_comment;	
	private FacilityBase base;
	private int baseID;
	private TextView tv_header, tv_type;
	private LinearLayout ll_type;
	private InputMethodManager manager;
	/**
	 * Row i of the list view is persons.elementAt(i); checkForAssignment relies on this to map
	 * checked rows back to people.
	 */
	private Vector<Person> persons;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.createfacilityreport);
		
		if(getIntent() != null && getIntent().hasExtra("baseID")){
			baseID = getIntent().getExtras().getInt("baseID");
			// Takes the first record with this ID; when the extra is missing, base stays null and
			// is passed on as null when the report is created.
			base = (FacilityBase) new FacilityBase().retrieveBy_m_nID(baseID).elementAt(0);
		}
		
		manager = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE );
		tv_header = (TextView) findViewById(R.id.tv_createfacilityreport_1);
		tv_header.setText("Bemerkung:");
		et_comment = (EditText) findViewById(R.id.et_createfacilityreport_1);
		
		btn_close = (Button) findViewById(R.id.btn_createfacilityreport_1);
		btn_close.setOnClickListener(this);
		
		btn_save = (Button) findViewById(R.id.btn_createfacilityreport_2);
		btn_save.setOnClickListener(this);
		// Stays hidden until onActivityResult receives a type, so saving needs a picked type
		// first.
		btn_save.setVisibility(Button.INVISIBLE);
		
		ll_type = (LinearLayout) findViewById(R.id.ll_createfacilityreport_type);
		tv_type = (TextView) findViewById(R.id.tv_createfacilityreport_type);
		ll_type.setVisibility(LinearLayout.GONE);
		tv_type.setVisibility(LinearLayout.GONE);
		btn_type = (Button) findViewById(R.id.btn_createfacilityreport_type);
		btn_type.setOnClickListener(this);
		
		fillListView();
	}

	/** The value list that the type is picked from. */
	protected String getRootValue() {
		return GlobalSettings.instance.m_sSV_ActTypeKey.m_sValue;
	}

	private void fillListView() {
		lv = (ListView) findViewById(R.id.lv_createfacilityreport);
		
		if(lv.getAdapter() != null) lv.setAdapter(null);
		
		// The current user is left out here because checkForAssignment always adds them itself.
		persons = new Person().retrieve_All_withoutCurrentUser_OrderByLastName();
		Vector<Person> tmp = new Vector<Person>();		
		ArrayList<String> fields = new ArrayList<String>();
		for(int i = 0; i < persons.size(); i++){
			tmp.add(persons.elementAt(i));
			fields.add(persons.elementAt(i).getFullName());
		}
		
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(
				new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_multiple_choice, fields));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent i) {
		
		switch (requestCode){
		case REQUEST_TYPE:
			// Only an OK result carrying "newAction" updates the screen; a cancelled pick leaves
			// the earlier type and button state unchanged.
			if (resultCode == Activity.RESULT_OK && i.hasExtra("newAction")){
				String name = i.getExtras().getString("newAction");
				tv_type.setText(name);
				ll_type.setVisibility(LinearLayout.VISIBLE);
				tv_type.setVisibility(LinearLayout.VISIBLE);
				btn_type.setText("Ändern");
				btn_save.setVisibility(Button.VISIBLE);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_createfacilityreport_type:
			Intent i = new Intent(this, DataValuesList.class);
			i.putExtra("rootValue", getRootValue());
			startActivityForResult(i, REQUEST_TYPE);
			break;
		case R.id.btn_createfacilityreport_1:
			// Hides the soft keyboard before the window closes.
			manager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_createfacilityreport_2:
			manager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
			checkForAssignment();
			break;
		default:
			break;
		}		
	}
	
	private void checkForAssignment(){
		//checken, ob ein User zugeordnet worden ist
		Vector<Person> users = new Vector<Person>();
		// The current user is always first; for example, with rows 0 and 2 checked the list is
		// [current user, persons[0], persons[2]].
		users.add(GlobalSettings.instance.m_pCurrentUser);
		for(int i = 0; i < lv.getAdapter().getCount(); i++){
			if(lv.isItemChecked(i)) {
				users.add(persons.elementAt(i));
			}
		}
		meldungErzeugen(users);
	}	
	
	/** Whether the report made here is activated at once. */
	protected boolean activatesReport() {
		return true;
	}

	public void meldungErzeugen(Vector<Person> users) {
		// An empty type text shows the "Art benötigt" dialog instead of creating anything.
		if(tv_type.getText().toString().length() > 0){
			neueMeldung = new FacilityReport();
			
			neueMeldung = FacilityReport.meldungErzeugen(this, et_comment.getText().toString(), tv_type.getText().toString(), 
					base, false);
			
			
			for(Person p : users){				
				//Tasks dem User hinzufuegen
				TaskAssignment ta = new TaskAssignment();
				// Links the report by its GUID and the person by the numeric ID turned into a
				// string; each user gets a separate stored record.
				ta.m_nDocumentID = neueMeldung.m_sGUID;
				ta.m_nPersonID = String.valueOf(p.m_nID);
				ta.store();
			}
			// A report made from a template stays new, so that the list of new reports shows it.
			if (!activatesReport()) {
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			
			//schauen, ob Personalzeit aktiv
			Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
			// While personal time entries exist, the dialog from MainMenu is shown and this
			// activity neither sets a result nor finishes here.
			if(personalTimes.size() > 0){
				MainMenu.showPersonalTimeDialog(this, personalTimes);
			}
			else{
				// With no active report, the new one is activated at once and its m_nID is
				// returned to the caller.
				if(GlobalSettings.instance.m_cAktiveMeldung == null){
					neueMeldung.meldung_Aktivieren(this);
					Intent i = new Intent();
					i.putExtra("m_nID", neueMeldung.m_nID);
					setResult(Activity.RESULT_OK, i);
					finish();
				}else{
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("Meldung aktivieren?");
					alert.setMessage("Es ist bereits eine Meldung auf dem Gerät aktiv.\nSoll die erstellte Meldung dennoch aktiviert werden?");
			
					// setButton2 registers the negative button and setButton the positive one, so
					// "Ja" reaches onClick(DialogInterface, int) as BUTTON_NEGATIVE and "Nein" as
					// BUTTON_POSITIVE.
					alert.setButton2("Ja", this);
					alert.setButton("Nein", this);
					alert.show();
				}
			}
		}
		else{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Art benötigt");
			alert.setMessage("Sie müssen eine Aktivitätsart auswählen um die Meldung erstellen zu können.");
	
			alert.setButton("Schließen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Nicht viel wird hier gemacht :)
				}
			});
			alert.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Only the activation question uses this listener; the "Art benötigt" dialog has its own
		// empty listener.
		switch(which) {
		case DialogInterface.BUTTON_NEGATIVE:
			// "Ja": pause the active report and activate the new one
			GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");

			// The new report is activated only after the old one is paused, and the result carries
			// its m_nID just as in the direct path.
			neueMeldung.meldung_Aktivieren(this);
			Intent i = new Intent();
			i.putExtra("m_nID", neueMeldung.m_nID);
			setResult(Activity.RESULT_OK, i);
			finish();

			break;
			
		case DialogInterface.BUTTON_POSITIVE:
			// "Nein": back
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}
}
