/*
 * Feeds a list view with log entries, one row per entry, showing a status icon chosen from the
 * entry's error text plus the entry's date and comment. Count, item lookup and row building all
 * read the same list that was also handed to the base class.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.DataComp.LogEntry;

import java.util.ArrayList;

public class UserLogAdapter extends ArrayAdapter {

	private Context context;
	private ArrayList<LogEntry> logs;

	public UserLogAdapter(Context context, int resource, int textViewResourceId,
			ArrayList<LogEntry> logs) {
		super(context, resource, textViewResourceId, logs);

		this.context = context;
		this.logs = logs;
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id identifies an entry only while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogEntry log = logs.get(position);
		View v = convertView;
		
		// A recycled row already has the layout inflated, so only a fresh row is inflated; the
		// icon and both texts are set below on either path, so no values from an earlier row
		// remain.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.row_userloglist, null);
		}
		ImageView userlogIv = (ImageView)v.findViewById(R.id.iv_row_userloglist);
		// Only the exact text "false" counts as no error; any other value, including "FALSE",
		// shows the error icon, and a null error text throws here.
		if (log.getm_sError().equals("false")) {
			// Kein Fehler
			userlogIv.setImageResource(R.drawable.check48x48);
		} else {
			// Fehler
			userlogIv.setImageResource(R.drawable.delete48x48);
		}

		TextView dateTv = (TextView) v.findViewById(R.id.tv_row_userloglist_1);
		dateTv.setText(log.getm_sDate());

		TextView commentTv = (TextView) v.findViewById(R.id.tv_row_userloglist_2);
		commentTv.setText(log.getm_sComment());

		return v;
	}
}
