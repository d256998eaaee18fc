/*
 * Renders one list row for each recorded resource time. Each row shows its type, begin, end and a
 * rounded duration. The row also shows a description and icon that depend on which kind of object
 * the time belongs to. For that, the parent class name of the time is compared with the class
 * names of FacilityReport, Person, TechnicalEquipment and DataValue. For a matching report, person
 * or equipment entry, the linked record is loaded by GUID or ID to build the description text.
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
import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;

import java.util.ArrayList;
import java.util.Date;

public class ResourceTimeAdapter extends ArrayAdapter {

	private Context context = null;
	/**
	 * Holds the same list reference that is passed to the superclass, so count and items follow
	 * changes made to that list.
	 */
	private ArrayList<ResourceTime> resTimes = null;

	public ResourceTimeAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<ResourceTime> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.resTimes = objects;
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
			convertView = inflater.inflate(R.layout.row_resourcetimelist, null);
		}

		// Beschreibung
		TextView typeDes = (TextView) convertView.findViewById(R.id.tv_row_resourcetimelist_description);
		// Description and image start hidden on every bind, so a recycled row does not keep an
		// earlier row's values. The parent-class branches below show them again where they apply.
		typeDes.setVisibility(TextView.GONE);

		// Bild
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_createchecklist_header);
		iv.setVisibility(ImageView.GONE);

		// Type
		TextView typeTv = (TextView) convertView.findViewById(R.id.tv_row_resourcetimelist_1);
		// Under the HMP customization, the type "Gerätezeit" is shown as "Fahrzeugzeit"; every
		// other type is shown unchanged.
		if (Customizer.isCustomized_HMP()) {
			if (res.m_sType.equals("Ger\u00e4tezeit")) {
				typeTv.setText("Fahrzeugzeit");
			} else {
				typeTv.setText(res.m_sType);
			}
		} else {
			typeTv.setText(res.m_sType);
		}

		// Von
		TextView fromTv = (TextView) convertView.findViewById(R.id.tv_row_resourcetimelist_2);
		fromTv.setText(res.m_sBegin);

		// Bis
		TextView untilTv = (TextView) convertView.findViewById(R.id.tv_row_resourcetimelist_3);
		untilTv.setText(res.m_sEnd);

		// Dauer
		TextView durationTv = (TextView) convertView.findViewById(R.id.tv_row_resourcetimrlist_4);
		// The field is cleared first, so rows without a computable duration show nothing instead
		// of a recycled value.
		durationTv.setText("");
		// m_sBegin and m_sEnd must not be null. An empty string on either side skips the duration,
		// and so does a value that StringToDate turns into null.
		if (res.m_sBegin.length() > 0 && res.m_sEnd.length() > 0 ) {
			Date Start = CajBase.StringToDate(res.m_sBegin);
			Date Stop = CajBase.StringToDate(res.m_sEnd);
			if (Start  != null && Stop != null) {
				// Math.abs makes the result independent of which timestamp is later.
				long diff = Math.abs(Stop.getTime() - Start.getTime());
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHouers = diff / (60 * 60 * 1000);
				// More than 30 leftover seconds round the minutes up. For example, 7185 s gives 1
				// h 59 min 45 s. That rounds to 60 min, which carries into hours and yields "2
				// Std. ".
				if (diffSeconds > 30) {
					diffMinutes++;
					if (diffMinutes == 60) {
						diffMinutes = 0;
						diffHouers++;
					}
				}
				String Out = "";
				if (diffHouers > 0) {
					Out = Out + diffHouers + " Std. ";
				}
				if (diffMinutes > 0) {
					Out = Out + diffMinutes + " Min. ";
				}
				// Durations that round to zero hours and zero minutes, i.e. up to 30 s, are shown
				// as "< 1 Min.".
				if (diffHouers == 0 && diffMinutes == 0) {
					Out = Out + "< 1 Min.";
				}
				durationTv.setText(Out);
			}
		}

		// A fresh instance of each kernel class supplies the class name that m_sParentClass is
		// compared against.
		if (res.m_sParentClass.equals(new FacilityReport().getClassName())) {
			FacilityReport rep = new FacilityReport();
			rep.retrieveBy_m_sGUID(res.m_sReportGUID);
			String text = "";
			// The report text is its ident, or "ADHOC" when the ident is blank. A non-blank parent
			// field is then appended after " - ", giving for example "ADHOC - Hall 3".
			if (rep.m_sIdent != null && rep.m_sIdent.trim().length() > 0) {
				text = text + rep.m_sIdent;
			} else {
				text = text + "ADHOC";
			}
			if (rep.m_sUbergeordnet != null && rep.m_sUbergeordnet.trim().length() > 0) {
				if (text.length() > 0) {
					text = text + " - " + rep.m_sUbergeordnet;
				} else {
					text = text + rep.m_sUbergeordnet;
				}
			}
			typeDes.setVisibility(TextView.VISIBLE);
			typeDes.setText(text);
			iv.setVisibility(ImageView.VISIBLE);
			iv.setImageResource(R.drawable.object64x64);
		} else if (res.m_sParentClass.equals(new Person().getClassName())) {
			Person pers = new Person();
			pers.retrieveBy_m_nID(res.m_nParentID);
			typeDes.setVisibility(TextView.VISIBLE);
			typeDes.setText(pers.getFullName());
			iv.setVisibility(ImageView.VISIBLE);
			// Only the types "Pause", "Arbeitstag" and "Objekteinsatz" set an image here.
			if (res.m_sType.equals("Pause")) {
				iv.setImageResource(R.drawable.clock_pause64x64);
			} else if (res.m_sType.equals("Arbeitstag")) {
				iv.setImageResource(R.drawable.clock_run64x64);
			} else if (res.m_sType.equals("Objekteinsatz")) {
				iv.setImageResource(R.drawable.clock_run64x64);
			}
		} else if (res.m_sParentClass.equals(new TechnicalEquipment().getClassName())) {
			TechnicalEquipment tech = new TechnicalEquipment();
			tech.retrieveBy_m_nID(res.m_nParentID);
			typeDes.setVisibility(TextView.VISIBLE);
			typeDes.setText(tech.m_sName);
			iv.setVisibility(ImageView.VISIBLE);
			if (Customizer.isCustomized_HMP()) {
				iv.setImageResource(R.drawable.fahrzeuge64x64);
			} else {
				iv.setImageResource(R.drawable.geraete64x64);
			}
		} else if (res.m_sParentClass.equals(new DataValue().getClassName())) {
			// Data-value times use the activity as description and show an information icon.
			typeTv.setText(res.m_sType);
			typeTv.setVisibility(TextView.VISIBLE);
			typeDes.setText(res.m_sActivity);
			typeDes.setVisibility(TextView.VISIBLE);
			iv.setVisibility(ImageView.VISIBLE);
			iv.setImageResource(R.drawable.information64x64);
		}
		// Any branch that produced only whitespace hides the description again.
		if (typeDes.getText().toString().trim().length() == 0) {
			typeDes.setVisibility(TextView.GONE);
		}
		return convertView;
	}
}
