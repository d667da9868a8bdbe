/*
 * Shows the person list with a search box, pull-to-refresh, a filter popup and an optional
 * grouped-visit header row, and forwards user actions to the VisitPresenter. The presenter drives
 * the screen through the PersonListView2 callbacks: it toggles the loading bar and critical
 * warning, pushes person data into the PersonListAdapter, and supplies filter items that open a
 * FilterAdapter dialog anchored to the filter button. A chosen filter goes back to the presenter
 * as a filter type, a tapped row either starts a grouped visit (header) or selects a person, and a
 * swipe calls endVisit. The adapter is attached to the ListView only between onResume and onPause,
 * and the grouped-visit row shows only after enableGroupedVisit and while no search text or
 * non-ALL filter hides it.
 */
package se.dravavia.tesapp.fragments.main.person;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.VisitPresenter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.messages.PersonListView2;
import se.dravavia.tesapp.views.personinfo.FilterItem;
import se.dravavia.tesapp.views.widgets.SearchEditText;

public final class PersonListFragment extends FlaggedPresenterFragment<VisitPresenter, PersonListView2> implements PersonListView2 {
    private PersonListAdapter adapter;
    private View rootView;
    private Dialog filterDialog;
    private SearchEditText searchView;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private View groupedVisitView;
    private ProgressBar progressBar;
    /**
     * Set once by enableGroupedVisit; showGroupedVisitRow checks it so clearing the search or
     * picking ALL cannot reveal the row for users who never had it enabled.
     */
    private boolean groupedVisitVisible;

    @Override
    public final void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public final void initViews(View view) {
        // Kept so later view callbacks can look up the critical warning icon and the filter button
        // after initViews returns.
        rootView = view;
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);

