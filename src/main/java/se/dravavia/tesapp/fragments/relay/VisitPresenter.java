/*
 * Drives the visit detail screen. loadVisit fetches a visit through VisitDomain and fills the
 * view; later calls edit its name, times, exception and actions through DataManager, and use
 * lockManager for pickers and navigation. Saving queues an UpdateVisitAction only when DataManager
 * reports the visit as changed. Approval first checks a sign code, sends the update if the visit
 * changed, and then approves the visit. The visit field that loadVisit sets is state shared by the
 * other methods, so loadVisit must run first.
 */
package se.dravavia.tesapp.fragments.relay;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.callbacks.VisitContract;
import se.dravavia.tesapp.messages.DetailView;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.NoteDomain;
import se.dravavia.tesapp.domain.TesFeature;
import se.dravavia.tesapp.domain.VisitDomain;
import se.dravavia.tesapp.fragments.base.PersonPresenter;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.ApproveVisitsAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.UpdateVisitAction;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitVisitsReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.updatevisit.UpdateVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.updatevisit.UpdateVisitSentData;

public final class VisitPresenter extends PersonPresenter<DetailView> implements VisitContract {

    final VisitDomain interactor;
    private final AccessControl moduleAccess;
    private final NoteDomain actionRules;
    private final ServerHandler serverHandler;
    private final SessionUserPrefs loginManager;
    private final FeatureManager featureToggles;
    private final ApplicationSettings applicationSettings;
    /**
     * Set by loadVisit; most methods read it, so calling them before loadVisit throws
     * NullPointerException.
     */
    Visit visit;

    public VisitPresenter(
            DataManager dataManager,
            Navigator navigator,
            VisitDomain interactor,
            AccessControl moduleAccess,
            NoteDomain actionRules,
            ServerHandler serverHandler,
            SessionUserPrefs loginManager,
            FeatureManager featureToggles,
            ApplicationSettings applicationSettings) {
        super(navigator, dataManager);
        this.interactor = interactor;
        this.moduleAccess = moduleAccess;
        this.actionRules = actionRules;
        this.serverHandler = serverHandler;
        this.loginManager = loginManager;
        this.featureToggles = featureToggles;
        this.applicationSettings = applicationSettings;
    }

