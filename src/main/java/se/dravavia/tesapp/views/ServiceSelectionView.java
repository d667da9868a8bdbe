/*
 * Shows service groups in an expandable list and keeps the user's picks in selectedServices.
 * populate stores the groups, rebuilds the selection from pre-selected actions by service ID, and
 * hands the groups and the selection to the adapter. Child clicks then toggle services in and out
 * of that same list. After each change the direct-action text is shown or hidden and the optional
 * listener is told. populate must run before any child click, because visibleGroups stays null
 * until then.
 */
package se.dravavia.tesapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.service.ServiceListAdapter;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.util.Preconditions2;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public class ServiceSelectionView extends LinearLayout {

    public List<ServiceGroup> serviceGroups = new ArrayList<>();
    /**
     * Set by populate to the same list as serviceGroups; pre-selection and child clicks look
     * services up here.
     */
    public List<ServiceGroup> visibleGroups;
    public ExpandableListView listView;
    public int selectedGroupPosition;
    /**
     * Live selection: the adapter, the listener and getSelection all get this very list, so its
     * order is the order in which services were picked.
     */
    public List<Service> selectedServices = new ArrayList<>();
    public ServiceListAdapter adapter;
    private TextView directActionView;
    private SelectionChangedListener selectionListener;

    public ServiceSelectionView(Context context) {
        super(context);
        initView();
    }

    public ServiceSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ServiceSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search them.
        View view = inflate(getContext(), R.layout.view_service_selection, this);

        listView = ( ExpandableListView ) view.findViewById(R.id.list_exp);

        adapter = new ServiceListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this::onGroupClick);
        listView.setOnChildClickListener(new ServiceChildClickListener());

        directActionView = ( TextView ) view.findViewById(R.id.direct_action);
        directActionView.setOnClickListener(this::onDirectActionClick);

    }

    private boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
        selectedGroupPosition = groupPosition;

        // Returning false leaves the click unhandled, so the list still expands or collapses the
        // group.
        return false;
    }

    private void onDirectActionClick(View view) {
        DialogHelper.showAlertDialog(getContext(), R.string.direct_action_title, R.string.direct_action_desc, null);
    }

    public void setSelectionChangedListener(SelectionChangedListener listener) {
        selectionListener = listener;
    }

    public List<Service> getSelection() {
        // Returns the live list, not a copy, so changes made by the caller also change this view's
        // selection.
        return selectedServices;
    }

    final class ServiceChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public final boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
            listView.deferNotifyDataSetChanged();

            // The group and child positions index straight into visibleGroups, which populate must
            // have set.
            Service service = visibleGroups.get(groupPosition).services.get(childPosition);

            CheckedTextView check = ( CheckedTextView ) view.findViewById(R.id.check);
            // The row's check mark decides the toggle: a checked row's service is removed, an
            // unchecked one's is added, and the mark flips to match.
            if (check.isChecked()) {
                selectedServices.remove(service);
                check.setChecked(false);
            } else {
                selectedServices.add(service);
                check.setChecked(true);
            }

            updateDirectActionVisibility();

            return false;
        }

    }

    /**
     * Both lists go through Preconditions2.checkNotNull, and its results are what get stored and
     * applied. With expandSelected, only the first group is expanded.
     */
    public final void populate(List<ServiceGroup> serviceGroups, List<Action> preSelected, boolean expandSelected) {
        this.serviceGroups = Preconditions2.checkNotNull(serviceGroups, "service list");
        this.visibleGroups = this.serviceGroups;

        // Runs after visibleGroups is set because applyPreSelection searches it, and before
        // setData so the adapter gets the rebuilt selection.
        applyPreSelection(Preconditions2.checkNotNull(preSelected, "pre selected"));

        adapter.setData(visibleGroups, selectedServices);

        if (expandSelected) {
            listView.expandGroup(0);
        }

    }

    private void updateDirectActionVisibility() {
        // Shown only if at least one selected service is auto-journal; an empty selection hides
        // it.
        int visibility = View.GONE;
        for (Service service : selectedServices) {
            if (service.isAutoJournal()) {
                visibility = View.VISIBLE;
                break;
            }
        }
        directActionView.setVisibility(visibility);

        // This also fires from populate through applyPreSelection, not only on user clicks.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedServices);
        }
    }

    private void applyPreSelection(List<Action> preSelected) {
        // For each action, the first service with a matching ID, searching the groups in order, is
        // added and both loops stop there. Actions with no match add nothing, and two actions with
        // the same service ID add that service twice.
        selectedServices.clear();
        for (Action action : preSelected) {
            for (ServiceGroup serviceGroup : visibleGroups) {
                boolean hit = false;
                for (Service service : serviceGroup.services) {
                    if (service.getId().equals(action.getServiceID())) {
                        selectedServices.add(service);

                        hit = true;
                        break;
                    }
                }

                if (hit) {
                    break;
                }
            }
        }

        updateDirectActionVisibility();
    }

    public interface SelectionChangedListener {
        void onSelectionChanged(List<Service> selectedServices);
    }
}