        // This header shifts every adapter position by one inside the ListView, which onItemClick
        // undoes; the header row itself stays in the list even while its grouped-visit part is
        // GONE.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_person_list_header,
                listView, false);
        ((TextView) header.findViewById(R.id.section_letter)).setText("*");
        header.findViewById(R.id.section_letter).setVisibility(View.VISIBLE);
        ((TextView) header.findViewById(R.id.title)).setText(R.string.grouped_visit);
        header.findViewById(R.id.subtitle).setVisibility(View.GONE);
        listView.addHeaderView(header);

        groupedVisitView = header.findViewById(R.id.grouped_visit);
        groupedVisitView.setVisibility(View.GONE);

        // The lock-action flag given to the adapter is whether the user holds the CameraViewer
        // role, fixed when the views are created.
        adapter = new PersonListAdapter(getActivity(), roleRepository.hasRole(Role.CameraViewer));

        listView.setOnItemClickListener((adapterView, itemView, position, l) -> PersonListFragment.this.onItemClick(adapterView, itemView, position, l));

        searchView = (SearchEditText) view.findViewById(R.id.search);
        // Disable searching until there is data
        searchView.setEnabled(false);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the adapter; any non-empty query hides the
                // grouped-visit row, and clearing it shows the row again only if it was enabled.
                adapter.filter(s.toString());
                if(s.length() > 0) {
                    hideGroupedVisitRow();
                }
                else {
                    showGroupedVisitRow();
                }
            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        });

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // Pull-to-refresh calls endVisit, which reloads the department; the presenter's observer
        // later calls stopRefresh to end the spinner.
        swipeRefresh.setOnRefreshListener(presenter::endVisit);

        // The titlebar is only made visible when the arguments carry show_title set to true; no
        // arguments or a missing key leave it as laid out.
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.getBoolean("show_title", false)) {
                view.findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
            }
        }
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Decrease by one because we have a header row
        position--;
        // Position 0 is the header row, which becomes -1 here and starts a grouped visit; a tap on
        // list position 3, for example, selects adapter item 2.
        if(position < 0) {
            presenter.startVisit();
        }
        else {
            Person person = (Person) adapter.getItem(position);
            presenter.setVisitPerson(person);
        }
    }

    @Override
    public final boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public final void enableGroupedVisit() {
        // Sets the flag and shows the row straight away; later search or filter changes decide
        // whether it stays visible.
        groupedVisitVisible = true;
        showGroupedVisitRow();
    }

    @Override
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void stopRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void showRefreshFailed() {
        showWarning(R.string.person_refresh_failed);
    }

    @Override
    public final void showRefreshSuccess() {
        showMessage(R.string.person_refresh_success);
    }

    @Override
    public final void showDepartmentFailed() {
        showWarning(R.string.failed_fetching_department_data);
    }

    @Override
    public final void hideCriticalWarning() {
        // Looked up on each call rather than cached; the presenter toggles it from the
        // battery-warning query.
        ImageView imageView = (ImageView)rootView.findViewById(R.id.critical_warning);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_person_list;
    }

    private void showGroupedVisitRow() {
        if(groupedVisitVisible) {
            groupedVisitView.setVisibility(View.VISIBLE);
        }
    }

    private void hideGroupedVisitRow() {
        groupedVisitView.setVisibility(View.GONE);
    }

    /**
     * Dismisses the popup first, hides the grouped-visit row for any filter other than ALL, then
     * hands the type to the presenter, which resubscribes the list with that filter.
     */
    private void onFilterItemClick(FilterAdapter filterAdapter, AdapterView<?> adapterView, View view, int pos, long l) {
        filterDialog.dismiss();
        FilterItem item = (FilterItem) filterAdapter.getItem(pos);
        if(item.type != FilterItem.FilterType.ALL) {
            hideGroupedVisitRow();
        }
        else {
            showGroupedVisitRow();
        }
        presenter.setVisitId(item.type);
    }

    @Override
    public final void showPersons(RealmResults<Person> persons, List<Person> departmentColleagues, boolean useLastNameFirst) {
        // Search stays disabled until the first data arrives here; the name-order flag is set
        // before updateData so it is already in place when the data is updated.
        searchView.setEnabled(true);
        adapter.useLastNameFirst = useLastNameFirst;
        adapter.updateData(persons, departmentColleagues);
    }

    @Override
    public final void showCriticalWarning() {
        ImageView imageView = (ImageView)rootView.findViewById(R.id.critical_warning);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showFilterButton(List<FilterItem> items) {
        // Each call replaces the click listener, so the popup uses the latest items and counts.
        View view = rootView.findViewById(R.id.widget_filter_lock);
        view.setVisibility(View.VISIBLE);
        // The button is passed both as the anchor and as the clicked view; the lambda captures
        // this call's items list.
        view.setOnClickListener(v -> showFilterPopup(view, items, v));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A query left in the search box keeps the grouped-visit row hidden when the screen comes
        // back.
        if(!TextUtils.isEmpty(searchView.getText().toString())) {
            hideGroupedVisitRow();
        }
        // Attached on resume and detached in onPause, so the ListView holds the adapter only while
        // the fragment is resumed.
        listView.setAdapter(adapter);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Detaching lets the ListView drop its hold on the adapter while paused; onResume
        // reattaches it.
        listView.setAdapter(null);
    }

    @Override
    public final void refreshList() {
        // Called when lock data changes; redraws the rows from the adapter's current data without
        // reloading it.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new dialog on each call, with a fresh FilterAdapter over the given items, sizes it
     * to its content and places it over the anchor; filterDialog is overwritten so
     * onFilterItemClick dismisses the latest one.
     */
    private void showFilterPopup(View attachedView, List items, View clickedView) {
        // inflate layout
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.widget_filter_list, (ViewGroup) getView(), false);

        // Creating the ViewGroup.LayoutParams
        ViewGroup.LayoutParams params = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting the LayoutParams to viewGroup
        viewGroup.setLayoutParams(params);

        ListView filterListView = (ListView) viewGroup.findViewById(R.id.list);

        // This local FilterAdapter shadows the person adapter field; the click lambda uses it to
        // read the chosen FilterItem.
        FilterAdapter adapter =  new FilterAdapter(getActivity(), items);
        filterListView.setAdapter(adapter);
        filterListView.setOnItemClickListener((adapterView, view, pos, l)->onFilterItemClick(adapter,
                adapterView, view, pos, l));

        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(viewGroup);
        Window window = filterDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND keeps the list behind the popup undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Measure the popup to know its size before positioning it
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Measured with UNSPECIFIED specs, so these are the content's natural size before the
        // dialog is shown.
        int popupWidth = viewGroup.getMeasuredWidth();
        int popupHeight = viewGroup.getMeasuredHeight();

        Rect anchorRect;
        // Without an anchor the rect stays empty at 0,0, so x becomes minus half the popup width
        // and y minus its full height.
        if(attachedView == null) {
            anchorRect = new Rect();
        }
        else {
            int[] location = new int[2];
            // Screen coordinates, matching the TOP|LEFT gravity that the window offsets are
            // measured from.
            attachedView.getLocationOnScreen(location);

            int anchorWidth = attachedView.getMeasuredWidth();
            int anchorHeight = attachedView.getMeasuredHeight();

            anchorRect = new Rect();
            anchorRect.left = location[0];
            anchorRect.top = location[1];
            anchorRect.right = anchorRect.left + anchorWidth;
            anchorRect.bottom = anchorRect.top + anchorHeight;
        }

        // Center the popup horizontally
        //Trying to center the popup view horizontally to the attaching button
        int x = anchorRect.left + ((anchorRect.right - anchorRect.left) / 2) - popupWidth / 2;

        // Line up the bottom of the popup with the bottom of the button
        int y = anchorRect.top - (anchorRect.top - anchorRect.bottom) - popupHeight;

        // Position the window from the top left corner
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        // Worked example: an anchor at left 100, top 500, 40 wide and 48 high, with a 200 by 300
        // popup, gives x = 100 + 20 - 100 = 20 and y = 500 - (500 - 548) - 300 = 248, so the
        // popup's bottom edge sits at 548, the anchor's bottom.
        wlp.x = x;
        wlp.y = y;

        // Tapping outside closes the popup without a selection, so the presenter is not called and
        // the current filter stays.
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.show();
    }

    @Override
    public final String getScreenName() {
        // Reported as this screen's name, while shouldTrackScreen returns false for this fragment.
        return "Person List";
    }
}
