/*
 * Shows one work element, found by the ID in the launching intent, and lets the user edit its
 * status, follow-up action, comments, level, section, sort key, key count or meter fields, and add
 * camera pictures to the enclosing report. onCreate fills every widget from the element, then runs
 * customize, checkForPics and lockGUI in that order. The listeners (onCheckedChanged,
 * afterTextChanged, onItemSelected and the level checkbox in onClick) keep panel visibility and
 * enabled states in step with the user's choices. The element is stored only in setData, which
 * onBackPressed calls before it returns the element ID and list position as the result. Pictures
 * are stored as soon as the camera returns, apart from that save, and the delete confirmation only
 * finishes with a "delete" result that carries the list position.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.util.UUID;
import java.util.Vector;

/**
 * For displaying and editing the details of a certain {@link WorkElement}.
 */
public class WorkElementDetails extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Request codes that onActivityResult uses to tell a camera result apart from a type chosen in
     * the ValuesList picker.
     */
    private static final int CAMERA_PIC_REQUEST = 0;
    private static final int TYPE_REQUEST = 1;

    /**
     * Filled in onCreate from the "m_nID" extra; almost every method here dereferences it, so the
     * activity needs that extra to work.
     */
    private WorkElement element = null;
    private Button btn_showpic, btn_takepic, btn_Delete;
    private EditText et_wed_Comment, et_wed_keyCount, et_wed_NextActionComment;
    private EditText et_wed_meterUnit, et_wed_meterReading, et_wed_meterIdent;
    private EditText et_sort, et_section;
    private Spinner sp_parent;
    private TextView tv_wed_typ, tv_wed_description;
    private TextView tv_wed_datescanHeader, tv_wed_datescan;
    private RadioGroup rg_status, rg_newAction;
    private RadioButton rb_status_1, rb_status_2, rb_status_3, rb_status_4, rb_status_5, rb_newAction_1, rb_newAction_2, rb_newAction_3;
    private LinearLayout ll_keyCount, ll_newAction, ll_meter, ll_Delete;
    private LinearLayout ll_wed_datescan, ll_section;
    private Button iv_type;
    private LinearLayout ll_type;
    private CheckBox cb_level;
    /**
     * Holds the label of the checked status button; onCheckedChanged and the scanned preset set
     * it, and afterTextChanged compares it with "Offen". setData ignores it and reads the radio
     * group directly.
     */
    private String Status = "";
    private String newAction = "";
    /**
     * File name, without extension, of the picture the camera is writing; it lives in a field and
     * in the saved instance state because the result arrives in a later callback, possibly after
     * the activity was recreated.
     */
    private String pictureGUID;
    /**
     * List position passed in by the caller and handed back unchanged in both the save result and
     * the delete result.
     */
    private int clickedPosition;
    /**
     * True when the element was opened from a scan; onCreate then presets an open status to "Ok".
     */
    private boolean scanned = false;
    /**
     * When true, lockGUI turns the screen read-only, and the flag is passed on to the picture
     * viewer.
     */
    private boolean locked;
    private InputMethodManager manager;
    private ScrollView sv_wed;
    private FacilityReport report;
    private ArrayAdapter<String> dataAdapter;
    private ArrayAdapter<String> dataAdapterNewAction;
    
    /**
     * Menu group IDs that tell onContextItemSelected which text field a boilerplate item was
     * chosen for.
     */
    private static final int MENU_ACTION = 0;
    private static final int MENU_NEXTACTION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Customizer.setLayout(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workelementdetails);
        // Restores the pending picture file name so a camera result delivered to a recreated
        // activity still finds its file.
        if (savedInstanceState != null) {
            pictureGUID = savedInstanceState.getString("pictureGUID");
        }

        // Every extra is optional here, but only "m_nID" leads to the element that the code below
        // dereferences.
        if (null != this.getIntent() && this.getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("m_nID")) {
                String m_nID = getIntent().getExtras().getString("m_nID");
                // Only the first element returned by the ID lookup is used.
                element = new WorkElement().retrieveBy_m_nID(m_nID).elementAt(0);
            }
            if (getIntent().getExtras().containsKey("position")) {
                clickedPosition = getIntent().getExtras().getInt("position");
            }
            // The report is only used when taking a picture and when storing the camera result.
            if (getIntent().getExtras().containsKey("reportID")) {			    
			    report = new FacilityReport();
				report.retrieveBy_m_nID(getIntent().getExtras().getInt("reportID"));
			}
			if (getIntent().getExtras().containsKey("scanned")) {
                scanned = getIntent().getExtras().getBoolean("scanned");
            }
			if (getIntent().getExtras().containsKey("locked")) {
                locked = getIntent().getExtras().getBoolean("locked");
            }
        }
        
        iv_type = (Button) findViewById(R.id.btn_newaction_typ);
        tv_wed_typ = (TextView) findViewById(R.id.tv_newaction_typ);
        tv_wed_typ.setText(element.m_sType);
        
        ll_meter = (LinearLayout) findViewById(R.id.ll_wed_meterDetails);
        
        et_wed_meterReading = (EditText) findViewById(R.id.et_wed_meterDetails_value);
        et_wed_meterReading.setText(element.m_sMeterReading);
        
        et_wed_meterUnit = (EditText) findViewById(R.id.et_wed_meterDetails_unit);
        et_wed_meterUnit.setText(element.m_sMeterUnit);
        
        et_wed_meterIdent = (EditText) findViewById(R.id.et_wed_meterDetails_nr);
        et_wed_meterIdent.setText(element.m_sMeterIdent);
        
        ll_keyCount = (LinearLayout) findViewById(R.id.ll_wed_keycount);
        et_wed_keyCount = (EditText) findViewById(R.id.et_wed_keycount);
        // The key count is shown as decimal text; the number input type limits the keyboard, and
        // setData parses the text back only for "SCHLÜSSEL" elements.
        et_wed_keyCount.setText(String.valueOf(element.m_nKeyCount));
        et_wed_keyCount.setInputType(InputType.TYPE_CLASS_NUMBER);

        TextView tv_wed_locationHeader = (TextView) findViewById(R.id.tv_newaction_locationHeader);
        TextView tv_wed_location = (TextView) findViewById(R.id.tv_newaction_location);
        LinearLayout ll_wed_location = (LinearLayout) findViewById(R.id.ll_newaction_location);
        // The location header and row are removed completely when the element has no location
        // text.
        if (element.m_sFacilityLocation.length() > 0) {
            tv_wed_location.setText(element.m_sFacilityLocation);
            tv_wed_locationHeader.setVisibility(View.VISIBLE);
            ll_wed_location.setVisibility(View.VISIBLE);
        } else {
            tv_wed_locationHeader.setVisibility(View.GONE);
            ll_wed_location.setVisibility(View.GONE);
        }

        tv_wed_description = (TextView) findViewById(R.id.tv_wed_description);
        tv_wed_description.setText(element.m_sWorkElementName);

        ll_newAction = (LinearLayout) findViewById(R.id.ll_web_FolgeAktion);

        ll_type = (LinearLayout) findViewById(R.id.ll_newaction_typ);
        // Only editable elements can change their type; a tap on the type row opens the ValuesList
        // picker through onClick.
        if (element.isEditable()) {
            ll_type.setOnClickListener(this);
            iv_type.setVisibility(View.VISIBLE);
        } else {
            iv_type.setVisibility(View.INVISIBLE);
        }

        rg_status = (RadioGroup) findViewById(R.id.rg_wed_status);
        rg_status.setOnCheckedChangeListener(this);

        // These labels double as data: onCheckedChanged copies them into Status, and
        // afterTextChanged compares Status with "Offen", the first label.
        rb_status_1 = (RadioButton) findViewById(R.id.rb_wed_status_1);
        rb_status_1.setText("Offen");
        rb_status_2 = (RadioButton) findViewById(R.id.rb_wed_status_2);
        rb_status_2.setText("Ok");
        rb_status_3 = (RadioButton) findViewById(R.id.rb_wed_status_3);
        rb_status_3.setText("Maßnahme notwendig");
        rb_status_4 = (RadioButton) findViewById(R.id.rb_wed_status_4);
        rb_status_4.setText("Nicht durchführbar");
        rb_status_5 = (RadioButton) findViewById(R.id.rb_wed_status_5);
        rb_status_5.setText("Nicht vorhanden");

        // A top-level element that has children gets no status of its own, so all status and
        // next-action buttons are disabled and the status box is greyed.
        if (element.isTopLevel() && element.hasChildren()) {
            setRadioButtonsActive(false);
            LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_wed_3);
    		ll_status.setBackgroundResource(R.drawable.dark_gray_container);
        }
        
        // The status listener is already registered, so each setChecked below also runs
        // onCheckedChanged, which sets Status and applies the same panel visibility. Any unknown
        // status, including an empty one, falls through to "Offen". Only "Ok" shows the key count
        // (type "SCHLÜSSEL") or meter panel (type "ABLESEN").
        if (element.m_sStatus.equals("Ok")) {
            rb_status_2.setChecked(true);
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
            if (element.m_sType.equals("SCHLÜSSEL")) {
                ll_keyCount.setVisibility(View.VISIBLE);
            } else if (element.m_sType.equals("ABLESEN")) {
                ll_meter.setVisibility(View.VISIBLE);
            }
        } else if (element.m_sStatus.equals("Nicht vorhanden")) {
            rb_status_5.setChecked(true);
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else if (element.m_sStatus.equals("Maßnahme notwendig")) {
            rb_status_3.setChecked(true);
            ll_newAction.setVisibility(View.VISIBLE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else if (element.m_sStatus.equals("Nicht durchführbar")) {
            rb_status_4.setChecked(true);
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else {
            rb_status_1.setChecked(true);
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        }

        // A scanned element whose status is empty or "Offen" is preset to "Ok" on screen only.
        // Example: status "" with scanned true checks the Ok button, and setData later writes "Ok"
        // when the user leaves with back.
        if (scanned) {
            if (element.m_sStatus.equals("") || element.m_sStatus.equals("Offen")) {
                Status = "Ok";
                rb_status_2.setChecked(true);
                ll_newAction.setVisibility(View.GONE);
            }
        }

        TextView tvRFIDTagCommentHeader = (TextView) findViewById(R.id.tv_wed_rfidtagcommentHeader);
        LinearLayout llRFIDTagComment = (LinearLayout) findViewById(R.id.ll_wed_rfidtagcomment);
        TextView tvRFIDTagComment = (TextView) findViewById(R.id.tv_wed_rfidtagcomment);

        // The tag comment block appears only when the element's RFID tag name resolves to a valid
        // tag; an empty tag comment shows a placeholder instead.
        RFIDTag tag = new RFIDTag();
        tag.retrieveBy_m_sRFID(element.m_sRFIDTagName);

        if (tag.isValidId()) {
            // The header is built from the m_sBlob setting followed by "s:".
            tvRFIDTagCommentHeader.setText("Bemerkung des " + GlobalSettings.instance.m_sBlob + "s:");
            tvRFIDTagCommentHeader.setVisibility(View.VISIBLE);
            tvRFIDTagComment.setVisibility(View.VISIBLE);
            llRFIDTagComment.setVisibility(View.VISIBLE);

            if (tag.m_sComment.length() > 0) {
                tvRFIDTagComment.setText(tag.m_sComment);
            } else {
                tvRFIDTagComment.setText("Keine Bemerkung hinterlegt ...");
            }
        } else {
            llRFIDTagComment.setVisibility(View.GONE);
            tvRFIDTagCommentHeader.setVisibility(View.GONE);
            tvRFIDTagComment.setVisibility(View.GONE);
        }

        rg_newAction = (RadioGroup) findViewById(R.id.rg_wed_newAction);
        rg_newAction.setOnCheckedChangeListener(this);

        rb_newAction_1 = (RadioButton) findViewById(R.id.rb_wed_newAction_1);
        rb_newAction_2 = (RadioButton) findViewById(R.id.rb_wed_newAction_2);
        rb_newAction_3 = (RadioButton) findViewById(R.id.rb_wed_newAction_3);

        ll_Delete = (LinearLayout) findViewById(R.id.ll_wed_Delete);
        btn_Delete = (Button) findViewById(R.id.btn_wed_Delete);
        btn_Delete.setOnClickListener(this);
        // The delete row stays visible if the element is editable, the first customization flag is
        // set, or the type is "NEUERFASSUNG"; otherwise it is removed.
        if (!(element.isEditable() || Customizer.isCustomized_HMP() || element.m_sType.equals("NEUERFASSUNG"))) {
            btn_Delete.setVisibility(View.GONE);
            ll_Delete.setVisibility(View.GONE);
        }

        btn_showpic = (Button) findViewById(R.id.btn_wed_picshow);
        btn_showpic.setOnClickListener(this);
        btn_takepic = (Button) findViewById(R.id.btn_wed_pictake);
        btn_takepic.setOnClickListener(this);

        et_wed_NextActionComment = (EditText) findViewById(R.id.et_web_NextActionComment);
        // The boilerplate context menu is offered only when a key for it is configured;
        // onCreateContextMenu loads the DataValue entries stored under that key.
        if (GlobalSettings.instance.m_sSV_BoilerPlate_NextActionKey.m_sValue.length() > 0) {
            registerForContextMenu(et_wed_NextActionComment);
        }
        et_wed_NextActionComment.setText(element.m_sNextActionComment);
        // The next-action button whose label equals the stored next action is preselected, which
        // also shows or hides the next-action comment through onCheckedChanged. If none matches,
        // none is checked, and setData falls back to the first button.
        for (RadioButton rb : new RadioButton[] {rb_newAction_1, rb_newAction_2, rb_newAction_3}) {
            if (rb.getText().toString().equals(element.m_sNextAction)) {
                rb.setChecked(true);
            }
        }

        et_wed_Comment = (EditText) findViewById(R.id.et_wed_comment);
        if (GlobalSettings.instance.m_sSV_BoilerPlate_ActionKey.m_sValue.length() > 0) {
            registerForContextMenu(et_wed_Comment);
        }
        et_wed_Comment.setText(element.m_sComment);
        // The watcher is added after setText, so filling in the stored comment does not trigger
        // the automatic status change in afterTextChanged.
        et_wed_Comment.addTextChangedListener(this);

        // The scan date row is shown only when a scan date exists; each branch looks up only the
        // views it needs.
        if (element.m_sDateScan.length() > 0) {
            tv_wed_datescan = (TextView) findViewById(R.id.tv_wed_datescan);
            tv_wed_datescan.setText(element.m_sDateScan);
            tv_wed_datescan.setVisibility(View.VISIBLE);
        } else {
            tv_wed_datescanHeader = (TextView) findViewById(R.id.tv_wed_datescanHeader);
            tv_wed_datescanHeader.setVisibility(View.GONE);
            ll_wed_datescan = (LinearLayout) findViewById(R.id.ll_wed_datescan);
            ll_wed_datescan.setVisibility(View.GONE);
        }

        TextView tv_level = (TextView) findViewById(R.id.tv_wed_6);
        LinearLayout ll_level = (LinearLayout) findViewById(R.id.ll_wed_6);
        // Only editable elements show the level row.
        if (!element.isEditable()) {
            tv_level.setVisibility(View.GONE);
            ll_level.setVisibility(View.GONE);
        } else {
            tv_level.setVisibility(View.VISIBLE);
            ll_level.setVisibility(View.VISIBLE);
        }

        cb_level = (CheckBox) findViewById(R.id.cb_wed_level);
        cb_level.setEnabled(true);

        // The checkbox reflects whether the element is top-level; a top-level element with
        // children cannot be demoted, so the box is locked.
        if (element.isTopLevel()) {
            cb_level.setChecked(true);
            if (element.hasChildren()) {
                cb_level.setEnabled(false);
            }
        } else {
            cb_level.setChecked(false);
        }

        cb_level.setOnClickListener(this);

        // Builds the section edit field or the parent spinner; onClick runs it again whenever the
        // level checkbox changes.
        initializeSectionChooser();

        et_sort = (EditText) findViewById(R.id.et_wed_sort);
        if (element.m_sSortField.length() > 0) {
            // The stored sort field is shown in its view format; setData turns the text back into
            // the stored form with formatSortFieldForStore.
            et_sort.setText(element.formatSortFieldForView());
        }
        if (!element.isEditable()) {
            et_sort.setEnabled(false);
        }

        // Used by onBackPressed to close the soft keyboard before leaving.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // customize and lockGUI both change visibility and enabled states set above, and lockGUI
        // runs last so the lock overrides everything else, including the state of the show-picture
        // button set by checkForPics.
        customize();
        
		checkForPics();
        lockGUI();
    }
	
	/**
	 * In locked mode every input is disabled or hidden. The show-picture button stays available
	 * through checkForPics, so existing pictures can still be viewed.
	 */
	private void lockGUI() {
		if (locked) {
			// disable all editing elements
        	ll_type.setOnClickListener(null);
	        iv_type.setVisibility(View.GONE);
	        et_wed_Comment.setEnabled(false);
	        cb_level.setEnabled(false);
	        sp_parent.setEnabled(false);
	        et_sort.setEnabled(false);
	        et_wed_keyCount.setEnabled(false);
	        et_wed_meterReading.setEnabled(false);
	        et_wed_meterUnit.setEnabled(false);
	        et_wed_meterIdent.setEnabled(false);
	        et_section.setEnabled(false);
	        setRadioButtonsActive(false);
	        
	        // The take-picture button keeps its space when pictures exist. With no pictures, the
	        // section header and the button are removed, so an empty pictures section does not
	        // show.
	        btn_takepic.setVisibility(View.INVISIBLE);
	        if (!checkForPics()) {
	        	TextView picturesHeader = (TextView) findViewById(R.id.tv_wed_5);
	        	picturesHeader.setVisibility(View.GONE);
	        	
	        	btn_takepic.setVisibility(View.GONE);
	        }
	        
	        // Deleting is never offered in locked mode, whatever onCreate decided.
	        ll_Delete.setVisibility(View.GONE);
	        
			LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_wed_3);
    		ll_status.setBackgroundResource(R.drawable.dark_gray_container);
	        
			et_wed_NextActionComment.setEnabled(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pictures can change while this activity is in the background, in the camera or the
		// picture viewer, so the show button is checked again on every resume.
		checkForPics();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending picture file name across recreation; onCreate reads it back.
		outState.putString("pictureGUID", pictureGUID);
	}
	
	/**
	 * A top-level element gets a free-text section field and no parent spinner. Any other element
	 * gets a spinner whose entry 0 is "KEINE ZUORDNUNG", followed by the top-level elements
	 * returned for its parent ID. spSections holds each entry's section at the same index.
	 * Example: elements A (section "B1") and C (section "B2") give spSections ["", "B1", "B2"],
	 * and an element with section "B2" opens at position 2.
	 */
	private void initializeSectionChooser() {	    
	    et_section = (EditText) findViewById(R.id.et_wed_section);
	    et_section.setText(element.m_sSection);
	    ll_section = (LinearLayout) findViewById(R.id.ll_wed_section);
	    if (element.isTopLevel()) {
	        ll_section.setVisibility(View.VISIBLE);
	    } else {
	       ll_section.setVisibility(View.GONE); 
	    }    
	    
	    sp_parent = (Spinner) findViewById(R.id.sp_wed_parent);
	    sp_parent.setOnItemSelectedListener(this);   
	    
	    // Top Level Elements can not have a parent
	    if (element.isTopLevel()) {
	        sp_parent.setVisibility(View.GONE);
	    } else {
    	    sp_parent.setVisibility(View.VISIBLE);            
    	    // Both lists are rebuilt on each call, so running it again after a level change does
    	    // not duplicate entries.
    	    spSections = new Vector<String>();
    	    spSections.add("");
    	    
    	    spNames = new Vector<String>();
    	    spNames.add("KEINE ZUORDNUNG");
            
            Vector<WorkElement> elms = new WorkElement().retrieveOtherTopLevelBy_m_nParentID(String.valueOf(element.m_nParentID), String.valueOf(element.m_nID));
            for (WorkElement we : elms) {
                spNames.add(we.formatSortFieldForView() + " " + we.m_sWorkElementName);
                spSections.add(we.m_sSection);
            }
            
            sp_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spNames);
            sp_parent.setAdapter(sp_adapter);
            
            // An empty section leaves the spinner on its default first entry; otherwise the first
            // entry with a matching section is selected.
            if (element.m_sSection.length() > 0) { 
                int pos = spSections.indexOf(element.m_sSection);
                sp_parent.setSelection(pos);
            }
	    }	    
	}
	
	/**
	 * Index-aligned lists behind the parent spinner; setData maps the selected position back to a
	 * section through spSections.
	 */
	Vector<String> spSections;
    Vector<String> spNames;
    ArrayAdapter<String> sp_adapter;
	
	/**
	 * The first customization flag hides the type row and the second and third detail rows, which
	 * include the status box. The second flag hides the scan date, the tag comment and the last
	 * two status options. The second next-action option is hidden in every case.
	 */
	private void customize() {
        if (Customizer.isCustomized_HMP()) {
            TextView tv = (TextView) findViewById(R.id.tv_newaction_typHeader);
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_newaction_typ);
            tv.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);

            tv = (TextView) findViewById(R.id.tv_wed_2);
            ll = (LinearLayout) findViewById(R.id.ll_wed_2);
            tv.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);

            tv = (TextView) findViewById(R.id.tv_wed_3);
            ll = (LinearLayout) findViewById(R.id.ll_wed_3);
            tv.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
        }else if (Customizer.isCustomized_KOESTLER()){
        	TextView tv = (TextView) findViewById(R.id.tv_wed_datescanHeader);
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_wed_datescan);
            tv.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
           
       		tv = (TextView) findViewById(R.id.tv_wed_rfidtagcommentHeader);
            ll = (LinearLayout) findViewById(R.id.ll_wed_rfidtagcomment);
            tv.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            
            rb_status_4.setVisibility(View.GONE);
            rb_status_5.setVisibility(View.GONE);
        }
        rb_newAction_2.setVisibility(View.GONE);
    }

    /**
     * One handler for the type row, the level checkbox, the two picture buttons and the delete
     * button, dispatched by view ID.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.ll_newaction_typ:
                // The picker is offered exactly these four types; the choice comes back in
                // onActivityResult under TYPE_REQUEST.
                String[] values = {"TÄTIGKEIT", "PRÜFEN", "ABLESEN", "SCHLÜSSEL"};
                i = new Intent(this, ValuesList.class);
                i.putExtra("values", values);
                startActivityForResult(i, TYPE_REQUEST);
                break;
            case R.id.cb_wed_level:
                // Checked makes the element level "0" (top-level): the sort field is enabled, and
                // the status is reset to the first button and locked. Unchecked makes it level
                // "1": the status buttons are enabled again, and sorting is allowed only if a
                // parent other than spinner entry 0 is selected.
                if (cb_level.isChecked()) {
                    element.m_nElmLevel = "0";
                    et_sort.setEnabled(true);
                    rb_status_1.setChecked(true);
                    setRadioButtonsActive(false);
                } else {
                    element.m_nElmLevel = "1";
                    if (sp_parent.getSelectedItemPosition() == 0) {
                        et_sort.setEnabled(false);
                    } else {
                        et_sort.setEnabled(true);
                    }
                    setRadioButtonsActive(true);
                }

                initializeSectionChooser();

                break;
            case R.id.btn_wed_pictake:
                CajDocument cf = new CajDocument();
                // The limit is counted over all jpg documents of the report, not only this
                // element's. The maximum falls back to 25 when the setting does not parse, and the
                // parse error is logged.
                int quant = cf.retrieveCountBy_m_nParentID_AND_m_sExtension(String.valueOf(report.m_nID), "jpg");   
                
                int max = 25;
                try {
                    max = Integer.parseInt(GlobalSettings.instance.m_sSV_MaxPictures.m_sValue);
                } catch (Exception ex) {
                    Log.instance.addLogEntry(ex);
                }
                // Example: with the setting "10" and 10 pictures already on the report, no photo
                // is taken and the dialog reports the maximum 10.
                if (quant < max) {
                    // A new random GUID names each shot. The camera writes the full image straight
                    // to that file in the image folder, and the GUID is kept in pictureGUID until
                    // the result arrives.
                    pictureGUID = UUID.randomUUID().toString();

                    File img = new File(GlobalSettings.HOME_IMAGES + File.separator + pictureGUID + ".jpg");

                    Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    iCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img));

                    startActivityForResult(iCamera, CAMERA_PIC_REQUEST);
                } else {
                    // An information dialog whose only button just closes it.
                    AlertDialog alert = new AlertDialog.Builder(this).create();

                    alert.setTitle("Hinweis");
                    alert.setMessage("Sie haben die maximale Anzahl (" + max + ") von Bildern an einer Meldung erreicht.");

                    alert.setButton("Schließen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alert.show();
                }
                break;
            case R.id.btn_wed_picshow:
                // The viewer gets the element ID as a string and the locked flag, so it can show
                // this element's pictures read-only when needed.
                Intent j = new Intent(this, ImageView.class);
                j.putExtra("workelementID", String.valueOf(element.m_nID));
				j.putExtra("locked", locked);
                startActivity(j);
                break;
            case R.id.btn_wed_Delete:
                AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
                deleteDialog.setTitle("Löschen?");
                deleteDialog.setMessage("Möchten Sie diese Aufgabe wirklich löschen?");

                // "Ja" finishes with RESULT_OK and a "delete" extra holding the list position,
                // unlike the back-key result, which carries "id" and "position". Nothing is
                // deleted in this activity. "Nein" only dismisses the dialog.
                deleteDialog.setButton2("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.putExtra("delete", clickedPosition);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
                deleteDialog.setButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                deleteDialog.show();
                break;
        }
    }

    /**
     * Copies the widget values into the element and stores it. A status button must be checked,
     * which onCreate ensures. The next-action fields are cleared first, so only "Maßnahme
     * notwendig" keeps a next action and its comment. The done date is set to the current time on
     * every save, even when nothing changed.
     */
    private void setData() {
        Button btn = (Button) findViewById(rg_status.getCheckedRadioButtonId());

        element.m_sNextAction = "";
        element.m_sNextActionComment = "";

        if (btn.getId() == R.id.rb_wed_status_1) {
            element.m_sStatus = "Offen";
        } else if (btn.getId() == R.id.rb_wed_status_2) {
            element.m_sStatus = "Ok";
        } else if (btn.getId() == R.id.rb_wed_status_3) {
            element.m_sStatus = "Maßnahme notwendig";

            int nextId = rg_newAction.getCheckedRadioButtonId();
            // With no next-action button checked, the first button's label is stored as the
            // default.
            element.m_sNextAction = (nextId == -1 ? rb_newAction_1 : (Button) findViewById(nextId)).getText().toString();
            element.m_sNextActionComment = et_wed_NextActionComment.getText().toString();
        } else if (btn.getId() == R.id.rb_wed_status_4) {
            element.m_sStatus = "Nicht durchführbar";
        } else if (btn.getId() == R.id.rb_wed_status_5) {
            element.m_sStatus = "Nicht vorhanden";
        }

        element.m_sComment = et_wed_Comment.getText().toString();
        element.m_sDateDone = DateAndTime.instance.dateAndTime();
        
        // The section comes from the free-text field for top-level elements, and otherwise from
        // the section aligned with the selected spinner entry; entry 0 gives "".
        if (element.isTopLevel()) {
            element.m_sSection = et_section.getText().toString();
        } else {
            element.m_sSection = spSections.get(sp_parent.getSelectedItemPosition());
        }
        
        // A sort key is kept only for top-level elements or ones under a top-level element; all
        // others get the fixed "000000".
        if (element.isTopLevel() || element.hasTopLevel()) {            
            element.m_sSortField = element.formatSortFieldForStore(et_sort.getText().toString());	       
        } else {
            element.m_sSortField = "000000";
        }

        // Example: an empty or non-numeric key count throws NumberFormatException, which is
        // logged, and the previous count stays on the element.
        if (element.m_sType.equals("SCHLÜSSEL")) {
            try {
                element.m_nKeyCount = Integer.parseInt(et_wed_keyCount.getText().toString());
            } catch (Exception e) {
                Log.instance.addLogEntry(e);
            }
        }
        
        // Meter identifier, reading and unit are copied as raw text and only for "ABLESEN"
        // elements, so other types keep their stored meter values.
        if (element.m_sType.equals("ABLESEN")) {        
            try {
                element.m_sMeterIdent = et_wed_meterIdent.getText().toString();            
                element.m_sMeterReading = et_wed_meterReading.getText().toString();
                element.m_sMeterUnit = et_wed_meterUnit.getText().toString();
            } catch (Exception e) {
                Log.instance.addLogEntry(e);
            }
        }

        // The only place in this activity where the work element itself is stored.
        element.store();   
    }

    /**
     * Position 0 is "KEINE ZUORDNUNG": with no parent the sort field is cleared and disabled, and
     * any real parent enables it again.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        if (pos == 0) {
            et_sort.setEnabled(false);
            et_sort.setText("");
        } else {
            et_sort.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The menu is cleared after the header is set and then filled with the DataValue entries for
     * the field's configured key. Each item's ID is the entry's m_nID, its group names the target
     * field, and counter keeps the stored order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Textbausteine:");

        int counter = 0;

        menu.clear();

        switch (v.getId()) {
            case R.id.et_wed_comment:
                for (DataValue data : new DataValue().retrieveBy_m_sIdent((GlobalSettings.instance.m_sSV_BoilerPlate_ActionKey.m_sValue).toString())) {
                    menu.add(MENU_ACTION, data.m_nID, counter, data.m_sValue.toString());
                    counter++;
                }
                break;
            case R.id.et_web_NextActionComment:
                for (DataValue data : new DataValue().retrieveBy_m_sIdent((GlobalSettings.instance.m_sSV_BoilerPlate_NextActionKey.m_sValue).toString())) {
                    menu.add(MENU_NEXTACTION, data.m_nID, counter, data.m_sValue.toString());
                    counter++;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item ID is looked up again as a DataValue, and its text is appended to the end of
        // the matching field with no separator. Example: "abc" plus entry "xyz" gives "abcxyz".
        DataValue dv = new DataValue();
        dv.retrieveBy_m_nID(item.getItemId());

        if (dv.isValidId()) {
            String tmp;
            if (item.getGroupId() == MENU_ACTION) {
                tmp = et_wed_Comment.getText().toString() + dv.m_sValue;
                et_wed_Comment.setText(tmp);
            } else if (item.getGroupId() == MENU_NEXTACTION) {
                tmp = et_wed_NextActionComment.getText().toString() + dv.m_sValue;
                et_wed_NextActionComment.setText(tmp);
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // A new type updates the element in memory and the label. The key count and meter panels
        // are only re-evaluated on the next status change.
        if (requestCode == TYPE_REQUEST && resultCode == RESULT_OK) {
            if (i.hasExtra("value")) {
                element.m_sType = i.getExtras().getString("value");
                tv_wed_typ.setText(i.getExtras().getString("value"));
            }
        }

        if (requestCode == CAMERA_PIC_REQUEST) {
            if (resultCode == RESULT_OK) {
                // On success the picture is recorded as a jpg document under the report (its ID
                // and GUID) and linked to this element by ID string. Example: section "EG" and
                // name "Heizung" give the display name "EG/Heizung"; with no section the name is
                // used alone.
                CajDocument cf = new CajDocument();
                cf.m_nParentID = report.m_nID;
                cf.m_sParentGUID = report.m_sGUID;
                cf.m_sExtension = "jpg";
                cf.m_sFileName = pictureGUID;
                cf.m_sPath = GlobalSettings.HOME_IMAGES + File.separator + cf.m_sFileName + "." + cf.m_sExtension;
                cf.m_sWorkElement = String.valueOf(element.m_nID);

                String picName;
                if (element.m_sSection.length() > 0) {
                    picName = element.m_sSection + "/" + element.m_sWorkElementName;
                } else {
                    picName = element.m_sWorkElementName;
                }
                
                cf.m_sName = picName;
                cf.store();

                // The report keeps a comma-separated list of picture file names; the first name is
                // stored without a leading comma.
                if (report.m_sPictureFiles.equals("")) {
                    report.m_sPictureFiles = cf.m_sFileName;
                } else {
                    report.m_sPictureFiles = report.m_sPictureFiles + "," + cf.m_sFileName;
                }

		        if (GlobalSettings.instance.m_cAktiveMeldung != null && report.m_nID == GlobalSettings.instance.m_cAktiveMeldung.m_nID) {
		        	report.setAktiveMeldung(false);
		        }
                report.store();
                Toast.makeText(this, "Bild erfolgreich aufgenommen!", Toast.LENGTH_LONG).show();
            } else {
                // On cancel or failure the file reserved for this shot is deleted, if the camera
                // created one, and the result of delete is ignored.
                File file = new File(GlobalSettings.HOME_IMAGES + File.separator + pictureGUID + ".jpg");
                file.delete();
                Toast.makeText(this, "Bild wurde nicht aufgenommen!", Toast.LENGTH_LONG).show();
            }
        }
    }

	/**
	 * Counts the jpg documents linked to this element, not to the report, shows the view button
	 * only when there is at least one, and returns whether any exist.
	 */
	private boolean checkForPics() {
		boolean z = false;
		CajDocument cf = new CajDocument();
		Vector<CajDocument> pics = cf.retrieveBy_m_sWorkElement_AND_m_sExtension(String.valueOf(element.m_nID), "jpg");

		if (pics.size() > 0) {
			btn_showpic.setVisibility(Button.VISIBLE);
			z=true;
		} else {
			btn_showpic.setVisibility(Button.INVISIBLE);
		}
		return z;
	}

    @Override
    public void onBackPressed() {
        // The keyboard is closed through the focused view's window token, and only when some view
        // has focus.
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The element is saved before the result is set, so the caller gets the ID and position of
        // an element that is already stored.
        setData();
        Intent i = new Intent();
        i.putExtra("id", element.m_nID);
        i.putExtra("position", clickedPosition);
        setResult(RESULT_OK, i);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups report here because both registered this activity. Status buttons
        // update Status and the panels, the same way onCreate's initial branches do. The first two
        // next-action options show the next-action comment and the third hides it; setData still
        // reads that field's text when status "Maßnahme notwendig" is saved.
        if (R.id.rb_wed_status_1 == checkedId) {
            Status = rb_status_1.getText().toString();
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else if (R.id.rb_wed_status_2 == checkedId) {
            Status = rb_status_2.getText().toString();
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
            if (element.m_sType.equals("SCHLÜSSEL")) {
                ll_keyCount.setVisibility(View.VISIBLE);
            } else if (element.m_sType.equals("ABLESEN")){
                ll_meter.setVisibility(View.VISIBLE);
            }
        } else if (R.id.rb_wed_status_3 == checkedId) {
            Status = rb_status_3.getText().toString();
            ll_newAction.setVisibility(View.VISIBLE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else if (R.id.rb_wed_status_4 == checkedId) {
            Status = rb_status_4.getText().toString();
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else if (R.id.rb_wed_status_5 == checkedId) {
            Status = rb_status_5.getText().toString();
            ll_newAction.setVisibility(View.GONE);
            ll_keyCount.setVisibility(View.GONE);
            ll_meter.setVisibility(View.GONE);
        } else if (R.id.rb_wed_newAction_1 == checkedId) {
            TextView tv_nextActionComment = (TextView) findViewById(R.id.tv_wed_newAction);
            tv_nextActionComment.setVisibility(View.VISIBLE);
            et_wed_NextActionComment.setVisibility(View.VISIBLE);
        } else if (R.id.rb_wed_newAction_2 == checkedId) {
            TextView tv_nextActionComment = (TextView) findViewById(R.id.tv_wed_newAction);
            tv_nextActionComment.setVisibility(View.VISIBLE);
            et_wed_NextActionComment.setVisibility(View.VISIBLE);
        } else if (R.id.rb_wed_newAction_3 == checkedId) {
            TextView tv_nextActionComment = (TextView) findViewById(R.id.tv_wed_newAction);
            tv_nextActionComment.setVisibility(View.GONE);
            et_wed_NextActionComment.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For elements that are not top-level, typing a comment while the status is "Offen"
        // switches it to "Maßnahme notwendig". That change runs onCheckedChanged, which reveals
        // the next-action panel. Other statuses are left alone.
        if (!element.isTopLevel()) {
            if (et_wed_Comment.getText().toString().length() > 0 && Status.equals("Offen")) {
                rb_status_3.setChecked(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The buttons are looked up again because onCreate calls this for top-level elements with
     * children before the next-action fields are assigned. Status and next-action buttons are
     * always enabled or disabled together.
     */
    private void setRadioButtonsActive(boolean active) {
        rb_status_1 = (RadioButton) findViewById(R.id.rb_wed_status_1);
        rb_status_2 = (RadioButton) findViewById(R.id.rb_wed_status_2);
        rb_status_3 = (RadioButton) findViewById(R.id.rb_wed_status_3);
        rb_status_4 = (RadioButton) findViewById(R.id.rb_wed_status_4);
        rb_status_5 = (RadioButton) findViewById(R.id.rb_wed_status_5);

        rb_status_1.setEnabled(active);
        rb_status_2.setEnabled(active);
        rb_status_3.setEnabled(active);
        rb_status_4.setEnabled(active);
        rb_status_5.setEnabled(active);

        rb_newAction_1 = (RadioButton) findViewById(R.id.rb_wed_newAction_1);
        rb_newAction_2 = (RadioButton) findViewById(R.id.rb_wed_newAction_2);
        rb_newAction_3 = (RadioButton) findViewById(R.id.rb_wed_newAction_3);

        rb_newAction_1.setEnabled(active);
        rb_newAction_2.setEnabled(active);
        rb_newAction_3.setEnabled(active);
    }
}
