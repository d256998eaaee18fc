/*
 * Binds a list of ResourceTime entries to rows of row_resourcetimelist, one row per entry showing
 * its type, begin and end strings. The adapter keeps the list passed to its constructor and
 * answers count, item and id from it, so changes to that list appear once the list view rebinds.
 * getView reuses a passed-in row or inflates a new one, then fills the three text fields. On
 * devices whose global type is "tablet" it also enlarges the text and the row height.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;

public class FacilityReportDetailTimesAdapter extends ArrayAdapter
{
	private Context context;
	private ArrayList<ResourceTime> resTimes;
	
	public FacilityReportDetailTimesAdapter(Context context, int resource, ArrayList<ResourceTime> resTimes)
	{
		super(context, resource, resTimes);

		this.context = context;
		this.resTimes = resTimes;
	}
	
	public int getCount()
	{
		return resTimes.size();
	}

	public Object getItem(int position)
	{
		return resTimes.get( position );
	}

	/**
	 * The id is just the position, so ids do not stay with an entry when entries are inserted or
	 * removed before it.
	 */
	public long getItemId(int position)
	{

		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		final ResourceTime res = resTimes.get( position );
		if( view == null )
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_resourcetimelist, null );
		}

		TextView tv_row_resourcetimelist_1 = (TextView)view.findViewById( R.id.tv_row_resourcetimelist_1 );
        tv_row_resourcetimelist_1.setText( res.m_sType );
        TextView tv_row_resourcetimelist_2 = (TextView)view.findViewById( R.id.tv_row_resourcetimelist_2 );
        tv_row_resourcetimelist_2.setText( res.m_sBegin );
        TextView tv_row_resourcetimelist_3 = (TextView)view.findViewById( R.id.tv_row_resourcetimelist_3 );
        tv_row_resourcetimelist_3.setText( res.m_sEnd );
        
        // Only the exact string "tablet" triggers this; any other device type keeps the sizes
        // defined in the layout.
        if(GlobalSettings.instance.m_sDeviceType.equals("tablet") )
		{
        	// Textfelder entpsrechend für Tablet formatieren (Schriftgrösse)
        	tv_row_resourcetimelist_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        	tv_row_resourcetimelist_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        	tv_row_resourcetimelist_3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        	
        	// The row container gets full width and a fixed height of 60; LayoutParams takes raw
        	// pixels here, unlike the 25 dip text size above.
        	LinearLayout ll_row_resourcetimelist = (LinearLayout)view.findViewById(R.id.ll_row_resourcetimelist);
        	
        	// Textzeilen verbreitern (für Tablet)
        	ll_row_resourcetimelist.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
		}
		
		return view;
	}

}
