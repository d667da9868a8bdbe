/*
 * Shows the visit's services for selection and lets the user search them. The fragment is built
 * with a visit id, which onPresenterAttached hands to the presenter; the presenter answers through
 * showServices or showNoServices. Typing in the search field rebuilds the visible groups directly
 * on the ServiceSelectionView. The selection listener keeps the title's count current, and Done or
 * Cancel pass control back to the presenter. The button bar hides while the soft keyboard is
 * shown.
 */
package se.dravavia.tesapp.fragments.service;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.callbacks.ServicePresenter;
import se.dravavia.tesapp.messages.ServiceView;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.views.ServiceSelectionView;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.layouts.KeyboardAwareLayout;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public final class ServiceSelectionFragment extends FlaggedPresenterFragment<ServicePresenter,
        ServiceView> implements ServiceView {

    private TitleBar titleBar;
    private ServiceSelectionView serviceSelectionView;

    /**
     * Passes the visit id through the fragment arguments, so it comes back after the system
     * re-creates the fragment.
     */
    public static ServiceSelectionFragment newInstance(String visitId) {
        ServiceSelectionFragment fragment = new ServiceSelectionFragment();

        Bundle args = new Bundle();
        // This key must match the one read in onPresenterAttached().
        args.putString("visit_id", visitId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        // The layout's root view must be a KeyboardAwareLayout, or this cast fails.
        KeyboardAwareLayout rootView = (KeyboardAwareLayout) view;
        serviceSelectionView = (ServiceSelectionView) view.findViewById(R.id.service_selection);
        View buttonBar = view.findViewById(R.id.button_bar);

        EditText editText = (EditText) view.findViewById(R.id.et_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ServiceSelectionView selectionView = serviceSelectionView;
                String filter = s.toString();
                // Each keystroke builds a fresh adapter and replaces the list's adapter, so no
                // filter state carries over between keystrokes.
                selectionView.adapter = new ServiceListAdapter(selectionView.getContext());
                // Keep only the services whose text contains the filter, dropping empty groups
                if (TextUtils.isEmpty(filter)) {
                    // An empty filter shows the full group list itself rather than a copy.
                    selectionView.visibleGroups = selectionView.serviceGroups;
                } else {
                    selectionView.visibleGroups = new ArrayList<>();
                    for (ServiceGroup group : selectionView.serviceGroups) {
                        ServiceGroup filteredGroup = new ServiceGroup(group.name);
                        for (Service service : group.services) {
                            // The match ignores case by lowering both strings, so the filter
                            // "BATH" matches a service named "Evening bath".
                            if (service.getText().toLowerCase().contains(filter.toLowerCase())) {
                                filteredGroup.addService(service);
                            }
                        }
                        if (!filteredGroup.services.isEmpty()) {
                            selectionView.visibleGroups.add(filteredGroup);
                        }
                    }
                }
                selectionView.adapter.setData(selectionView.visibleGroups, selectionView.selectedServices);
                selectionView.listView.setAdapter(selectionView.adapter);
                selectionView.adapter.notifyDataSetChanged();
                if (!selectionView.visibleGroups.isEmpty()) {
                    // This reopens the group the view remembers as selected, or the first group
                    // when that position no longer exists; for example, with 2 visible groups and
                    // a remembered position of 4, group 0 is expanded.
                    selectionView.listView.expandGroup(selectionView.visibleGroups.size() <= selectionView.selectedGroupPosition
                            ? 0 : selectionView.selectedGroupPosition);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The view reports every selection change here, so the title always counts the current
        // selection.
        serviceSelectionView.setSelectionChangedListener(
                this::updateTitle);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
        Button doneButton = (Button) view.findViewById(R.id.done);
        doneButton.setOnClickListener(this::onDoneClicked);
        // Hiding the button bar while the keyboard is up keeps the list and search field visible;
        // it reappears when the keyboard closes.
        rootView.setKeyboardToggleListener(new KeyboardAwareLayout.KeyboardToggleListener() {
            @Override
            public void onKeyboardShown() {
                buttonBar.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                buttonBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateTitle(List<Service> allSelectedServices) {
        // The string resource takes one number, the count of selected services; for example, 3
        // selected services fill in 3.
        titleBar.setTitle(String.format(getString(R.string.nbr_selected_services),
                                        allSelectedServices.size()));
    }

    private void onCancelClicked(View view) {
        // The presenter handles this by navigating up, so cancelling leaves the screen without
        // saving anything.
        presenter.reloadServices();
    }

    private void onDoneClicked(View view) {
        // The presenter saves the selection and navigates up, or shows a hint and stays on this
        // screen when nothing is selected.
        presenter.setServices(serviceSelectionView.getSelection());
    }

    @Override
    public void onPresenterAttached() {
        // Loads the visit named in the arguments; the presenter keeps that visit for the later
        // save in setServices.
        presenter.setFilter(getArguments().getString("visit_id"));
    }

    @Override
    public void showServices(List<ServiceGroup> serviceGroups, List<Action> selectedActions) {
        // The presenter calls this only with a non-empty list, so get(0) is safe here; the flag is
        // true when the first group carries the granted-services title.
        serviceSelectionView.populate(serviceGroups, selectedActions,
                                      serviceGroups.get(0).name.equals(getString(R.string.granted_services)));
    }

    @Override
    public void showNoServices() {
        showWarning(R.string.no_services_available);
    }

    @Override
    public void showNoActionsSelected() {
        showHint(R.string.no_actions_selected_alarm);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_list;
    }

    @Override
    public String getScreenName() {
        return "Visit Service Selection";
    }
}
