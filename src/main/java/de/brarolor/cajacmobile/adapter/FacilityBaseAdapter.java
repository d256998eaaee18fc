/*
 * Binds a list of one-entry maps to rows of the row_facilitybasebrowser layout, where each map
 * pairs a FacilityBase with a flag for whether it has children. getCount, getItem and getItemId
 * read the same Vector that is passed to the superclass, and each position serves as its item id.
 * getView reuses convertView when one is supplied. It picks an icon from the base's class and its
 * RFID tag state, shows or hides the children indicator, and fills the name, ident and location
 * text.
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
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.RFIDTag;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class FacilityBaseAdapter extends ArrayAdapter
{
	private Context context;
	/**
	 * Same Vector handed to the superclass; each element is read as a single FacilityBase key
	 * whose Boolean value says whether that base has children.
	 */
	private Vector<HashMap<FacilityBase,Boolean>> maps;
	
	public FacilityBaseAdapter(Context context, int resource, int textViewResourceId, Vector<HashMap<FacilityBase, Boolean>> maps)
	{
		super(context, resource, textViewResourceId,maps);
		this.context = context;
		this.maps = maps;
	}

	@Override
	public int getCount() 
	{
		return maps.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		// get the map and the data
		HashMap<FacilityBase,Boolean> map = maps.get(position);
		FacilityBase base = null;
		boolean hasChildren = false;
		Set<FacilityBase> keys = map.keySet();
		// The loop keeps the last key it iterates over, so with a one-entry map, base and
		// hasChildren both come from that single entry.
		for (FacilityBase key : keys) 
		{
			base = key;
			hasChildren = map.get(key);
		}
		
		
		// Inflates a new row only when no recycled one is given; a recycled row keeps the icon,
		// visibility and text of its previous item until they are overwritten below.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_facilitybasebrowser,
					null);
		}
		
		boolean tagValid = false;
		boolean nameValid = false;
		
		// nameValid can only become true once the tag has a valid id, so a valid tag with an empty
		// name selects the warning icon below.
		RFIDTag tag = base.getRFIDTag();
		if(tag.isValidId())
		{
			tagValid = true;
			
			if(tag.m_sName.length() > 0)
			{
				nameValid = true;
			}
		}
		
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_facilitybasebrowser_icon);
		
		// Class names are compared exactly and case-sensitively; for any other class no background
		// is set here, so a recycled row keeps its earlier icon.
		if(base.m_sClass.equals("FacilityObject"))
		{
			if(tagValid)
			{
				if(nameValid)
					ivIcon.setBackgroundResource(R.drawable.facilityobject_rfid128x128);
				else
					ivIcon.setBackgroundResource(R.drawable.facilityobject_warning128x128);
			}
			else
			{
				ivIcon.setBackgroundResource(R.drawable.facilityobject128x128);
			}
		}
		else if(base.m_sClass.equals("FacilityItem"))
		{
			if(tagValid)
			{
				if(nameValid)
					ivIcon.setBackgroundResource(R.drawable.object_rfid128x128);
				else
					ivIcon.setBackgroundResource(R.drawable.object_warning128x128);
			}
			else
			{
				ivIcon.setBackgroundResource(R.drawable.object128x128);
			}
		}
		else if(base.m_sClass.equals("CONTROLELEMENT"))
		{
			ivIcon.setBackgroundResource(R.drawable.nav_left_blue128x128);
		}
		
		// INVISIBLE rather than GONE: an empty name hides the icon but keeps its space, so the
		// row's text stays aligned with the other rows.
		if (base.m_sName.length() > 0)
			ivIcon.setVisibility(ImageView.VISIBLE);
		else
			ivIcon.setVisibility(ImageView.INVISIBLE);
		
		// show/hide indicator
		ImageView ivChildren = (ImageView) convertView.findViewById(R.id.iv_facilitybasebrowser_indicator);
		// Control elements never show the indicator, even when their map flags them as having
		// children.
		if (hasChildren && !base.m_sClass.equals("CONTROLELEMENT"))
			ivChildren.setVisibility(ImageView.VISIBLE);
		else
			ivChildren.setVisibility(ImageView.INVISIBLE);
		
		
		
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_facilitybasebrowser_m_sName);
		tvName.setText(base.m_sName);
		TextView tvIdent = (TextView) convertView.findViewById(R.id.tv_facilitybasebrowser_m_sParentIdent);
		tvIdent.setText(base.m_sIdent);
		
		TextView tvLocation = (TextView) convertView.findViewById(R.id.tv_facilitybasebrowser_m_sFacilityLocation);
		tvLocation.setText(base.m_sFacilityLocation);
		// GONE removes the location line entirely when it is empty, so the row shrinks instead of
		// leaving a blank line.
		if (base.m_sFacilityLocation.length() > 0)
			tvLocation.setVisibility(TextView.VISIBLE);
		else
			tvLocation.setVisibility(TextView.GONE);

		
		return convertView;
	}
}
