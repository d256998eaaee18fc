/*
 * Shows StockToPart entries as rows of row_lager with name, ident, and quantity followed by the
 * unit of measure of the matching Part. For each row bind, getView creates a Part and looks it up
 * by the entry's m_nID before filling the view, so the unit always comes from a fresh lookup.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.StockToPart;

import java.util.ArrayList;

public class LagerAdapter extends ArrayAdapter
{
	private Context context;
	private ArrayList<StockToPart> stpList; 
	
	public LagerAdapter(Context context, int resource, int textViewResourceId, ArrayList<StockToPart> stpList)
	{
		super(context, resource, textViewResourceId, stpList);

		this.context = context;
		this.stpList = stpList;
	}
	
	public int getCount()
	{
		return stpList.size();
	}

	public Object getItem(int position)
	{
		return stpList.get( position );
	}

	public long getItemId(int position)
	{

		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		final StockToPart stp = stpList.get(position);
		// This lookup runs on every bind, including when a recycled row is reused, so scrolling
		// repeats it for each row that comes into view.
		Part p = new Part();
		
		p.retrieveBy_m_nID(stp.m_nID);
		
		if( view == null )
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_lager, null );
		}

		TextView tv_row_lager_1 = (TextView)view.findViewById( R.id.tv_row_lager_1 );
		tv_row_lager_1.setText(stp.m_sName);
		TextView tv_row_lager_2 = (TextView)view.findViewById( R.id.tv_row_lager_2 );
		tv_row_lager_2.setText(stp.m_sIdent);
		TextView tv_row_lager_3 = (TextView)view.findViewById( R.id.tv_row_lager_3 );
		// Quantity and unit are joined with a single space.
		tv_row_lager_3.setText(String.valueOf(stp.m_rQuant) + " " + p.m_sMe);
		
		return view;
	}
}
