package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.HumanView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Adapter over the HumanView Vector passed in. Both ArrayAdapter and this class keep that same
 * Vector, so sortList, setItem and removeItem change the caller's list as well.
 */
public class FacilityReportDetailAddressesAdapter extends ArrayAdapter
{
	private Context context;
	private Vector<HumanView> humanList;

	public FacilityReportDetailAddressesAdapter(Context context, int resource, int textViewResourceId, Vector<HumanView> humanList)
	{
		super(context, resource, textViewResourceId, humanList);

		this.context = context;
		this.humanList = humanList;
	}

	/**
	 * Sorts in place by m_sSortField, ignoring case. A null m_sSortField throws. This method does
	 * not call notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void sortList()
	{
		// nun die Liste sortieren
		Collections.sort(this.humanList, new Comparator<HumanView>()
		{
			@Override
			public int compare(HumanView hv1, HumanView hv2)
			{
				int ret = hv1.m_sSortField.compareToIgnoreCase(hv2.m_sSortField);

				return ret;
			}
		});

		return;
	}

	public int getCount()
	{
		return humanList.size();
	}

	public HumanView getItem(int position)
	{
		return humanList.get(position);
	}

	/**
	 * Replaces the entry, rebinds the given row view with a null parent, then refreshes the list.
	 */
	public void setItem(int position, HumanView elm, View view)
	{
		humanList.set(position, elm);
		getView(position, view, null);
		this.notifyDataSetChanged();

		return;
	}

	public String getItemM_nID(int position)
	{
		return String.valueOf(humanList.get(position).m_nID);
	}

	/**
	 * IDs are plain positions, so they shift after removeItem or sortList.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	public void removeItem(int position)
	{
		humanList.remove(position);
		this.notifyDataSetChanged();

		return;
	}

	/**
	 * liefert ein Vector<Integer> aller aktuell ausgewählten Adressen zurück
	 */
	public Vector<Integer> getCheckedItemIDs()
	{
		// IDs come in current list order, which is sort order after sortList. The result is an
		// empty Vector when nothing is checked.
		Vector<Integer> checkedIDs = new Vector<Integer>();
		for(HumanView hv : humanList)	// jede einzelne Adresse durchlaufen
		{
			if(hv.isChecked() == true)	// ausgewählt?
			{
				checkedIDs.add(hv.m_nID); // ID in Liste der Ausgewählten einfügen
			}
		}

		return checkedIDs;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		HumanView hum = humanList.get(position);
		AddressesViewHolder viewHolder;

		if(view == null)	// existiert schon ein View?
		{
			// neu initialisieren und Datein setzen
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_facilityreportdetail_addresses, null );

			viewHolder = new AddressesViewHolder();
			viewHolder.ll_addresses = (LinearLayout)view.findViewById( R.id.ll_row_facilityreportdetail_addresses );
			viewHolder.tv_value = (TextView)view.findViewById( R.id.tv_row_facilityreportdetail_addresses_1 );
			viewHolder.tv_value2 = (TextView)view.findViewById( R.id.tv_row_facilityreportdetail_addresses_2 );
			viewHolder.iv_checked = (ImageView)view.findViewById( R.id.iv_row_facilityreportdetail_addresses_2 );
			viewHolder.iv = (ImageView)view.findViewById( R.id.iv_row_facilityreportdetail_addresses_1 );

			//für spätere wiederverwendung (schneller): daten im view einfügen
			view.setTag( viewHolder );
		}
		else
		{
			// view wurde schon einmal initialisiert, die viewHolder Versioni nehmen
			viewHolder = (AddressesViewHolder)view.getTag();
		}

		// nun die Daten füllen: Name und ggf. Funktion in Klammern
		if(hum.m_sSortField.length() > 0)
		{
			// Example: name "Meier" with function "Leiter" shows "Meier (Leiter)". A function
			// without a name is not shown.
			String tmp = hum.m_sSortField;
			if(hum.m_sFunction.length() > 0)
			{
				tmp += " ("+hum.m_sFunction+")";
			}
			viewHolder.tv_value.setText( tmp );
		}
		else
		{
			// Cleared explicitly so a recycled row never keeps the previous entry's text.
			viewHolder.tv_value.setText( "" );
		}

		// nun noch E-Mail einsetzen und Icons entsprechend
		if(hum.m_sEmail.length() > 0)
		{
			// eine Mailadresse ist vorhanden dann blendes wir den 2. Text ein (mail)
			viewHolder.tv_value2.setText( hum.m_sEmail );
			viewHolder.tv_value2.setVisibility( View.VISIBLE );
			viewHolder.ll_addresses.setBackgroundResource( android.R.color.transparent );
			viewHolder.iv.setImageResource( R.drawable.mail_send128x128 );
		}
		else
		{
			// Each branch sets visibility, background and icon, so recycled rows carry nothing
			// over. GONE also frees the email line's space.
			viewHolder.tv_value2.setVisibility( View.GONE );
			viewHolder.ll_addresses.setBackgroundResource( R.color.color_missingAddress ); // es fehlt eine Addresse
			viewHolder.iv.setImageResource( R.drawable.mail_delete128x128 );
		}

		// nun schauen ob der eintrag aktiv ist und bild entsprechend darstellen
		if(hum.isChecked() == true)
	    {
			viewHolder.iv_checked.setImageResource( R.drawable.selection_check128x128 );
	    }
		else
		{
			viewHolder.iv_checked.setImageResource( R.drawable.selection128x128 );
		}

		return view;
	}

	// ViewHolder ist für das wiederverwenden der Views da
	static class AddressesViewHolder
	{
		View convertView;
		LinearLayout ll_addresses;
		TextView tv_value;
		TextView tv_value2;
		ImageView iv_checked;
		ImageView iv;
	}
}
