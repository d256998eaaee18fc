/*
 * Shows scanned RFID tags using the same row layout as the facility scan list, filling in each
 * tag's ident and name. Items are read directly from the vector passed to the constructor, by
 * position.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.RFIDTag;

import java.util.Vector;

public class ScanListAdapter2 extends ArrayAdapter {

	private Context context = null;
	private Vector<RFIDTag> scanned = null;

	public ScanListAdapter2(Context context, int resource, int textViewResourceId,
				Vector<RFIDTag> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		// The caller's vector is stored by reference, so tags added to it appear after the next
		// rebind.
		this.scanned = objects;
	}

	@Override
	public int getCount() {
		return scanned.size();
	}

	@Override
	public Object getItem(int position) {
		return scanned.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		RFIDTag base = scanned.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_scanlist, null);
		}

		// Ident
		TextView tv_1 = (TextView) convertView.findViewById(R.id.tv_row_scanlist_1);
		// Only the first and third text fields of the layout are filled.
		tv_1.setText(base.m_sIdent);

		// Name
		TextView tv_3 = (TextView) convertView.findViewById(R.id.tv_row_scanlist_3);
		tv_3.setText(base.m_sName);
		return convertView;
	}

}
