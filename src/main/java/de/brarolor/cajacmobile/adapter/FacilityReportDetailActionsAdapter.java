/*
 * Displays WorkElementView entries from a list shared with the ArrayAdapter superclass, and lets
 * callers sort, replace, remove and convert them. sortList reorders that list in place by a
 * digits-only key built from an entry's parent and own sort fields. getWorkElements turns each row
 * into a newly retrieved WorkElement. getView caches a row's widgets in an ActionsViewHolder
 * stored as the view's tag, then sets the background, scan date, comment, status icon and RFID
 * marker. It also sets text styles, choosing the branch by Customizer checks, and indents entries
 * that are not top level but sit under one.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.WorkElementView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FacilityReportDetailActionsAdapter extends ArrayAdapter
{
	/**
	 * The row's child views, looked up once when a row is inflated and reattached through
	 * setTag/getTag, so a recycled row skips findViewById.
	 */
	static class ActionsViewHolder
	{
		TextView tv_sort;
		TextView tv_value;
		TextView tv_scan;
		TextView tv_comment;
		View convertView;
		ImageView iv;
		ImageView iv2;
		LinearLayout ll_actions;
    }
	
	private Context context; 
	/**
	 * Same list object as the superclass's; sortList, setItem and removeItem all modify it in
	 * place.
	 */
	private ArrayList<WorkElementView> executedActionsList;
	
	public FacilityReportDetailActionsAdapter(Context context, int resource, int textViewResourceId, ArrayList<WorkElementView> executedActionsList)
	{
		super(context, resource, textViewResourceId, executedActionsList);
		
		this.context = context;
		this.executedActionsList = executedActionsList;
	}
	
	public void sortList()
	{
		// Sorts in place without calling notifyDataSetChanged, so the list only redraws in the new
		// order after the caller triggers a refresh.
		Collections.sort(executedActionsList, new Comparator<WorkElementView>()
		{
			public int compare(WorkElementView item1, WorkElementView item2)
			{
				// Save
				String tmp1 = item1.m_sSortField;
				String tmp2 = item2.m_sSortField;
				
				String tmp = "";
				
				// A child's key is its parent's sort field followed by its own, with all
				// non-digits removed; for example, parent "2." and own "3." give "23". A top-level
				// entry's key is its stored field, non-digits included.
				if(!item1.isTopLevel)
				{
					tmp = item1.m_sTopLevelSortField;
					tmp += item1.m_sSortField;
					tmp = tmp.replaceAll("[^0-9]", "");
					item1.m_sSortField = tmp;
				}
				
				if(!item2.isTopLevel)
				{
					tmp = item2.m_sTopLevelSortField;
					tmp += item2.m_sSortField;
					tmp = tmp.replaceAll("[^0-9]", "");
					item2.m_sSortField = tmp;
				}
				
				// Sort
				int ret = item1.m_sSortField.compareToIgnoreCase(item2.m_sSortField);
				
				// Restore
				item1.m_sSortField = tmp1;
				// Both fields are restored before returning, so sorting leaves m_sSortField
				// unchanged for getView to display. The comparison is a plain string comparison,
				// so "10" orders before "9".
				item2.m_sSortField = tmp2;
				
				// Return
				return ret;
			}
		});
	}
	
	// get workElements
	public Vector<WorkElement> getWorkElements()
	{
		// Creates one WorkElement per row in current list order, calling retrieveBy_m_nID with
		// that row's m_nID; the returned Vector is separate from the adapter's list.
		Vector<WorkElement> elements = new Vector<WorkElement>();
		
		for(WorkElementView wv : executedActionsList)
		{
			WorkElement we = new WorkElement();
			we.retrieveBy_m_nID(wv.m_nID);
			elements.add(we);
		}
		
		return elements;
	}
	
	@Override
	public int getCount() 
	{
		return executedActionsList.size();
	}

	@Override
	public WorkElementView getItem(int position) 
	{
		return executedActionsList.get(position);
	}
	
	public void setItem(int position,WorkElementView elm,View convertView) 
	{
		// Rebinds convertView directly instead of calling notifyDataSetChanged. The view that
		// getView returns is discarded, so convertView must be the row currently on screen for the
		// change to show.
		executedActionsList.set(position, elm);
		getView(position, convertView, null);
	}
	
	public String getItemM_nID(int position)
	{
		// Returns the entry's m_nID as text, whereas getItemId returns the position.
		return String.valueOf(executedActionsList.get(position).m_nID);
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void removeItem(int position)
	{
		// Later entries shift down by one position, and so do their ids from getItemId;
		// notifyDataSetChanged makes the list redraw with the new count.
		executedActionsList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) 
	{
		WorkElementView action = executedActionsList.get(position);
		String name = action.m_sWorkElementName;
		ActionsViewHolder viewHolder;
		// With no recycled row, inflate one and cache its widgets; otherwise the holder from that
		// earlier inflation is read back from the tag.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_facilityreportdetail_actions,null);
			
			viewHolder = new ActionsViewHolder();
			viewHolder.ll_actions = (LinearLayout)convertView.findViewById(R.id.ll_row_facilityreportdetail_addresses);
			viewHolder.tv_sort = (TextView) convertView.findViewById(R.id.tv_row_facilityreportdetail_actions_sort);
			viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_row_facilityreportdetail_actions_action_1);
			viewHolder.tv_scan = (TextView) convertView.findViewById(R.id.tv_row_facilityreportdetail_actions_datescan);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_row_facilityreportdetail_actions_comment);
			viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_row_facilityreportdetail_actions_action_1);
			viewHolder.iv2 = (ImageView)convertView.findViewById(R.id.iv_row_facilityreportdetail_actions_action_2);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ActionsViewHolder)convertView.getTag();
		}
		
		// Set Background
		if(action.m_sDateScan.length() > 0)
			viewHolder.ll_actions.setBackgroundResource(R.color.color_scannedWE);
		else
			viewHolder.ll_actions.setBackgroundResource(android.R.color.transparent);
					
		// A non-empty m_sDateScan both tints the background and shows the scan date line; for
		// top-level entries the tint is replaced again further down.
		if(action.m_sDateScan.length() > 0)
		{
			viewHolder.tv_scan.setText("Gescannt am: " + action.m_sDateScan);
			viewHolder.tv_scan.setVisibility(TextView.VISIBLE);
		}
		else
			viewHolder.tv_scan.setVisibility(TextView.GONE);
		
		if(action.m_sComment.length() > 0)
		{
			viewHolder.tv_comment.setText(action.m_sComment);
			viewHolder.tv_comment.setVisibility(TextView.VISIBLE);
		}
		else
			viewHolder.tv_comment.setVisibility(TextView.GONE);
		
		// SYMBOL
		// Layout parameters for the ImageView
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40,40);
		// LayoutParams sizes are in pixels, so the icon is 40 by 40 pixels. The 50 pixel left
		// margin indents entries that are not top level but have a top-level entry above them.
		params.gravity = Gravity.CENTER_VERTICAL;
		
		if(!action.isTopLevel && action.hasTopLevel)
			params.leftMargin = 50;
		
		// Statuses are matched by exact text. "Nicht durchführbar" and "Maßnahme notwendig" share
		// the error icon, and any other text falls back to the plain selection icon.
		if(action.m_sStatus.toString().equals("Ok"))
			viewHolder.iv.setImageResource(R.drawable.selection_check128x128);
		else if(action.m_sStatus.toString().equals("Nicht durchführbar"))
			viewHolder.iv.setImageResource(R.drawable.selection_error128x128);
		else if(action.m_sStatus.toString().equals("Nicht vorhanden"))
			viewHolder.iv.setImageResource(R.drawable.selection_gray128x128);
		else if(action.m_sStatus.toString().equals("Maßnahme notwendig"))
			viewHolder.iv.setImageResource(R.drawable.selection_error128x128);
		else
			viewHolder.iv.setImageResource(R.drawable.selection128x128);
		
		// Applied to every row, so a recycled view loses any indent left over from a previous
		// indented entry.
		viewHolder.iv.setLayoutParams(params);
		
		// The RFID marker appears only when the entry has a non-empty tag name, and is otherwise
		// removed with GONE.
		if(action.m_sRFIDTagName.length() > 0)
		{
			viewHolder.iv2.setVisibility(ImageView.VISIBLE);
			viewHolder.iv2.setImageResource(R.drawable.rfid);
		}
		else
			viewHolder.iv2.setVisibility(ImageView.GONE);
		
		// GS Speziffische Attribute
		if(Customizer.isCustomized_GS())
		{
			// TOPLEVEL
			if(action.isTopLevel)
			{
				// For top-level entries, the top-level colour overrides the scan tint set earlier,
				// so scanned top-level rows do not show the scan colour.
				viewHolder.ll_actions.setBackgroundResource(R.color.color_toplevelWE);
				viewHolder.tv_value.setTextAppearance(getContext(), R.style.gs_text_topLevel);
				viewHolder.tv_sort.setTextAppearance(getContext(), R.style.gs_text_topLevel);
			}
			else
			{
				if(!action.hasTopLevel)
				{
					// Every branch sets both text styles, because a recycled row may still carry
					// the top-level style of its previous item.
					viewHolder.tv_value.setTextAppearance(getContext(), R.style.gs_text_regular);
					viewHolder.tv_sort.setTextAppearance(getContext(), R.style.gs_text_regular);
				}
				else
				{
					// Folgeaktion
					viewHolder.iv.setLayoutParams(params);
					
					viewHolder.tv_value.setTextAppearance(getContext(), R.style.gs_text_regular);
					viewHolder.tv_sort.setTextAppearance(getContext(), R.style.gs_text_regular);
				}
			}
			
			// remove a leading "~" marker from the name
			if(name.startsWith("~"))
			{
				// This changes only the displayed text; the stored name stays as it is.
				name = name.substring(1);
			}
		}
		else if(Customizer.isCustomized_KOESTLER())
		{
			// Same structure as the branch above, with its own styles, but here a leading "~" in
			// the name is kept.
			if(action.isTopLevel)
			{
				viewHolder.ll_actions.setBackgroundResource(R.color.color_toplevelWE);
				viewHolder.tv_value.setTextAppearance(getContext(), R.style.koestler_text_topLevel);
				viewHolder.tv_sort.setTextAppearance(getContext(), R.style.koestler_text_topLevel);
			}
			else
			{
				if(!action.hasTopLevel)
				{
					viewHolder.tv_value.setTextAppearance(getContext(), R.style.koestler_text_regular);
					viewHolder.tv_sort.setTextAppearance(getContext(), R.style.koestler_text_regular);
				}
				else
				{
					viewHolder.iv.setLayoutParams(params);
					
					viewHolder.tv_value.setTextAppearance(getContext(), R.style.koestler_text_regular);
					viewHolder.tv_sort.setTextAppearance(getContext(), R.style.koestler_text_regular);
				}
			}
		}
		// Standard Attribute
		else
		{
			// TOPLEVEL
			if(action.isTopLevel)
			{
				viewHolder.ll_actions.setBackgroundResource(R.color.color_toplevelWE);
				viewHolder.tv_value.setTextAppearance(getContext(), R.style.text_topLevel);
				viewHolder.tv_sort.setTextAppearance(getContext(), R.style.text_topLevel);
			}
			else
			{
				// REGULARLEVEL
				if(!action.hasTopLevel)
				{
					viewHolder.tv_value.setTextAppearance(getContext(), R.style.text_regular);
					viewHolder.tv_sort.setTextAppearance(getContext(), R.style.text_regular);
				}
				else
				{
					// FOLGEAKTION
					viewHolder.iv.setLayoutParams(params);
					
					viewHolder.tv_value.setTextAppearance(getContext(), R.style.text_regular);
					viewHolder.tv_sort.setTextAppearance(getContext(), R.style.text_regular);
				}
			}
		}
		
		
		// Example: name "Pump" with location "Room 1" gives "Pump (Room 1)"; when the CRITICALCARE
		// check is true and m_sType is "A", the result is "(A) Pump (Room 1)".
		String value = name;
		if(action.m_sFacilityLocation.length() > 0)
			value += " (" + action.m_sFacilityLocation + ")";
		
		if(Customizer.isCustomized_CRITICALCARE())
			value = "(" + action.m_sType + ") " + value;
		
		viewHolder.tv_value.setText(value);
		// Shows the stored sort field, not the digits-only key that sortList builds, with any
		// leading zeros removed.
		viewHolder.tv_sort.setText(formatSortFieldForView(action.m_sSortField));
		
		return convertView;
	}
	
	private String formatSortFieldForView(String s)
	{
		// Strips every leading zero: "007" becomes "7", and "000" becomes an empty string.
		while(s.startsWith("0"))
		{
			s = s.substring(1);
		}
		
		return s;
	}
}
