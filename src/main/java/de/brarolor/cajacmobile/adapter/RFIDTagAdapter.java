/*
 * Shows RFID tags in a two-level expandable list. Each tag added becomes a group once and is also
 * added as a child of that group. The groups and children vectors are parallel: children.get(i)
 * holds the tags filed under groups.get(i), and every getter reads both by position. Group rows
 * show the tag's parent name and ident, an expand arrow, and a tag icon. That icon switches to a
 * warning image when any child has no name. Child rows show the same parent data plus a marker for
 * tags that have a name.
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
import de.brarolor.cajacmobile.kernel.RFIDTag;

import java.util.Vector;

public class RFIDTagAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to obtain the layout inflater service when a row view has to be created.
	 */
	private Context context;
	// Vector for all groups
	private Vector<RFIDTag> groups;
	// Vector for all children according to the group
	private Vector<Vector<RFIDTag>> children;

	// references to layout elements
	private ImageView iv_rfidChildren;
	/**
	 * These view fields are reassigned on every getChildView or getGroupView call, so they only
	 * point into the row bound most recently and carry nothing between calls.
	 */
	private TextView tv_rfidChildren_m_sParentIdent;
	private TextView tv_rfidChildren_m_sName;

	private ImageView iv_rfidGroups;
	private ImageView iv_rfidGroups_indicator;
	private TextView tv_rfidGroups_m_sParentIdent;
	private TextView tv_rfidGroups_m_sName;

	/*
	 * takes the groups and the items inside each group
	 */
	public RFIDTagAdapter(Context context, Vector<RFIDTag> groups,
			Vector<Vector<RFIDTag>> children) {

		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Starting with both vectors empty, adding tag T puts T into groups at index 0, appends an
	 * empty child vector, and stores T in children[0]. Adding T again finds it through
	 * contains/indexOf and only appends a second T to children[0].
	 */
	public void addItem(RFIDTag tag) {
		if (!groups.contains(tag)) {
			groups.add(tag);
		}
		int index = groups.indexOf(tag);
		// A new child vector is appended only when the group index has no vector yet, which keeps
		// children.get(index) valid for a group that was just added.
		if (children.size() < index + 1) {
			children.add(new Vector<RFIDTag>());
		}

		children.get(index).add(tag);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		RFIDTag child = children.elementAt(groupPosition).elementAt(
				childPosition);

		// A new row is inflated only when there is no recycled view; every field below is set
		// again so a reused view shows no stale data.
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.child_rfidtaglist, null);
		}

		// index-symbol for already scanned objects
		iv_rfidChildren = (ImageView) convertView
				.findViewById(R.id.iv_child_rfidtaglist);
		// The marker icon is visible only for tags whose m_sName is neither null nor empty.
		if ((child.m_sName == null) || (child.m_sName.equals(""))) {
			iv_rfidChildren.setVisibility(ImageView.INVISIBLE);
		} else {
			iv_rfidChildren.setVisibility(ImageView.VISIBLE);
		}

		// scanned objects with the parent-name + ident
		tv_rfidChildren_m_sName = (TextView) convertView
				.findViewById(R.id.tv_child_rfidtaglist_m_sName);
		// A child row shows the parent name and parent ident of the tag, not the tag's own name.
		tv_rfidChildren_m_sName.setText(child.m_sParentName);
		tv_rfidChildren_m_sParentIdent = (TextView) convertView
				.findViewById(R.id.tv_child_rfidtaglist_m_sParentIdent);
		tv_rfidChildren_m_sParentIdent.setText(child.m_sParentIdent);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// number of elements in the children vector of the requested group
		return this.children.get(groupPosition).size();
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
		RFIDTag group = groups.elementAt(groupPosition);

		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.group_rfidtaglist, null);
		}
		// parent name + ident
		tv_rfidGroups_m_sName = (TextView) convertView
				.findViewById(R.id.tv_group_rfidtaglist_m_sName);
		tv_rfidGroups_m_sName.setText(group.m_sParentName);
		tv_rfidGroups_m_sParentIdent = (TextView) convertView
				.findViewById(R.id.tv_group_rfidtaglist_m_sParentIdent);
		tv_rfidGroups_m_sParentIdent.setText(group.m_sParentIdent);

		// arrow indicator
		iv_rfidGroups_indicator = (ImageView) convertView
				.findViewById(R.id.iv_group_rfidtaglist_indicator);
		// The arrow points right while the group is collapsed and down while it is expanded.
		if (isExpanded == false) {
			iv_rfidGroups_indicator.setImageResource(R.drawable.navigate_right128x128);
		} else {
			iv_rfidGroups_indicator.setImageResource(R.drawable.navigate_down128x128);
		}
		// Groups without children hide the arrow entirely, because there is nothing to expand.
		if (this.getChildrenCount(groupPosition) == 0) {
			iv_rfidGroups_indicator.setVisibility(ImageView.INVISIBLE);
		} else {
			iv_rfidGroups_indicator.setVisibility(ImageView.VISIBLE);
		}

		// RFID group-symbol (warning if a child tag has no name)
		iv_rfidGroups = (ImageView) convertView
				.findViewById(R.id.iv_group_rfidtaglist);
		if ((group.m_sName == null) || (group.m_sName.equals(""))) {
			iv_rfidGroups.setVisibility(ImageView.INVISIBLE);
		} else {
			iv_rfidGroups.setVisibility(ImageView.VISIBLE);
		}
		// For children named "A", "" and "B", the icon is the plain RFID image after "A". It
		// becomes the warning image at "" and stays the warning image at "B", because missing
		// never drops back to zero.
		int missing = 0;
		for (int i = 0 ; i < this.getChildrenCount(groupPosition); i++) {
			RFIDTag tmpTag = (RFIDTag) this.getChild(groupPosition, i);
			if ((tmpTag.m_sName == null) || (tmpTag.m_sName.equals(""))) {
				missing++;
			}
			if (missing != 0) {
				iv_rfidGroups.setImageResource(R.drawable.rfid_warning128x128);
			} else {
				iv_rfidGroups.setImageResource(R.drawable.rfid128x128);
			}
		}
	return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come straight from group and child positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
