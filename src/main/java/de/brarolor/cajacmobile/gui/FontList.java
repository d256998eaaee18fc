/*
 * Dialog-style picker with a fixed list of three font names. The optional "activeFont" extra is
 * passed to the adapter along with the list. Tapping a row returns its name in the "fontName"
 * extra with RESULT_OK and closes the activity.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.FontListAdapter;
import de.brarolor.cajacmobile.customize.Customizer;

import java.util.Vector;

public class FontList extends Activity implements AdapterView.OnItemClickListener
{
	private FontListAdapter adapter;
	/**
	 * Stays null when the launching intent has no "activeFont" extra.
	 */
	public String activeFont;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fontlist);
		
		if(this.getIntent().hasExtra("activeFont"))
		{
			activeFont = this.getIntent().getExtras().getString("activeFont");
		}
		
		fillListView();
	}
	
	/**
	 * Fills the listview with the font-list.
	 */
	private void fillListView()
	{
		ListView lv = (ListView) findViewById(R.id.lv_fontlist);
		
		// Empties any earlier adapter before a new one replaces it on the list view.
		if (adapter != null)
		{
			adapter.clear();
		}
		
		Vector<String> fonts = new Vector<String>();
		fonts.add("Arial");
		fonts.add("Palatino Linotype");
		fonts.add("Verdana");
		
		adapter = new FontListAdapter(this, R.layout.row_fontlist, R.id.tv_row_fontlist_1, fonts,activeFont);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(this);
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The name comes from the adapter, so the tapped row's position maps directly onto the
		// font list.
		String name = adapter.getItem(position).toString();
		
		Intent i = new Intent();
		i.putExtra("fontName", name);
		setResult(RESULT_OK,i);
		finish();
	}
}
