/*
 * Shows all persons ordered by login, lets the user search them, and uses a long-press context
 * menu to assign, replace or clear a person's tag code or to open user-switch and password-change
 * screens. Both fillListView and search rebuild personsList from a query and attach a new
 * PersonAdapter. Each then calls checkSearchResults, which switches between the list and a no-hits
 * message. The context menu stores the pressed entry in the shared person field, and the
 * configured scanner type decides which activity reads the code. onActivityResult passes that code
 * to scanAction, which stores it on that same person only when no other person holds it.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.PersonAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.util.CajInfoDialog;

import java.util.ArrayList;
import java.util.Vector;

public class UserList extends Activity implements View.OnKeyListener, View.OnClickListener, View.OnCreateContextMenuListener{
	private final String TAG = "UsersActivity";
	private Vector<String> RetFields;
	private EditText searchEt;
	private Button searchBtn;
	private InputMethodManager manager;
	private ListView lv;
	/**
	 * Target of the context-menu actions and of a scanned code; set to the long-pressed entry and
	 * kept across recreation under the "tmp" key.
	 */
	private Person person;
	/**
	 * Result of the last full query or search; context-menu positions index into it, so it must
	 * hold the same entries in the same order as personsList behind the adapter.
	 */
	private Vector<Person> persons;
	private ArrayList<Person> personsList;
	/**
	 * Last scanned code, set in onActivityResult just before scanAction is called.
	 */
	private String UID;

	private static final int NFC = 1;				//Konstante, wenn intern NFC genutzt werden soll 
	private static final int EXTERNAL_BARCODE = 0;	//Konstante, wenn der externe Barcodescanner genutzt werden soll
	/**
	 * Item ids for the context menu; onContextItemSelected switches on them.
	 */
	private static final int Menu_Create = 0;
	private static final int Menu_Delete = 1;
	private static final int Menu_Change = 2;
	private static final int Menu_ChangeUser = 3;
	private static final int Menu_ChangePassword = 4;

	/**
	 * Request codes for ChangeUser and ChangePassword; a result for REQUEST_CHANGEUSER closes this
	 * screen in onActivityResult.
	 */
	private static final int REQUEST_CHANGEUSER = 2;
	private static final int REQUEST_CHANGEPASSWORD = 3;

	public void onCreate(Bundle savedInstanceState) {
        Customizer.setLayout(this);

		super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.userlist);

        //Orienation setzen:
        setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		// Restores the person chosen before recreation, for example while a scanner activity was
		// in front, so the scanned code still goes to that person.
		if(savedInstanceState != null){
			person = (Person) savedInstanceState.getSerializable("tmp");
		}

		// setHeader runs after setContentView because it looks up the title views.
		setHeader();

		manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a restored or selected person a blank one is used, so scanAction always has a
		// target object.
		if(person == null) person = new Person();
		persons = new Vector<Person>();
		personsList = new ArrayList<Person>();

		lv = (ListView)findViewById(R.id.lv_userlist);
		searchEt = (EditText)findViewById(R.id.et_userlist_search);
		searchEt.setOnKeyListener(this);
		searchBtn = (Button)findViewById(R.id.btn_userlist_search);
		searchBtn.setOnClickListener(this);

		RetFields = new Vector<String>();
		RetFields.add("m_sLogin");
		RetFields.add("m_sFirstName");
		RetFields.add("m_sLastName");
		RetFields.add("m_sRFID");

		fillListView();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	if(outState != null){
    		outState.putSerializable("tmp", person);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
    	super.onActivityResult(requestCode, resultCode, i);

    	// Returning from ChangeUser closes this list whatever the resultCode is.
    	if (requestCode == REQUEST_CHANGEUSER){
    		finish();
    	}else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
	    	if (resultCode == Activity.RESULT_OK && i.getExtras() != null) {
	    		UID = i.getExtras().getString("m_sRFID");
	    		scanAction(UID);
			}
	    }else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
	    	// A null result leaves UID and the stored person unchanged.
	    	BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode, i);
	    	if (result != null) {
	    		UID = result.getContents();
	    		scanAction(UID);
	    	}
	    }else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE") && requestCode == EXTERNAL_BARCODE){
	    	if (resultCode == Activity.RESULT_OK && i.hasExtra("m_sRFID")) {
	    		UID = i.getExtras().getString("m_sRFID");
	    		scanAction(UID);
			}
	    }
    }

    /**
     * Fills the custom title bar requested in onCreate with the list label and user icon.
     */
    private void setHeader(){
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.list_title);

    	TextView title = (TextView) findViewById(R.id.tv_list_title);
    	ImageView icon = (ImageView) findViewById(R.id.iv_list_title);

    	title.setText("Benutzer");
    	icon.setImageResource(R.drawable.user_mobile80x80);
    }

    /**
     * Stores the code on the selected person only if no stored person has it yet. For example, if
     * the query for UID returns one person, a toast names that person and nothing is stored.
     */
    private void scanAction(String UID){
    	Vector<Person> persons = new Person().retrieveBy_m_sRFID(UID);
    	if(persons.size() == 0){
    		person.m_sRFID = UID;
        	// m_bModified is set to the string "1" to mark the person as changed before store.
        	person.m_bModified = "1";
    		person.store();
    		Toast.makeText(this, GlobalSettings.instance.m_sBlob + " " + UID + " erfolgreich erfasst", Toast.LENGTH_LONG).show();
    		// Reloads the list so the new code shows up.
    		fillListView();
    	} else{
	        Toast.makeText(this, GlobalSettings.instance.m_sBlob + " bereits an "
	        + persons.elementAt(0).m_sFirstName + " "
	        + persons.elementAt(0).m_sLastName + " vergeben!", Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Rebuilds the list from all persons ordered by login, which drops any search filter.
     */
    private void fillListView(){
    	// The old adapter is detached before personsList is cleared and refilled, and a new
    	// adapter is attached afterwards.
    	if(lv.getAdapter() != null)
    		lv.setAdapter(null);

    	personsList.clear();
    	persons = new Person().retrieve_All_OrderByLogin();
    	if(persons.size() > 0){
        	for(int i=0; i<persons.size(); i++){
            	personsList.add(persons.elementAt(i));
        	}
        	PersonAdapter adapter = new PersonAdapter(this, R.layout.row_userlist, R.id.tv_userinfo_2, personsList);
    		lv.setAdapter(adapter);
    	} else{
    		// With no persons an info dialog appears, and checkSearchResults below hides the list.
    		new CajInfoDialog(this, this, "Es sind keine Benutzer vorhanden.").create();
    	}

    	lv.setOnCreateContextMenuListener(this);
    	checkSearchResults(personsList.size());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	// For a ListView the menu info is an AdapterContextMenuInfo, and its position indexes
    	// persons.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// Remembers the pressed entry as the target for the chosen action and for any later scan.
    	person = persons.elementAt(info.position);

    	menu.setHeaderTitle(person.m_sFirstName + " " + person.m_sLastName);

    	final Permissions permission = new Permissions();
        // Code items appear only with the change permission. Create appears when no code is set
        // and the HMP customization is off; otherwise change and delete appear.
        if(permission.hasPermission("CAJMOB.PERMISSION.PERSON.CHANGE")){
        	if(person.m_sRFID == null || person.m_sRFID.equals("")){
        		/*
        		 * Angepasste Version (HMP): Benutzer RFID Codes dürfen nicht erfasst werden.
        		 */
        		if(!Customizer.isCustomized_HMP()){
        			menu.add(0, Menu_Create, 0, GlobalSettings.instance.m_sBlob + " erfassen ...");
        		}
        	} else{
        		menu.add(0, Menu_Change, 0, GlobalSettings.instance.m_sBlob + " \u00E4ndern ...");
        		menu.add(0, Menu_Delete, 1, GlobalSettings.instance.m_sBlob + " l\u00F6schen ...");
        	}
        }
    	
    	// For another person the menu offers a user switch, and for the current user it offers a
    	// password change instead.
    	if(person.m_nID != GlobalSettings.instance.m_pCurrentUser.m_nID){
    		menu.add(0, Menu_ChangeUser, 2, "Benutzer wechseln ...");
    	}else{
    		menu.add(0, Menu_ChangePassword, 2, "Passwort \u00E4ndern ...");
    	}
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        menuItem.getMenuInfo();

        // Both intents are built up front, and only the one matching the scanner setting is
        // started.
        Intent nfc = new Intent(this, ScanTag.class);
        Intent external = new Intent(this, ExternalScanTag.class);

        switch(menuItem.getItemId()) {
            // Create and change take the same path: the scanner reports to onActivityResult, which
            // hands the code to scanAction for person.
            case Menu_Create:
            	if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
            		this.startActivityForResult(nfc, NFC);
            	} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
            		startBarcodeScan();
            	} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
            		this.startActivityForResult(external, EXTERNAL_BARCODE);
        		}
                break;
            // Deleting stores an empty code rather than null; onCreateContextMenu treats both as
            // no code.
            case Menu_Delete:
            	person.m_sRFID = "";
            	person.m_bModified = "1";
            	person.store();
        		Toast.makeText(this, GlobalSettings.instance.m_sBlob + " erfolgreich gel\u00F6scht", Toast.LENGTH_LONG).show();
        		fillListView();
                break;
            case Menu_Change:
            	if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")){
            		this.startActivityForResult(nfc, NFC);
            	} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")){
            		startBarcodeScan();
            	} else if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")){
            		this.startActivityForResult(external, EXTERNAL_BARCODE);
        		}
                break;
            case Menu_ChangeUser:
            	Intent i = new Intent(this, ChangeUser.class);
            	// personID carries the target's m_nID to the next screen.
            	i.putExtra("personID", person.m_nID);
            	startActivityForResult(i, REQUEST_CHANGEUSER);
            	break;
            case Menu_ChangePassword:
            	Intent j = new Intent(this, ChangePassword.class);
            	j.putExtra("personID", person.m_nID);
            	startActivityForResult(j, REQUEST_CHANGEPASSWORD);
            	break;
        }
        // Returning false leaves normal menu processing to continue.
        return false;
    }

    /**
     * Queries persons matching the search text, replaces the list and adapter, hides the keyboard
     * and reports the hit count.
     */
    public void search(){
    	// Reassigning persons here keeps context-menu positions aligned with the filtered list.
    	persons = person.retrieve_Search(searchEt.getText().toString());
    	personsList.clear();
    	for(int i=0; i<persons.size(); i++){
    		Person singlePerson = persons.elementAt(i);
    		personsList.add(singlePerson);
    	}
    	if(lv.getAdapter() != null)
    		lv.setAdapter(null);
    	PersonAdapter adapter = new PersonAdapter(this, R.layout.row_userlist, R.id.tv_userinfo_2, personsList);
		lv.setAdapter(adapter);
	    manager.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

	    checkSearchResults(personsList.size());

	    Toast.makeText(this, "Ihre Suche ergab " + personsList.size() + " Treffer.", Toast.LENGTH_LONG).show();
    }

    /**
     * A positive size shows the list with "size Treffer". Zero hides the list and shows a hint
     * that searching for "*" lists all users.
     */
    private void checkSearchResults(int size){
    	TextView tvMsgHeader = (TextView) findViewById(R.id.tv_userlist_msgHeader);
    	LinearLayout llMsg = (LinearLayout) findViewById(R.id.ll_userlist_msg);
    	TextView tvMsg = (TextView) findViewById(R.id.tv_userlist_msg);
    	LinearLayout llResult = (LinearLayout) findViewById(R.id.ll_userlist_result);

    	if(size > 0){
    		tvMsgHeader.setVisibility(View.GONE);
    		llMsg.setVisibility(View.GONE);
    		tvMsg.setVisibility(View.GONE);

    		lv.setVisibility(View.VISIBLE);

    		TextView tvResult = (TextView) findViewById(R.id.tv_userlist_result);
    		tvResult.setText(size + " Treffer");
    		llResult.setVisibility(View.VISIBLE);
    	} else{
    		lv.setVisibility(View.GONE);

    		tvMsgHeader.setVisibility(View.VISIBLE);
    		llMsg.setVisibility(View.VISIBLE);
    		tvMsg.setVisibility(View.VISIBLE);
    		tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Benutzer anzuzeigen.");

    		llResult.setVisibility(View.GONE);
    	}
    }

    /**
     * Starts the camera barcode scan, whose result arrives in the BARCODE branch of
     * onActivityResult.
     */
    private void startBarcodeScan(){
    	BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
	    integrator.initiateScan(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_userlist_search:
				search();
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed for the EditText.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			// Searching only on key-down keeps one Enter press from searching twice, since the
			// listener also receives the key-up.
			search();
		}
		return false;
	}
}
