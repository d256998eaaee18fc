/*
 * Displays FacilityReport entries as rows of row_objectfacilityreportlist showing target date,
 * parent and comment text, plus a second container with a pause icon that is shown only when the
 * work state is "pause". formatText shortens each text according to device type, screen
 * orientation and whether ll_1 is visible, so lines fit without scrolling. getView stores the
 * row's two containers in the fields ll_1 and ll_2 before formatting, and formatText reads ll_1
 * from those fields, so formatText must only run after getView has assigned them for the current
 * row.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;

public class ObjectFacilityReportAdapter extends ArrayAdapter
{
	private Context context;
	private ArrayList<FacilityReport> reps;
	/**
	 * Holds the container of the row bound most recently; it is state shared between getView and
	 * formatText, not kept per row.
	 */
	private LinearLayout ll_1;
	private LinearLayout ll_2;

	public ObjectFacilityReportAdapter(Context context, int resource, int textViewResourceId, ArrayList<FacilityReport> reps)
	{
		super(context, resource, textViewResourceId, reps);

		this.context = context;
		this.reps = reps;
	}
	
	public int getCount()
	{
		return reps.size();
	}

	public Object getItem(int position)
	{
		return reps.get( position );
	}

	public long getItemId(int position)
	{

		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		final FacilityReport rep = reps.get(position);
		
		if( view == null )
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_objectfacilityreportlist, null );
		}
		
		ll_1 = (LinearLayout)view.findViewById( R.id.ll_row_objectfacilityreportlist_1 );
		ll_2 = (LinearLayout)view.findViewById(R.id.ll_row_objectfacilityreportlist_2 );
		
		ImageView iv_row_objectfacilityreportlist = (ImageView)view.findViewById( R.id.iv_row_objectfacilityreportlist_2 );
		// The comparison is exact and case-sensitive; any other state, such as "Pause", hides the
		// second container.
		if(rep.m_sWorkState.equals("pause"))
		{
			iv_row_objectfacilityreportlist.setImageResource( R.drawable.pause64x64);
			// Both branches set the visibility, so recycled rows are reset.
			ll_2.setVisibility(View.VISIBLE);
        }
		else
		{
			ll_2.setVisibility(View.GONE);
		}
		
		// All three texts pass through formatText, which is why ll_1 and ll_2 are assigned above
		// first.
		TextView tv_row_objectfacilityreportlist_m_sTargetDate = (TextView)view.findViewById(R.id.tv_objectfacilityreportlist_m_sTargetDate );
		tv_row_objectfacilityreportlist_m_sTargetDate.setText( formatText(rep.m_sTargetDate,view));
		
		TextView tv_row_objectfacilityreportlist_m_sUbergeordnet = (TextView)view.findViewById(R.id.tv_objectfacilityreportlist_m_sUbergeordnet);
		tv_row_objectfacilityreportlist_m_sUbergeordnet.setText( formatText(rep.m_sUbergeordnet,view));
		
		TextView tv_row_objectfacilityreportlist_m_sComment = (TextView)view.findViewById(R.id.tv_objectfacilityreportlist_m_sComment );
		tv_row_objectfacilityreportlist_m_sComment.setText(formatText(rep.m_sComment, view));
		
		// Tablets also get larger text, 20 dip for date and parent and 15 dip for the comment, and
		// a row container of full width and 80 pixels height.
		if(GlobalSettings.instance.m_sDeviceType.equals("tablet") )
		{
			// Textfelder für Tablet entpsrechend formatieren (Schriftgroesse)
			tv_row_objectfacilityreportlist_m_sTargetDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tv_row_objectfacilityreportlist_m_sUbergeordnet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        	tv_row_objectfacilityreportlist_m_sComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        	
        	// Textzeilen verbreitern (fuer Tablet)
        	ll_1.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		}
		
		return view;
	}
	
	/**
	 * Returns the text unchanged when it fits; otherwise it keeps the first N characters and
	 * appends " ...", where N depends on device type, orientation and ll_1 visibility. For
	 * example, on a "handy" in portrait with ll_1 visible, a 20-character text becomes its first
	 * 15 characters plus " ...", 19 characters in all. Device types other than "tablet" and
	 * "handy", and orientations other than portrait and landscape, leave the text as it is. A null
	 * text throws on length().
	 */
	private String formatText(String text,View view)
	{
		// Textzeilen kuerzen (ohne Scrollen bei Tablet)
		if(GlobalSettings.instance.m_sDeviceType.equals("tablet") )
		{
			if(view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if(ll_1.getVisibility()==View.VISIBLE)
				{
			        if(text.length()>45)
			        {
			        	text = text.substring(0,45) + " ...";
			        }
				}
				else
				{
					if(text.length()>100)
			        {
			        	text = text.substring(0,100) + " ...";
			        }
				}
			}
			else if(view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if(text.length()>150)
		        {
		        	text = text.substring(0,150) + " ...";
		        }
			}
		}
		else if(GlobalSettings.instance.m_sDeviceType.equals("handy") )
		{
			// Textzeilen kuerzen (ohne Scrollen bei Handy)
			if(view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if(ll_1.getVisibility()==View.VISIBLE)
				{
			        if(text.length()>15)
			        {
			        	text = text.substring(0,15) + " ...";
			        }
				}
				else
				{
					if(text.length()>30)
			        {
			        	text = text.substring(0,30) + " ...";
			        }
				}
			}
			else if(view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if(text.length()>60)
		        {
		        	text = text.substring(0,60) + " ...";
		        }
			}
		}

		return text;
	}

}
