/*
 * Lets the user pick one string from a list and returns it to the caller as the "value" extra with
 * RESULT_OK. The strings come from the "values" extra array. When "logFiles" is passed instead,
 * they are the names of the log files sorted case-insensitively, and "values" wins if both extras
 * are present.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.ValuesAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ValuesList extends Activity implements AdapterView.OnItemClickListener{
	private ArrayList<String> values;
	/**
	 * Set when the caller asks for log files; fillListView then rebuilds values from the files.
	 */
	private boolean showLogs = false;
	
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState){
		Customizer.setDialogLayout(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.valueslist);

		if(getIntent() != null){
			if(getIntent().hasExtra("values")){
				values = new ArrayList<String>();
				for(String tmp : getIntent().getExtras().getStringArray("values")){
					values.add(tmp);
				}
			} else if(getIntent().hasExtra("logFiles")){
				this.showLogs = true;
			}
		}
		
		lv = (ListView) findViewById(R.id.lv_valueslist);

		fillListView();
	}

	private void fillListView(){
		if(showLogs){
			values = new ArrayList<String>();
			
			File[] logFiles = Log.getLogFiles();
			for(File log : logFiles){
				values.add(log.getName());
			}
			
			// Sorting ignores case, so "b.log" sorts before "C.log".
			Collections.sort(values, new Comparator<String>() {
				@Override
				public int compare(String first, String second) {
					return first.compareToIgnoreCase(second);
				}
			});
		}
		
		if(lv.getAdapter() != null){
			lv.setAdapter(null);
		}

		ValuesAdapter adapter = new ValuesAdapter(this, R.layout.row_valueslist, R.id.tv_row_valueslist, values);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	private void closeList(String value){
		Intent i = new Intent();
		i.putExtra("value",value);
		// The result is set before finish so the caller receives it.
		setResult(RESULT_OK,i);
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// pos indexes values directly, because the adapter was built from that same list.
		String tmp  = values.get(pos);
		closeList(tmp);
	}
}
