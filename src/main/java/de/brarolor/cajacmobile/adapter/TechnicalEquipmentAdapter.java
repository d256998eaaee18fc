/*
 * Lists technical equipment with an icon, name, ident and comment. A clock marker is shown for
 * items that currently have a running time. The running list is read in parallel with the
 * equipment list by position: a non-null entry holds the activity of the running time for that
 * item. The icon depends on whether the item has an RFID tag and on the HMP customization, which
 * swaps device images for vehicle images.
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
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;

import java.util.ArrayList;

public class TechnicalEquipmentAdapter extends ArrayAdapter {

	private ArrayList<TechnicalEquipment> equipment = new ArrayList<TechnicalEquipment>();
	/**
	 * Must hold at least as many entries as equipment. A null entry means nothing is running for
	 * the item at that position.
	 */
	private ArrayList<String> running;
	private Context context;

	public TechnicalEquipmentAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<TechnicalEquipment> objects,
			ArrayList<String> running) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		// The constructor replaces the empty list from the field initializer with the caller's
		// list.
		this.equipment = objects;
		this.running = running;
	}

	@Override
	public int getCount() {
		return equipment.size();
	}

	@Override
	public Object getItem(int position) {
		return equipment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		TechnicalEquipment equip = equipment.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_technicalequipmentlist,
					null);
		}

		// Equipment
		ImageView empTV = (ImageView) convertView.findViewById(R.id.iv_row_technicalequipment);

		// if RFID-Tag is nonexistent
		if (equip.m_sRFID == null || equip.m_sRFID.equals("")) {
			// Four icons are possible: vehicle or device, each with or without an RFID marker. An
			// empty or null m_sRFID counts as having no tag.
			if (Customizer.isCustomized_HMP()) { // HMP - Vehicles
				empTV.setImageResource(R.drawable.fahrzeuge128x128);
			} else {
				empTV.setImageResource(R.drawable.geraete128x128);
			}
		} else {
			if (Customizer.isCustomized_HMP()) { // HMP - Vehicles
				empTV.setImageResource(R.drawable.fahrzeugerfid128x128);
			} else {
				empTV.setImageResource(R.drawable.geraeterfid128x128);
			}
		}

		// Name
		TextView identTv = (TextView) convertView.findViewById(R.id.tv_row_technicalequipment_1);
		// The first text field shows the name and the second shows the ident.
		identTv.setText(equip.m_sName);

		// Ident
		TextView nameTv = (TextView) convertView.findViewById(R.id.tv_row_technicalequipment_2);
		nameTv.setText(equip.m_sIdent);

		// Comment
		TextView commentTv = (TextView) convertView.findViewById(R.id.tv_row_technicalequipment_3);
		commentTv.setText(equip.m_sComment);

		// Running
		ImageView timeIV = (ImageView) convertView.findViewById(R.id.iv_row_technicalequipment_running);
		// For equipment "Pump" with running entry "Cleaning", the clock is shown and the name
		// becomes "Pump (Aktiv: Cleaning)". A running entry equal to the name shows only the
		// clock.
		if (running.get(position) != null) {
			timeIV.setImageResource(R.drawable.clock_run32x32);
			timeIV.setVisibility(ImageView.VISIBLE);
			if (!running.get(position).equals(equip.m_sName)) {
				identTv.setText(identTv.getText() + " (Aktiv: " + running.get(position) +")");
			}
		} else {
			timeIV.setVisibility(ImageView.INVISIBLE);
		}
		return convertView;
	}
}