    @Override
    public void editName() {
        // The callback renames the visit through the interactor and then redraws only the header;
        // cancelling changes nothing.
        lockManager.showVisitNameDialog(visit.getName(), interactor.getVisitNameParameters(), new VisitNameDialog.VisitNameCallback() {
            @Override
            public void onNameChosen(String visitName) {
                interactor.renameVisit(visit, visitName);
                refreshHeader();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void loadVisit(String id) {
        visit = interactor.getVisit(id);
        refreshHeader();
        view.showActions(visit.getActions(), visit.isPlanned());
        // Only the visit's first person becomes the screen's person, so the person list must hold
        // at least one entry or get(0) throws.
        setPerson(visit.getPersons().get(0));
        // The approve button is shown only when the VisitApproval feature is enabled.
        if(featureToggles.isTesFeatureEnabled(TesFeature.VisitApproval)) {
            view.showApproveButton();
        }
        // TextUtils.isEmpty treats null and "" alike; only a non-empty exception id shows the
        // exception field and its reason.
        if(!TextUtils.isEmpty(visit.getExceptionId())) {
            view.showExceptionField();
            view.showExceptionReason(visit.getExceptionReason());
        }
    }

    @Override
    public void chooseMissedException() {
        showExceptionPicker(R.string.choose_exception_missed, interactor.getMissedVisitParameters());
    }

    @Override
    public void chooseCanceledException() {
        showExceptionPicker(R.string.choose_exception_canceled, interactor.getCancelledVisitParameters());
    }

    /**
     * Both exception pickers send the chosen parameter to applyException, so the missed and
     * canceled paths differ only in title and options.
     */
    private void showExceptionPicker(int titleId, List<se.dravavia.tesapp.data.models.Parameter> parameters) {
        lockManager.showParameters(titleId, parameters, this::applyException);
    }

    @Override
    public void stop() {

    }

    private void applyException(Parameter exception) {
        // The exception is saved first, and its text is then shown as the reason, so the label
        // matches what was stored.
        dataManager.updateVisitException(visit, exception);
        view.showExceptionReason(exception.getText());
    }

    @Override
    public void showActionPicker(Action action, int position) {
        // The edit dialog opens only if the visit's department has the ActionReg module; otherwise
        // the tap does nothing. The third argument is true only from position 2 on (false for
        // positions 0 and 1), and time editing depends on the EditActionTime feature.
        if(moduleAccess.hasModuleForDepartment(Module.ActionReg, visit.getDepartment())) {
            view.showEditActionDialog(action, new ActionCallbacks(), position > 1, featureToggles.isDm80FeatureEnabled(Dm80Feature.EditActionTime));
        }
    }

    void refreshHeader() {
        view.showVisitName(visit.getName());
        view.showStartTime(visit.getStartDate());
        view.showStopTime(visit.getEndDate());
    }

    @Override
    public boolean isCurrentDepartmentInactive() {
        // Planned visits take their inactive state from their schedule visit; other visits take it
        // from the department record looked up by the visit's department.
        return visit.isPlanned() ? visit.getScheduleVisit().isInactive()
            : isInactiveIn(dataManager.getDepartment(visit.getDepartment()));
    }

    public void chooseActionException(Action action) {
        // Missed parameters come first, then canceled ones, all in one picker; the chosen one is
        // applied only to this action.
        List<Parameter> exceptions = new ArrayList<>();
        exceptions.addAll(interactor.getMissedVisitParameters());
        exceptions.addAll(interactor.getCancelledVisitParameters());
        lockManager.showParameters(R.string.action_exception, exceptions, exception ->
                applyActionException(action, exception));
    }

    @Override
    public void navigateToServiceSelectionForVisit() {
        lockManager.navigateToServiceSelection(visit.getID());
    }

    @Override
    public void editVisitTime() {
        view.showVisitTimeDialog(visit);
    }

    @Override
    public void setVisitTime(Date startTime, Date stopTime) {
        // The times are stored, and the view then shows the values passed in rather than values
        // read back from the visit.
        dataManager.saveVisitTime(visit, startTime, stopTime);
        view.showStartTime(startTime);
        view.showStopTime(stopTime);
    }

    @Override
    public void applyBackup(boolean restore) {
        // true restores the visit from its backup; false discards the backup, found by the visit's
        // id.
        if(restore) {
            dataManager.restoreVisitFromBackup(visit);
        } else {
            dataManager.removeBackupVisit(visit.getID());
        }
    }

    @Override
    public void saveVisit() {
        // An unchanged visit queues nothing, but the screen navigates up in both cases.
        if(!dataManager.isVisitUnchanged(visit)) {
            UpdateVisitAction action = buildUpdateAction();
            serverHandler.addAction(action, loginManager.getDepartmentGuid());
        }
        lockManager.navigateUp();
    }

    @Override
    public void requestApproval() {
        // The sign dialog hands the entered code to verifyAndSave.
        view.showSignDialog(this::verifyAndSave);
    }

    @Override
    public void detachView() {

    }

    private UpdateVisitAction buildUpdateAction() {
        UpdateVisitSentData sentData = new UpdateVisitSentData();
        fillUpdateData(visit, sentData);
        UpdateVisitAction action = new UpdateVisitAction();
        action.setUpdateVisitData(sentData);
        return action;
    }

    /**
     * There are three outcomes. An empty or null code asks for the password and leaves the dialog
     * open. A code accepted by checkCredentials, with the external-login setting passed along,
     * closes the dialog and continues. Any other code reports wrong credentials.
     */
    private void verifyAndSave(String code) {
        if(TextUtils.isEmpty(code)) {
            view.showMissingPassword();
        } else if(loginManager.checkCredentials(code, applicationSettings.isExternalLogin())) {
            view.dismissSignDialog();
            // A changed visit is sent first, and approval follows only after the update reply
            // arrives on the main thread; an unchanged visit is approved at once. An update error
            // goes to logError, so no approval follows it.
            if(!dataManager.isVisitUnchanged(visit)) {
                UpdateVisitAction action = buildUpdateAction();
                serverHandler.addAction(action, loginManager.getDepartmentGuid())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onVisitUpdated, VisitPresenter::logError);
            } else {
                approveVisit();
            }
        } else {
            view.showWrongCredentials();
        }
    }

    private void onVisitUpdated(UpdateVisitReceivedData receivedData) throws Exception {
        approveVisit();
    }

    private void approveVisit() {
        List<String> visits = new ArrayList<>();
        visits.add(visit.getID());
        // The approval covers just this one visit id and is stamped with the session's personnel
        // id and the current time.
        ApproveVisitSentData sentData = new ApproveVisitSentData(loginManager.getPersonnelId(), new Date(), visits);
        ApproveVisitsAction action = new se.dravavia.tesapp.tesrest.actionhandler.actions.ApproveVisitsAction();
        action.setApproveVisitSentData(sentData);
        // Only the visits the server reports as approved are marked approved locally
        serverHandler.addAction(action, loginManager.getDepartmentGuid())
                .subscribeOn(Schedulers.io())
                .flatMap(VisitPresenter::toVisitStream, false)
                .filter((Predicate<ApproveVisitVisitsReceivedData>) VisitPresenter::isApproved)
                .map(VisitPresenter::toVisitGuid)
                .toList().toObservable()
                .subscribe((Consumer<List>) this::onApproved, VisitPresenter::logError);
        // The view reports that approval is in progress, and navigation moves up right away,
        // before any reply. onApproved updates local data later from the io-thread chain.
        view.showApprovingVisits();
        lockManager.navigateUp();
    }

    /**
     * Flattens one reply into its per-visit entries so each entry can be filtered on its own.
     */
    private static ObservableSource<ApproveVisitVisitsReceivedData> toVisitStream(ApproveVisitReceivedData receivedData) throws Exception {
        return Observable.fromIterable(receivedData.visits);
    }

    private static boolean isApproved(ApproveVisitVisitsReceivedData visitData) throws Exception {
        return visitData.approved;
    }

    private static String toVisitGuid(ApproveVisitVisitsReceivedData visitData) throws Exception {
        return visitData.visitGuid;
    }

    /**
     * Receives the guids of the approved visits, which is an empty list when toList sees none, and
     * marks them approved in local storage.
     */
    private void onApproved(List visitGuids) throws Exception {
        dataManager.approveVisits(visitGuids);
    }

    /**
     * Copies each field the update sends: the visit id, name and status, the ids of its persons in
     * list order, the start and stop dates, the exception id and reason, and the actions mapped to
     * DTOs.
     */
    private static void fillUpdateData(Visit visit, UpdateVisitSentData sentData) {
        sentData.id = visit.getID();
        sentData.name = visit.getName();
        sentData.status = visit.getStatus();
        List<String> personnelIds = new ArrayList<>();
        for(Person person : visit.getPersons()) {
            personnelIds.add(person.getID());
        }
        sentData.personIds = personnelIds;
        sentData.startTime = visit.getStartDate();
        sentData.stopTime = visit.getEndDate();
        sentData.exceptionId = visit.getExceptionId();
        sentData.exceptionText = visit.getExceptionReason();
        sentData.actions = DtoMapper.toActionDtos(visit.getActions());
    }

    private void applyActionException(Action action, Parameter exception) {
        // The exception is saved to the action, and then the action list is redrawn.
        dataManager.setActionException(action, exception);
        view.refreshActions();
    }

    /**
     * Listener for the edit action dialog. Saving opens the time or count editor, exception
     * handling opens the combined exception picker, restore asks DataManager to restore the action
     * from its exception, and an update removes the action from both the view and the visit.
     */
    private final class ActionCallbacks implements EditActionDialog.EditActionListener {
        @Override
        public void onSaveRequested(Action action) {
            view.showEditTimeDialog(action, new TimeCountCallbacks());
        }

        @Override
        public void onExceptionHandled(Action action) {
            chooseActionException(action);
        }

        @Override
        public void onRestoreRequested(Action action) {
            dataManager.restoreActionFromException(action);
            view.refreshActions();
        }

        @Override
        public void onActionUpdated(Action updatedAction) {
            view.removeAction(updatedAction);
            dataManager.removeOneActionFromVisit(visit, updatedAction);
        }
    }

    private final class TimeCountCallbacks implements EditTimeDialog.ValueListener {

        @Override
        public void onValueConfirmed(Action action, int value) {

            // One value field serves both kinds of action: time-selection actions store it as a
            // time, all others as a count.
            if(action.isTimeSelection()) {
                dataManager.setActionTime(action, value);
            } else {
                dataManager.setActionCount(action, value);
            }

            // The action is then marked as manually selected, whichever kind of value was set.
            dataManager.setActionManualSelection(action, true);

            view.refreshActions();
        }

    }

    private static void logError(Throwable throwable) throws Exception {

    }
}
