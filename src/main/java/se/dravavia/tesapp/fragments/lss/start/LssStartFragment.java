/*
 * Shows the LSS start screen: a searchable person list, a scan hint, a loading indicator and a
 * banner for an ongoing shift. User actions (list clicks, banner clicks, pull-to-refresh, RFID
 * scans) go straight to the PersonPresenter, which calls back into the show and hide methods here.
 * Visibility of the scan hint depends on three pieces of state kept in step: the search text,
 * isLoading and isKeyboardShown. The list adapter is attached in onResume and detached in onPause,
 * and the message-view registration made in onResume is undone in onDestroyView.
 */
package se.dravavia.tesapp.fragments.lss.start;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.PersonPresenter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.fragments.main.person.PersonListAdapter;
import se.dravavia.tesapp.messages.LssStartView;
import se.dravavia.tesapp.views.layouts.KeyboardAwareLayout;
import se.dravavia.tesapp.views.widgets.SearchEditText;

public final class LssStartFragment extends FlaggedPresenterFragment<PersonPresenter,
		LssStartView> implements LssStartView, MessageView {

	private PersonListAdapter adapter;

	private ListView listView;

	private SearchEditText searchEditText;

	private SwipeRefreshLayout swipeContainer;

	private View loadingView;

	private TextView ongoingShiftView;

	private View scanHintView;

	/**
	 * Set by showLoading and cleared by hideLoading; together with isKeyboardShown it keeps the
	 * scan hint visible only when the search field is empty, nothing is loading and the keyboard
	 * is hidden.
	 */
	private boolean isLoading;

	private boolean isKeyboardShown;

	@Override public void injectDependencies(FragmentComponent component) {
		component.inject(this);
	}

	@Override public void initViews(View fragmentView) {
		KeyboardAwareLayout keyboardAwareLayout = (KeyboardAwareLayout) fragmentView;

		// The listener reads scanHintView and searchEditText when it fires, not when it is
		// registered, so those fields being assigned further down does not matter for callbacks
		// that come later.
		keyboardAwareLayout.setKeyboardToggleListener(new KeyboardAwareLayout.KeyboardToggleListener() {
			@Override public void onKeyboardShown() {
				isKeyboardShown = true;
				scanHintView.setVisibility(View.GONE);
			}

			@Override public void onKeyboardHidden() {
				isKeyboardShown = false;
				if (searchEditText.getText().length() == 0 && !isLoading) {
					scanHintView.setVisibility(View.VISIBLE);
				}
			}
		});

		scanHintView = fragmentView.findViewById(R.id.scan_hint);
		loadingView = fragmentView.findViewById(R.id.loading);
		ongoingShiftView = (TextView) fragmentView.findViewById(R.id.ongoing_lss_shift);
		listView = (ListView) fragmentView.findViewById(R.id.list);
		// The adapter is told once, at view creation, whether the user holds the CameraViewer
		// role.
		adapter = new PersonListAdapter(getActivity(), roleRepository.hasRole(Role
				.CameraViewer));
		listView.setOnItemClickListener(this::onPersonClicked);

		searchEditText = (SearchEditText) fragmentView.findViewById(R.id.search);
		// Searching stays disabled until showPersons delivers the first data.
		searchEditText.setEnabled(false);

		ongoingShiftView.setOnClickListener(this::onOngoingClicked);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(final CharSequence s, final int start, final
			int count, final int after) {}

			@Override public void onTextChanged(final CharSequence s, final int start, final int
					before, final int count) {
				// Each text change filters the adapter by the whole current text, not by the
				// changed characters.
				adapter.filter(s.toString());
			}

			@Override public void afterTextChanged(final Editable s) {}
		});

		swipeContainer = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_container);
		// A pull starts presenter.refreshPersons; the spinner keeps running until the presenter
		// calls hideRefresh.
		swipeContainer.setOnRefreshListener(presenter::refreshPersons);
	}

	private void onPersonClicked(AdapterView<?> parent, View v, int position, long id) {
		// The clicked row position is mapped through the adapter, so the filtered list is used,
		// not the full one.
		Person person = (Person) adapter.getItem(position);
		presenter.setPerson(person);
	}

	private void onOngoingClicked(View v) {
		presenter.openOngoingShift();
	}

	@Override public void onResume() {
		super.onResume();

		view.addMessageView((MessageView) this);
		presenter.updateOngoingBanner();
		// Any shift created but never started is dropped before the list is shown again.
		presenter.removeUnstartedShift();
		// Re-attaching the adapter here pairs with setting it to null in onPause.
		listView.setAdapter(adapter);
	}

	@Override public void onPause() {
		super.onPause();

		listView.setAdapter(null);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();

		view.removeMessageView(this);
	}

	/**
	 * While loading, only the loading view is visible; the search field, list and hint are all
	 * hidden.
	 */
	@Override public void showLoading() {
		isLoading = true;

		scanHintView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		swipeContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override public void hideLoading() {
		isLoading = false;

		searchEditText.setVisibility(View.VISIBLE);
		// The scan hint returns only if the user has typed nothing and the keyboard is down,
		// mirroring the check in onKeyboardHidden.
		if (searchEditText.getText().length() == 0 && !isKeyboardShown) {
			scanHintView.setVisibility(View.VISIBLE);
		}
		listView.setVisibility(View.VISIBLE);
		swipeContainer.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override public void showPersons(RealmResults<Person> data, List<Person> inactiveList) {
		// First data arrival enables the search field that initViews disabled.
		searchEditText.setEnabled(true);
		adapter.updateData(data, inactiveList);
	}

	@Override public void showFetchError() {
		showWarning(R.string.failed_fetching_department_data);
	}

	@Override public void showNoPersonFound() {
		showWarning(R.string.rfid_no_person_found);
	}

	@Override public void setOngoingVisible(boolean visible) {
		ongoingShiftView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override public void showCannotStartShift() {
		showWarning(R.string.lss_cannot_start_new_shift);
	}

	@Override public void showRfidMismatch() {
		showWarning(R.string.lss_rfid_not_match_ongoing);
	}

	@Override public void hideRefresh() {
		swipeContainer.setRefreshing(false);
	}

	@Override public void showRefreshSuccess() {
		showMessage(R.string.person_refresh_success);
	}

	@Override public void showRefreshFailed() {
		showWarning(R.string.person_refresh_failed);
	}

	@Override public void onRfidScanned(String rfid) {
		// A scanned tag is passed on as is; the presenter looks up the person and reports if none
		// is found.
		presenter.onTagScanned(rfid);
	}

	@Override public void onYubicoScanned(String rfid) {

	}

	@Override public int getLayoutId() {
		return R.layout.fragment_lss_start;
	}

	@Override public String getScreenName() {
		return "LSS Start";
	}
}
