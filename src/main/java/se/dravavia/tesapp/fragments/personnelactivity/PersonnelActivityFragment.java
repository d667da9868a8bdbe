/*
 * Shows one personnel activity and lets the user pick its type and start or stop it, acting as the
 * view its presenter drives. setTitle stores the activity id under "ACT_ID", and onViewCreated
 * reads it back and asks the presenter to load it after initViews has bound the widgets. Clicks on
 * the activity label and the button go straight to the presenter. When the presenter reports a
 * started activity, showStopButton makes the same button send stop requests. The start and stop
 * time views share visibility rules, so their show methods must run in a set order.
 */
package se.dravavia.tesapp.fragments.personnelactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.SchedulePresenter;
import se.dravavia.tesapp.messages.PersonnelActivityView;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.VibratorHelper;
import se.dravavia.tesapp.views.TitleBar;

public final class PersonnelActivityFragment extends FlaggedPresenterFragment<SchedulePresenter, PersonnelActivityView> implements PersonnelActivityView {
    
    private TitleBar titleBar;
    private TextView selectActivityView;
    private TextView descriptionView;
    private TextView timeStartedView;
    private TextView timeStoppedView;
    private Button startButton;
    private TextView timeColonView;
    private View buttonBar;
    private View descriptionBox;
    private ApplicationSettings settings;

    /**
     * Builds a fresh fragment whose only argument is the id; a null id is stored too and later
     * reaches loadActivity as null.
     */
    public static PersonnelActivityFragment setTitle(String actId) {
        PersonnelActivityFragment fragment = new PersonnelActivityFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ACT_ID", actId);
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override public int getLayoutId() {
        return R.layout.fragment_personnel_activity;
    }

    @Override public void initViews(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);

        selectActivityView = (TextView) view.findViewById(R.id.select_activity);
        selectActivityView.setOnClickListener(this::onSelectActivityClicked);
        descriptionBox = view.findViewById(R.id.description_box);
        descriptionView = (TextView) view.findViewById(R.id.description);
        timeStartedView = (TextView) view.findViewById(R.id.time_started);
        timeStoppedView = (TextView) view.findViewById(R.id.time_stopped);
        timeColonView = (TextView) view.findViewById(R.id.time_colon);
        buttonBar = view.findViewById(R.id.button_bar);
        startButton = (Button) view.findViewById(R.id.start_activity);
        startButton.setOnClickListener(this::onStartActivityClicked);
    }

    /**
     * The presenter opens the activity list only when no type is fixed yet and the
     * activity has not started.
     */
    private void onSelectActivityClicked(View view) {
        presenter.chooseActivityType();
    }

    /**
     * A start without a chosen activity only
     * shows an error.
     */
    private void onStartActivityClicked(View view) {
        presenter.startActivity(new Date());
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading runs here, after the base class has bound the views, so the presenter's view
        // calls find the widgets set.
        presenter.loadActivity(getArguments() == null ? null : getArguments().getString("ACT_ID"));
    }

    @Override public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override public void showOngoing() {
        titleBar.setOngoing(true);
    }

    @Override public void hideOngoing() {
        titleBar.setOngoing(false);
    }

    /**
     * Used for stopped activities; hideStartButton below hides the same two views when the
     * department lacks the module.
     */
    @Override public void hideButtonBar() {
        buttonBar.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
    }

    @Override public void showStopButton() {
        startButton.setBackgroundResource(R.drawable.selector_stop_visit);
        // Replacing the listener turns the same button from start into stop. The stop handler
        // calls stopActivity, which records the stop time in the presenter.
        startButton.setOnClickListener(this::onStopActivityClicked);
    }

    private void onStopActivityClicked(View view) {
        presenter.stopActivity(new Date());
    }

    @Override public void setSelectedActivity(String name) {
        selectActivityView.setText(name);
    }

    @Override public void showTimeStopped() {
        // A stop gets a pulse pattern and a start a single 100 ms buzz, so the two can be told
        // apart by feel.
        VibratorHelper.vibratePattern(getActivity(), VibratorHelper.PULSE_SHORT_ALT);

        showInfoMessage(getString(R.string.time_stopped));
    }

    @Override public void showTimeStarted() {
        VibratorHelper.vibrateFor(getActivity(), 100L);

        showInfoMessage(getString(R.string.time_started));
    }

    @Override public void showMustChooseActivity() {
        showErrorMessage(R.string.must_choose_activity);
    }

    @Override public void showDescription(String desc) {
        descriptionBox.setVisibility(View.VISIBLE);
        descriptionView.setText(desc);
    }

    /**
     * This shows the stop time. showStartTime shows the start time and hides this view, so it has
     * to run first.
     */
    @Override public void showStopTime(Date date) {
        String time = DateHelper.formatTime(date);

        timeStoppedView.setText(time);
        timeStoppedView.setVisibility(View.VISIBLE);
    }

    @Override public void showTimes(Date startDate, Date stopDate) {
        // Settings are read from the app component on each call rather than injected.
        settings = TESApp.getComponent().getApplicationSettings();

        // With the setting off, planned times stay hidden.
        if(settings.getShowVisitTime()) {
            // Order matters: showStartTime hides the stopped view, so calling it second would hide
            // the stop time.
            showStartTime(startDate);
            showStopTime(stopDate);
        }
    }

    @Override public String getScreenName() {
        return "Personnel Activity";
    }

    @Override public void closeScreen() {
        // The presenter calls this after a stop, which returns to the previous screen on the back
        // stack.
        getFragmentManager().popBackStack();
    }

    @Override public void hideStartButton() {
        startButton.setVisibility(View.GONE);
        buttonBar.setVisibility(View.GONE);
    }

    @Override public void showStartTime(Date date) {
        timeStoppedView.setVisibility(View.GONE);

        String time = DateHelper.formatTime(date);

        timeStartedView.setText(time);
        timeStartedView.setVisibility(View.VISIBLE);
        // The colon is shown with the start time, whether or not a stop time follows.
        timeColonView.setVisibility(View.VISIBLE);
    }
}
