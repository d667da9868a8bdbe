/*
 * Screen for choosing which persons belong to a visit. newInstance stores the visit id in the
 * arguments, and onViewCreated passes it to the presenter's loadVisit, which calls back
 * showPersonLists with all persons, the visit's persons and the inactive persons. The fragment
 * owns selectedPersons: it is seeded from the visit, toggled by row taps and shared with the
 * adapter for the check icons. Done hands the list to saveVisitPersons and Cancel asks the
 * presenter to go back, while search stays disabled until the adapter exists.
 */
package se.dravavia.tesapp.fragments.persons;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import io.realm.RealmResults;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.callbacks.PersonSearchPresenter;
import se.dravavia.tesapp.messages.PersonListView;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.widgets.SearchEditText;

public final class PersonSelectionFragment extends FlaggedPresenterFragment<PersonSearchPresenter, PersonListView> implements PersonListView {
    private SearchEditText searchEditText;
    private ListView listView;
    private TitleBar titleBar;

    private PersonSelectionAdapter adapter;
    /**
     * This single list is edited in place by each tap and read by the adapter, so it must not be
     * replaced by a new instance.
     */
    private List<Person> selectedPersons = new LinkedList<>();

    public static PersonSelectionFragment newInstance(String visitID) {
        PersonSelectionFragment fragment = new PersonSelectionFragment();
        Bundle args = new Bundle();
        args.putString("visit_id", visitID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showPersonLists(RealmResults<Person> persons, List<Person> visitPersons, List<Person> inactivePersons) {
        // The visit's persons are appended to what is already selected rather than replacing it.
        selectedPersons.addAll(visitPersons);
        adapter = new PersonSelectionAdapter(
                getActivity(), persons, selectedPersons, inactivePersons,
                roleRepository.hasRole(Role.CameraViewer));
        listView.setAdapter(adapter);
        updateTitle();
        searchEditText.setEnabled(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_selection;
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public String getScreenName() {
        return "Person Selection";
    }

    @Override
    public boolean shouldHideToolbar() {
        return true;
    }

    @Override
    public void initViews(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        listView = (ListView) view.findViewById(R.id.list);
        // A tap toggles the person: remove returns true if they were selected, otherwise they are
        // added. Tapping an unselected person twice leaves the list as before. The rows and the
        // count title are then refreshed.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Person person = (Person) adapter.getItem(position);

            if (!selectedPersons.remove(person)) {
                selectedPersons.add(person);
            }

            adapter.notifyDataSetChanged();
            updateTitle();
        });

        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(v -> presenter.cancel());
        ((Button) view.findViewById(R.id.done)).setOnClickListener(v -> presenter.saveVisitPersons(selectedPersons));

        // This runs before any data arrives, so the title first shows zero selected.
        updateTitle();

        searchEditText = (SearchEditText) view.findViewById(R.id.search);
        // The field is disabled until showPersonLists creates the adapter, because the watcher
        // calls adapter.filter on every change.
        searchEditText.setEnabled(false);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the views exist, because showPersonLists writes to the list
        // view, title bar and search field.
        presenter.loadVisit(getArguments().getString("visit_id"));
    }

    /**
     * The nbr_selected_persons format string receives the current selection count, for example 3
     * after three taps on unselected persons.
     */
    private void updateTitle() {
        titleBar.setTitle(String.format(
                getString(R.string.nbr_selected_persons), selectedPersons.size()));
    }
}
