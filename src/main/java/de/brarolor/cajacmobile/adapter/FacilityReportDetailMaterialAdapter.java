/*
 * Shows each part of a report in three text views of the given row layout: its name, its ident,
 * and its quantity joined to its unit by one space.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.PartToFacilityReport;

import java.util.List;

public class FacilityReportDetailMaterialAdapter extends ArrayAdapter<PartToFacilityReport>
{
	private int resource;

	public FacilityReportDetailMaterialAdapter(Context context, int resource, List<PartToFacilityReport> materialList)
	{
		super(context, resource, materialList);

		// The layout id is kept because getView inflates new rows itself instead of using
		// ArrayAdapter's own row handling.
		this.resource = resource;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		final PartToFacilityReport ptf = getItem(position);

		// Only new rows are inflated; recycled rows are refilled on every call, so no old text
		// stays visible.
		if( view == null )
			view = LayoutInflater.from(getContext()).inflate( resource, null );

		((TextView)view.findViewById( R.id.tv_row_lager_1 )).setText(ptf.m_sPartName);
		((TextView)view.findViewById( R.id.tv_row_lager_2 )).setText(ptf.m_sPartIdent);
		((TextView)view.findViewById( R.id.tv_row_lager_3 )).setText(ptf.m_rQuant + " " + ptf.m_sPartME);

		return view;
	}
}
