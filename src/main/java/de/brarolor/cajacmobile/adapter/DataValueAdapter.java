/*
 * Feeds an ExpandableListView from two parallel vectors: group i shows groups.get(i), and its
 * children come from children.get(i), so both vectors must have the same length and order. Group
 * rows show the value text and an arrow that follows the expanded state, hidden for groups with no
 * children. Child rows show only the value text. Rows are inflated once and then reused through
 * convertView.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.DataValue;

import java.util.Vector;

/**
 * Two-level list of values, built like RFIDTagAdapter: children.get(i) holds the values shown under
 * groups.get(i).
 */
public class DataValueAdapter extends BaseExpandableListAdapter {

	private Context context;
	private Vector<DataValue> groups;
	/**
	 * Every group index needs an entry here, even an empty vector, because getChildrenCount reads
	 * it unguarded and getGroupView calls getChildrenCount.
	 */
	private Vector<Vector<DataValue>> children;

	public DataValueAdapter(Context context, Vector<DataValue> groups,
			Vector<Vector<DataValue>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions inside one group, so the same id repeats in every group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever it showed before, so each call must set every text and
		// image again.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.child_datavalueslist, null);
		((TextView) convertView.findViewById(R.id.tv_row_datavalueslist_m_sValue))
				.setText(((DataValue) getChild(groupPosition, childPosition)).m_sValue);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.group_datavalueslist, null);
		((TextView) convertView.findViewById(R.id.tv_group_datavalueslist))
				.setText(groups.get(groupPosition).m_sValue);
		// Right arrow when collapsed, down arrow when expanded; groups without children are picks.
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_group_datavalueslist);
		iv.setImageResource(isExpanded ? R.drawable.navigate_down128x128 : R.drawable.navigate_right128x128);
		// INVISIBLE rather than GONE keeps the arrow's space in the row, so the row's width is the
		// same whether or not an arrow shows.
		iv.setVisibility(getChildrenCount(groupPosition) == 0 ? ImageView.INVISIBLE : ImageView.VISIBLE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
