/*
 * Edits one text passed in by the caller, either a comment or a name, and returns it under the
 * same extra key with RESULT_OK; the close button returns RESULT_CANCELED instead. The save button
 * stays hidden until the text is non-empty and differs from the original. When a boilerplate key
 * is set, a long press on the field lists stored text blocks, and the chosen one is appended to
 * the text.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.Vector;

public class ChangeReportComment extends Activity implements View.OnClickListener, TextWatcher {
	private EditText et_1;
	private Button btn_2;
	/**
	 * Original text from the intent; afterTextChanged compares the field against it.
	 */
	private String text;
	/**
	 * Selects the extra key used for the result, so the caller gets back the same key it sent.
	 */
	private boolean isComment;
	/**
	 * Menu.NONE is 0, so this group id is 0; onContextItemSelected uses it to accept only items
	 * from this menu.
	 */
	private static final int MENU_REPORT = Menu.NONE + 0;


	public void onCreate(Bundle savedInstanceState) {
	  Customizer.setDialogLayout (this);
		super.onCreate(savedInstanceState);
		setContentView (R.layout.changereportcomment);

		// fetch Data
		if (getIntent().hasExtra("m_sComment")) {
			text = getIntent().getExtras().getString("m_sComment");
			isComment = true;
		}

		// Checked second, so if both extras are present the name wins and isComment ends up false.
		if (getIntent().hasExtra("m_sName")) {
			text = getIntent().getExtras().getString("m_sName");
			isComment = false;
		}

		init();
	}//public void onCreate(Bundle savedInstanceState)

	private void init() {
		TextView tv = (TextView) findViewById (R.id.tv_changereportcomment_1);
		tv.setText("Ändern Sie hier ihren Text:");

		et_1 = (EditText) findViewById(R.id.et_changereportcomment_1);
		et_1.setText(text);
		et_1.addTextChangedListener(this);

		// The context menu is registered only when a boilerplate key is set, since that key
		// selects which text blocks are listed.
		if (GlobalSettings.instance.m_sSV_BoilerPlate_ReportKey.m_sValue.length() > 0) {
			registerForContextMenu(et_1);
		}

		Button btn_1 = (Button) findViewById(R.id.btn_changereportcomment_1);
		btn_1.setOnClickListener(this);
		btn_2 = (Button) findViewById(R.id.btn_changereportcomment_2);
		// Hidden at first because the field still holds the original text, which does not count as
		// a change.
		btn_2.setVisibility(View.INVISIBLE);
		btn_2.setOnClickListener(this);
	}// private void init()

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_changereportcomment_1: {
        setResult(RESULT_CANCELED);
        finish();
        break;
      }

      case R.id.btn_changereportcomment_2: {
        Intent i = new Intent();
        if (isComment) {
          i.putExtra("m_sComment", et_1.getText().toString());
        }
        else {
          i.putExtra("m_sName", et_1.getText().toString());
        }
        setResult(RESULT_OK, i);
        finish();
        break;
      }
      default: {
        break;
      }
    }
  }

	public void afterTextChanged(Editable s) {
		// Example: with original "Pumpe defekt", clearing the field or typing the same words back
		// leaves the button hidden, while "Pumpe defekt!" shows it.
		if (et_1.getText().toString() != null && !et_1.getText().toString().equals("") &&
				!et_1.getText().toString().equals(text)) {
			btn_2.setVisibility(View.VISIBLE);
		}
		else {
			btn_2.setVisibility(View.INVISIBLE);
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu,v,menuInfo);

		int counter = 0;
		menu.setHeaderTitle("Textbausteine:");
		// Removes any items added by the superclass, so the menu holds only the text blocks added
		// below.
		menu.clear();

		switch(v.getId()) {
		case R.id.et_changereportcomment_1: {

			DataValue dv = new DataValue();
			Vector<DataValue> dvs = dv.retrieveBy_m_sIdent(GlobalSettings.instance.m_sSV_BoilerPlate_ReportKey.m_sValue.toString());
			for (DataValue data : dvs) {
				// Each item's id is the DataValue's m_nID, so the selection handler can load the
				// block again; counter keeps the retrieval order.
				menu.add(MENU_REPORT, data.m_nID, counter, data.m_sValue.toString());
				counter++;
			}
			break;
		}//case ..
		}//switch(...
	}

	public boolean onContextItemSelected(MenuItem item) {
	  DataValue dv = new DataValue();
	  dv.retrieveBy_m_nID(item.getItemId());
	  // The DataValue must exist and the item must belong to this menu group before its value is
	  // appended.
	  if (dv.isValidId() && item.getGroupId() == MENU_REPORT) {
	    String newText = et_1.getText().toString() + dv.m_sValue;
	    // Setting the text fires afterTextChanged, so appending a block can make the save button
	    // visible.
	    et_1.setText(newText);
	  }

	  // Returning false leaves the selection unconsumed for any further handling.
	  return false;
	}

}
