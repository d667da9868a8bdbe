/*
 * Drives the screen for one personnel activity: loading it, choosing its type, and recording its
 * start and stop. loadActivity looks the activity up for the session department and sets the view
 * up for a stopped, started or only planned activity. onActivitySelected creates the activity on
 * first use and saves the chosen type. Start and stop each save the time through DataManager, then
 * queue a start or end action with the server handler for the session department. attachView must
 * run before these methods, since they all call the view.
 */
package se.dravavia.tesapp.fragments.personnelactivity;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.SchedulePresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.PersonnelActivityView;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Activity;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.PersonnelActivity;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.PunchClockManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.tesrest.actionhandler.actions.EndActivityAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.StartActivityAction;
import se.dravavia.tesapp.tesrest.model.actiondata.activity.EndActivitySentData;
import se.dravavia.tesapp.tesrest.model.actiondata.activity.StartActivitySentData;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.Preconditions2;

public final class ActivityPresenter implements SchedulePresenter {

    private Navigator navigator;
    private PunchClockManager punchClockManager;
    private DataManager dataManager;
    /**
     * Shared by every method; null until loadActivity finds an activity or onActivitySelected
     * creates one.
     */
    private Activity activity;
    private PersonnelActivityView view;
    private RemoteActionSender actionSender;
    private AccessControl accessControl;
    private SessionUserPrefs sessionUserPrefs;

    public ActivityPresenter(DataManager dataManager, Navigator navigator, PunchClockManager punchClockManager, AccessControl accessControl, SessionUserPrefs sessionUserPrefs, RemoteActionSender actionSender) {
        this.dataManager = dataManager;
        this.navigator = navigator;
        this.punchClockManager = punchClockManager;
        this.accessControl = accessControl;
        this.sessionUserPrefs = sessionUserPrefs;
        this.actionSender = actionSender;
    }

    @Override public void attachView(BaseView view) {
        // The cast fails if the view does not implement PersonnelActivityView.
        this.view = (PersonnelActivityView) view;
    }

    @Override public void stop() {

    }

    @Override public void start() {
        view = null;

        // An activity that exists but was never started is handed to removeActivity, so a type
        // chosen without pressing start is not kept.
        if(activity != null && !activity.isActivityStarted()) {
            dataManager.removeActivity(activity);
        }
    }

    @Override public void detachView2() {

    }

    @Override public void loadActivity(String actId) {
        // When nothing is found, activity stays null, nothing is shown, and a later type selection
        // creates a new activity.
        activity = dataManager.getPersonnelActivity(actId, sessionUserPrefs.getDepartmentGuid());

        if(activity != null) {
            PersonnelActivity personnelActivity = activity.getPersonnelActivity();

            // Stopped is tested first, so an activity with both a start and a stop shows both
            // times and no button bar.
            if(activity.isActivityStopped()) {
                view.hideButtonBar();
                view.hideOngoing();
                view.showStartTime(activity.getStartDate());
                view.showStopTime(activity.getStopDate());
            } else if(activity.isActivityStarted()) {
                showActivityStarted();
            } else if (personnelActivity != null){
                // Planned end is start plus duration in minutes, for example 09:00 with 90 gives
                // 10:30.
                view.showTimes(personnelActivity.getStartDateTime(), DateHelper.addMinutes(personnelActivity.getStartDateTime(), personnelActivity.getDuration()));
            }

            view.setSelectedActivity(activity.getName());

            if (personnelActivity != null && !TextUtils.isEmpty(personnelActivity.getDescription())) {
                view.showDescription(personnelActivity.getDescription());
            }

            // The start button needs the ActionReg module for the activity's department.
            // startActivity checks the same thing.
            if (!accessControl.hasModuleForDepartment(Module.ActionReg, activity.getDepartment())) {
                view.hideStartButton();
            }
        }
    }

    private void showActivityStarted() {
        view.showStopButton();
        view.showOngoing();
        view.showStartTime(activity.getStartDate());
    }

    @Override public void chooseActivityType() {
        // The type is locked once the activity is planned or has started, so the list is not
        // opened.
        if(activity != null && (activity.getPersonnelActivity() != null || activity.isActivityStarted())) {
            return;
        }

        List parameterList = dataManager.getChoosableActivities();

        navigator.showParameters(R.string.activitylist, parameterList, this::onActivitySelected);
    }

    private void onActivitySelected(final Parameter parameter) {
        if (activity == null) {
            // Created lazily on first selection, in the session user's department.
            activity = dataManager.createPersonnelActivity(sessionUserPrefs.getDepartmentGuid());
        }

        dataManager.saveActivityType(activity, parameter.getText(), parameter.getId());

        view.setSelectedActivity(activity.getName());
    }

    @Override public void stopActivity(Date date) {
        // The stop time must be saved first because the sent data below reads it back with
        // getStopDate.
        dataManager.saveActivityStop(activity, date);

        EndActivityAction action = new EndActivityAction();
        action.setEndActivitySentData(new EndActivitySentData(actionSender.session.getPersonnelId(), activity.getActivityType(), activity.getId(), activity.getStartDate(), activity.getStopDate()));
        actionSender.serverHandler.addAction(action, actionSender.session.getDepartmentGuid());

        view.showTimeStopped();
        view.closeScreen();
    }

    @Override public void startActivity(Date date) {
        if (activity == null) {
            view.showMustChooseActivity();
            return;
        }

        // The ActionReg module check is enforced before anything is saved, even if the button was
        // somehow still reachable.
        Preconditions2.checkState(accessControl.hasModuleForDepartment( Module.ActionReg, activity.getDepartment()), "permission");

        punchClockManager.autoPunchClock();

        // Saving the start first lets the sent data read it back with getStartDate.
        dataManager.saveActivityStart(activity, date);

        StartActivityAction action = new StartActivityAction();
        action.setStartActivitySentData(new StartActivitySentData(actionSender.session.getPersonnelId(), activity.getActivityType(), activity.getId(), activity.getStartDate()));
        actionSender.serverHandler.addAction(action, actionSender.session.getDepartmentGuid());

        // Switches the view to the started state, which turns the start button into a stop button.
        showActivityStarted();
        view.showTimeStarted();
    }
}
