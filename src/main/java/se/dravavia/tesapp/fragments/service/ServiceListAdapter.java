/*
 * Backs an expandable list of service groups for selection. setData supplies the groups to show
 * and the list of selected services, and both are kept by reference, so each bind reads the
 * caller's current lists. Group rows show the group name with an arrow that follows the expanded
 * state. Child rows show the service text, a checkmark when the service is in the selected list,
 * and an auto-journal icon when the service is flagged.
 */
package se.dravavia.tesapp.fragments.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public final class ServiceListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private List<ServiceGroup> groups = new LinkedList<>();
	private List<Service> services = new LinkedList<>();

	public ServiceListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The empty check lets the list ask for counts before setData has supplied groups and get
		// 0; a position past the end of a non-empty list still throws.
		return groups.isEmpty() ? 0 : groups.get(groupPosition).services.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).services.get(childPosition);
	}

	/**
	 * Ids are plain positions, so they shift whenever filtering changes the group list; that is
	 * why hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is unique only within its group, because it is the child's position there.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ServiceGroup group = (ServiceGroup) getGroup(groupPosition);

		// A recycled row is reused as is, so every field below must be set again on each bind.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_service, parent, false);
		}

		TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
		groupName.setText(group.name);
		// The arrow is placed in the right-hand drawable slot and switches between down and right
		// as the group expands or collapses.
		groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
		isExpanded ? R.drawable.ic_list_arrow_down : R.drawable.ic_list_arrow_right, 0);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		Service service = (Service) getChild(groupPosition, childPosition);

		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_selectable_service, parent, false);
			// Turning off clicks on the row root leaves touches to the list's own child-click
			// handling; recycled rows keep this setting from their first inflation.
			convertView.setClickable(false);
		}

		CheckedTextView label = (CheckedTextView) convertView.findViewById(R.id.check);
		ImageView autoJournal = (ImageView) convertView.findViewById(R.id.autojournal);

		if(service.isAutoJournal()){
			autoJournal.setVisibility(View.VISIBLE);
		} else {
			autoJournal.setVisibility(View.GONE);
		}

		// The checkmark comes from contains on the selected list, so it depends on how Service
		// defines equality.
		label.setChecked(services.contains(service));
		label.setText(service.getText());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces both lists and redraws; the caller keeps ownership, and later changes to these
	 * lists show on the next bind.
	 */
	public void setData(List<ServiceGroup> visibleGroups, List<Service> selectedServices) {
		this.groups = visibleGroups;
		this.services = selectedServices;
		notifyDataSetChanged();
	}
}
