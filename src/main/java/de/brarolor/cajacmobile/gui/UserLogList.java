/*
 * Shows the user log as a list. getUserLog parses each buffered line from Log into a LogEntry, and
 * fillListView copies those entries into the list behind a UserLogAdapter. Long presses are
 * registered but do nothing.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.UserLogAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataComp.LogEntry;
import de.brarolor.cajacmobile.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class UserLogList extends Activity implements AdapterView.OnItemLongClickListener {
	private Vector<LogEntry> logs;
	private ArrayList<LogEntry> logList;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		Customizer.setLayout(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.userloglist);

		logs = new Vector<LogEntry>();
        getUserLog();
        fillListView();
	}

	/**
	 * Lines with fewer than four parts are skipped. A fourth part "OK" becomes "false", "FEHLER"
	 * becomes "true", and other values pass through; for example "a | b | c | OK" gives
	 * LogEntry("a b", "c", "false").
	 */
	private void getUserLog(){
		Vector<String> logBuffer = Log.instance.getUserlogBuffer();
		LogEntry le = null;
		if(logBuffer.size()>0){
			for(int i=0; i<logBuffer.size(); i++){
				// split takes a regular expression, so the pipe must be escaped.
				String[] parts = logBuffer.elementAt(i).split("\\|");
				if(parts != null && parts.length >= 4){
					if(parts[3].trim().equals("OK")){
						parts[3] = "false";
					}else if(parts[3].trim().equals("FEHLER")){
						parts[3] = "true";
					}
					le = new LogEntry(parts[0].trim() + " " + parts[1].trim(), parts[2].trim(), parts[3].trim());
					logs.add(le);
				}
			}
		}
	}
	
	// fills the list view
    private void fillListView(){
    	ListView lv = (ListView) findViewById(R.id.lv_userloglist);
    	
    	logList = new ArrayList<LogEntry>();

    	for(int i=0; i<logs.size(); i++){
    		LogEntry log = logs.elementAt(i);
    		logList.add(log);
    	}
        
        UserLogAdapter adapter = new UserLogAdapter(this, R.layout.row_userloglist, R.id.tv_row_userloglist_1, logList);
        lv.setAdapter(adapter);
        lv.setOnItemLongClickListener(this);
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
