/*
 * Binds each currently running resource time to a row that shows a type icon, the type label, a
 * description and the start time. The icon and description depend on the parent class of the time:
 * report, technical equipment, person or data value. For reports, people and equipment, the linked
 * record is loaded to build the description text. All reads go to a private ArrayList copy of the
 * vector passed in.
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
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;

import java.util.ArrayList;
import java.util.Vector;

public class RunningTimesAdapter extends ArrayAdapter {

	private Context context = null;
	private ArrayList<ResourceTime> resTimes = null;

	public RunningTimesAdapter(Context context, int resource,
			Vector<ResourceTime> objects) {
		super(context, resource, objects);
		this.context = context;
		// The vector is copied, so later changes to the caller's vector do not change what
		// getCount and getItem return.
		this.resTimes = new ArrayList<ResourceTime>(objects);
	}

	@Override
	public int getCount() {
		return resTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return resTimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ResourceTime res = resTimes.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_runningtimes, null);
		}

		// Type Icon
		ImageView iv_type = (ImageView) convertView.findViewById(R.id.iv_row_runningtimes);

		// The icon is chosen by the parent class; HMP shows vehicle images for equipment instead
		// of device images.
		if (res.m_sParentClass.equals(new FacilityReport().getClassName())) {
			iv_type.setImageResource(R.drawable.object64x64);
		} else if (res.m_sParentClass.equals(new TechnicalEquipment()
				.getClassName())) {
			if (Customizer.isCustomized_HMP()) {
				iv_type.setImageResource(R.drawable.fahrzeuge64x64);
			} else {
				iv_type.setImageResource(R.drawable.geraete64x64);
			}
		} else if (res.m_sParentClass.equals(new Person().getClassName())) {
			iv_type.setImageResource(R.drawable.user64x64);
		} else if (res.m_sParentClass.equals(new DataValue()
				.getClassName())) {
			iv_type.setImageResource(R.drawable.information64x64);
		}

		// Type
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_row_runningtimes_type);
		// Under HMP, "Gerätezeit" is relabeled "Fahrzeugzeit", as in the resource time list.
		if (Customizer.isCustomized_HMP()) {
			if (res.m_sType.equals("Ger\u00e4tezeit")) {
				tv_type.setText("Fahrzeugzeit");
			} else {
				tv_type.setText(res.m_sType);
			}
		} else {
			tv_type.setText(res.m_sType);
		}

		// Description
		TextView tv_description = (TextView) convertView.findViewById(R.id.tv_row_runningtimes_description);
		// The activity is the default description; the branches below overwrite it for reports,
		// persons and equipment, so only data values keep it.
		tv_description.setText(res.m_sActivity);

		// Start
		TextView tv_start = (TextView) convertView.findViewById(R.id.tv_row_runningtimes_start);
		tv_start.setText(res.m_sBegin);

		// Fill ListView depending what is running
		if (res.m_sParentClass.equals(new FacilityReport().getClassName())) {
			FacilityReport rep = new FacilityReport();
			rep.retrieveBy_m_sGUID(res.m_sReportGUID);
			String text = "";
			if (rep.m_sIdent != null && rep.m_sIdent.trim().length() > 0) {
				text = text + rep.m_sIdent;
			} else {
				text = text + "ADHOC";
			}
			// The result is the ident, or "ADHOC" when the ident is blank, followed by " - " and
			// the parent field when that is set.
			if (rep.m_sUbergeordnet != null && rep.m_sUbergeordnet.trim().length() > 0) {
				if (text.length() > 0) {
					text = text + " - " + rep.m_sUbergeordnet;
				} else {
					text = text + rep.m_sUbergeordnet;
				}
			}
			tv_description.setVisibility(TextView.VISIBLE);
			tv_description.setText(text);
		} else if (res.m_sParentClass.equals(new Person().getClassName())) {
			Person pers = new Person();
			pers.retrieveBy_m_nID(res.m_nParentID);
			tv_description.setVisibility(TextView.VISIBLE);
			tv_description.setText(pers.getFullName());
		} else if (res.m_sParentClass.equals(new TechnicalEquipment()
				.getClassName())) {
			TechnicalEquipment tech = new TechnicalEquipment();
			tech.retrieveBy_m_nID(res.m_nParentID);
			tv_description.setVisibility(TextView.VISIBLE);
			tv_description.setText(tech.m_sName);
			// if activity not equals technical equipment name, show activity
			// name in brackets
			if (!res.m_sActivity.equals(tech.m_sName)) {
				// For equipment "Pump" running the activity "Cleaning", this shows "Pump (Aktiv:
				// Cleaning)"; when the two are equal, only the name is shown.
				tv_description.setText(tech.m_sName + " (Aktiv: " + res.m_sActivity
						+ ")");
			}
		}
		return convertView;
	}
}
