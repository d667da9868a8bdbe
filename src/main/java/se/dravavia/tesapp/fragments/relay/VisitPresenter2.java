/*
 * Drives the screen for a single visit. It loads the visit by id, draws its state to the VisitView
 * (not started, ongoing, or stopped/done), and turns user input into VisitDomain start and end
 * calls or into remote actions queued for the server. Starting and ending can be gated by the
 * first person's Bluetooth lock. That path runs through a confirmation dialog, an optional key
 * chain picker, and then either a direct LockAssistant lock/unlock or an asynchronous findLock
 * whose result is re-posted to the data manager thread. The lockPending and unlockPending flags
 * are shared between the lock flows and the dialog's No branch, and they decide what happens when
 * the user declines. setVisitData must run before any other method because nearly all of them read
 * the visit field. stop disposes the stored Rx subscriptions.
 */
package se.dravavia.tesapp.fragments.relay;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import timber.log.Timber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.VisitCallbacks;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.NextPlannedVisitInfo;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.PerformerRelay;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.NoteDomain;
import se.dravavia.tesapp.domain.PerformerRelayDomain;
import se.dravavia.tesapp.domain.TesFeature;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.domain.VisitDomain;
import se.dravavia.tesapp.fragments.base.PersonPresenter;
import se.dravavia.tesapp.fragments.lockscan.LockSearchFragment;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.VisitView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.CancelVisitAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PostNoteAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RejectVisitAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.UndoAction;
import se.dravavia.tesapp.tesrest.model.actiondata.note.PostNoteSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.NonFinishedVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.StartVisitSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.ActionDto;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.DialogHelper.YesNoListener;
import se.dravavia.tesapp.util.Preconditions2;
import se.dravavia.tesapp.util.RfidUtils;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class VisitPresenter2 extends PersonPresenter<VisitView> implements VisitCallbacks {
    /**
     * Copied from the startConfirmation argument of setVisitData and cleared after a start, after
     * a Lock-verified end, by onDisableLock, or when the visit has no external schedule id. While
     * true, startVisitAfterLock ends the visit with Lock verification without showing any lock
     * dialog.
     */
    private boolean confirmVisitToggle;
    /**
     * Starts true and only onDisableLock clears it. Once false, startVisitAfterLock never opens
     * the lock dialog and ends the visit with None verification.
     */
    private boolean bluetoothLockEnabled = true;
    /**
     * Set before the lock dialog opens in startVisitAfterLock. If the user answers No in that
     * dialog, the visit ends with None verification and the screen closes.
     */
    boolean lockPending;
    /**
     * Set by onUnlockClicked. If the user answers No in the lock dialog and lockPending is not
     * set, the visit starts with None verification.
     */
    boolean unlockPending;
    /**
     * Loaded in setVisitData. Most methods dereference it without a null check.
     */
    Visit visit;
    private String groupTitle;
    /**
     * The last dialog returned by showLockDialog. It is kept so that a second request does not
     * stack another dialog while this one is still showing.
     */
    private MasterDialog lockDialog;

    /**
     * The disposables in this group are released in stop. relaySubscription is assigned by
     * subscribeToBaton and zeroRelaySubscription by subscribeToRelays.
     */
    private Disposable relaySubscription;
    private Disposable zeroRelaySubscription;
    private PerformerRelayDomain relayRepository;
    NoteDomain visitService;
    /**
     * Assigned only by checkNotes. The fetch started in subscribeToNotes is not stored here.
     */
    private Disposable notesSubscription;
    VisitDomain visitManager;

    /**
     * Scanner used for findLock, createDevice and stopScanning. The inherited lockManager field is
     * the Navigator that opens dialogs and screens.
     */
    LockScanner lockManager3;

    private ApplicationSettings settings;
    private FeatureManager featureChecker;
    private AccessControl actionPermissions;
    private final SessionUserPrefs loginManager;

    private LockAssistant personLockHelper;


    /**
     * The Navigator parameter goes to the superclass and is later reached as lockManager, while
     * the LockScanner is kept as lockManager3. Settings come from the application component rather
     * than from a parameter and are only read for the planned time range in updateView.
     */
    public VisitPresenter2(DataManager dataManager, Navigator lockManager, LockScanner lockManager3,
                           LockAssistant lockHelper, AccessControl actionPermissions,
                           PerformerRelayDomain relayRepository, NoteDomain visitService,
                           VisitDomain visitManager,
                           FeatureManager featureChecker,
                           String groupBackTitle,
                           SessionUserPrefs loginManager) {
        super(lockManager, dataManager);
        this.lockManager3 = lockManager3;
        this.personLockHelper = lockHelper;
        this.actionPermissions = actionPermissions;
        this.relayRepository = relayRepository;
        this.visitService = visitService;
        this.visitManager = visitManager;
        this.featureChecker = featureChecker;
        this.groupTitle = groupBackTitle;
        this.loginManager = loginManager;
        settings = TESApp.getComponent().getApplicationSettings();
    }

    /**
     * Returns false only once the visit is done. It guards renaming, navigation, adding persons
     * and notes.
     */
    private boolean isEditable() {
        if (visit.isDone()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing unless the user has the ActionReg module for the visit's department, and
     * nothing for an already stopped visit. For an ongoing visit, persons and actions are
     * required. With confirm set, the short-visit check runs and the visit ends with RFID
     * verification while the screen stays open. Without confirm, it goes through the lock flow in
     * startVisitAfterLock. A visit that has not started is started with RFID verification when
     * confirm is set, and with Lock verification otherwise.
     */
    private void handleStartStop(boolean confirm) {
        if (actionPermissions.hasModuleForDepartment(Module.ActionReg, visit.getDepartment())) {
            if (visit.isVisitStarted() && !visit.isVisitStopped()) {
                if (!hasPersonsAndActions()) {
                    return;
                }
                if (confirm) {
                    confirmStopVisit(new YesNoListener() {
                        @Override
                        public void onYes() {
                            setVisitStateWithFlag(VerificationMethod.RFID, false);
                        }

                        @Override
                        public void onNo() {}
                    });
                } else {
                    startVisitAfterLock();
                }
            } else if (!visit.isVisitStarted()) {
                if (confirm) {
                    setVisitState(VerificationMethod.RFID);
                } else {
                    setVisitState(VerificationMethod.Lock);
                }
                // Cleared after starting, so the later stop goes through the lock dialog instead
                // of ending directly with Lock verification.
                confirmVisitToggle = false;
            }
        }
    }

    /**
     * Returns quietly when no view is attached. Exactly one of three branches runs: stopped or
     * done (read-only), started (stop and undo), or not started (start button and planned time).
     * The ActionReg check at the end then overrides buttons that were shown for departments
     * without that module.
     */
    void updateView() {
        if (view != null) {
            // The flag is true only for a visit that is neither planned nor done.
            view.showVisitName(visit.getName(), !visit.isPlanned() && !visit.isDone());
            if (actionPermissions.hasModuleForDepartment(Module.ActionReg,
                    visit.getDepartment()) && !visit.isDone()) {
                view.showAddActionButton();
            } else {
                view.hideAddActionButton();
            }
            if ((visit.isVisitStopped() || (visit.isDone()))) {
                view.hideButtonBar();
                view.hideDeviationsButton();
                view.setPlannedColor(visit.isPlanned());
                view.showStartTime(visit.getStartDate());
                view.showStopTime(visit.getEndDate());
                view.hideAddNoteButton();
                view.hideRecordRelayButton();

                hideVisitNameIfEmpty();
                showExceptionReason();
                view.showActionsReadOnly();
                view.showAllDoneIcons();

                // Approved or attested visits hide the edit button even when an editing feature is
                // enabled.
                if (visit.isApproved() || visit.isAttested()) {
                    view.hideEditVisitButton();
                } else if (featureChecker.isDm80FeatureEnabled(Dm80Feature.EditVisit)
                        || featureChecker.isTesFeatureEnabled(TesFeature.AppVisitEditing)) {
                    view.showEditVisitButton();
                } else {
                    view.hideEditVisitButton();
                }
            } else if (visit.isVisitStarted()) {
                view.showStopButton();
                // The undo button is only offered when the session reports that the undo endpoint
                // exists, and is otherwise left as it was.
                if (loginManager.isUndoVisitEndPointImplemented()) {
                    view.showUndoButton();
                }
                showDeviationsButton();
                view.showOngoing();
                view.showStartTime(visit.getStartDate());
                view.hideEditVisitButton();
            } else {
                view.hideEditVisitButton();
                view.showStartButton();
                showDeviationsButton();
                if (visit.isPlanned() && settings.getShowVisitTime()) {
                    // The range runs from the schedule start to that start plus the schedule
                    // duration passed to DateHelper.addMinutes. With a 09:00 start and a duration
                    // of 45 it shows 09:00 to 09:45.
                    view.showTimeRange(visit.getScheduleVisit().getStartDateTime(), DateHelper.addMinutes(visit.getScheduleVisit().getStartDateTime(), visit.getScheduleVisit().getDuration()));
                }
                view.setPlannedColor(visit.isPlanned());
            }

            // Runs after the branches above, so a department without ActionReg hides the button
            // bar and locks action editing whatever the visit state.
            if (!actionPermissions.hasModuleForDepartment(Module.ActionReg, visit.getDepartment())) {
                view.hideButtonBar();
                view.hideDeviationsButton();
                view.disableActionEditing();
                view.hideActionDoneIcons();
            }
        }
    }

    /**
     * Ungrouped visits always get the button. Grouped visits get it only when at least one person
     * is attached.
     */
    private void showDeviationsButton() {
        if (!visit.isGroupedVisit() || visit.getPersons().size() > 0) {
            view.showDeviationsButton();
        }
    }

    /**
     * The reason is shown only when an exception id is stored, which is set by saveVisitException.
     */
    private void showExceptionReason() {
        if (!TextUtils.isEmpty(visit.getExceptionId())) {
            view.showExceptionReason(visit.getExceptionReason());
        }
    }

    private void hideVisitNameIfEmpty() {
        if (TextUtils.isEmpty(visit.getName())) {
            view.hideVisitName();
        }
    }

    /**
     * Only planned visits reach the schedule details, and the code assumes a planned visit has a
     * non-null schedule visit. Each part (co-worker, next visit, description, note) is shown only
     * when present or non-empty.
     */
    private void showScheduleInfo() {
        if (view == null) {
            return;
        }

        if (!visit.isPlanned()) {
            return;
        }

        ScheduleVisit scheduleVisit = visit.getScheduleVisit();
        if (scheduleVisit.getCoWorker() != null) {
            view.showCoWorker(scheduleVisit.getCoWorker().getPersonnel(), scheduleVisit.getCoWorker().isMainVisit());
        }
        if (scheduleVisit.getNextPlannedVisit() != null) {
            NextPlannedVisitInfo nextPlannedVisit = scheduleVisit.getNextPlannedVisit();
            // A next planned visit without personnel is skipped entirely.
            if (!TextUtils.isEmpty(nextPlannedVisit.getPersonnel())) {
                view.showNextVisit(nextPlannedVisit.getDateTime(), nextPlannedVisit.getPersonnel(), nextPlannedVisit.getVisitName());
            }
        }

        if (!TextUtils.isEmpty(scheduleVisit.getDescription())) {
            view.showDescription(scheduleVisit.getDescription());
        }
        if (!TextUtils.isEmpty(scheduleVisit.getNote())) {
            view.showVisitNote(scheduleVisit.getNote());
        }
    }

    /**
     * Visits that come from a schedule cannot be renamed and only show a notice. Other editable
     * visits open the name dialog, and the chosen name is stored through renameVisit and the view
     * redrawn. Cancelling leaves the name unchanged.
     */
    @Override
    public void onStartVisitClicked() {
        if (isEditable()) {
            boolean keepLooksUp;
            if (visit.getScheduleVisit() != null){
                view.showCannotRename();
                keepLooksUp = false;
            } else {
                keepLooksUp = true;
            }

            if (keepLooksUp) {
                lockManager.showVisitNameDialog(visit.getName(), visitManager.getVisitNameParameters(), new VisitNameDialog.VisitNameCallback() {
                    @Override
                    public void onNameChosen(String name) {
                        visitManager.renameVisit(visit, name);
                        updateView();
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        }
    }

    @Override
    public void onDetailsClicked() {
        if (isEditable()) {
            lockManager.navigateToServiceSelection(visit.getID());
        }
    }

    @Override
    public void onNavigateClicked() {
        if (isEditable()) {
            lockManager.navigateToPersonSelection(visit.getID());
        }
    }

    @Override
    public void onCallCoWorker() {
        // Expects a schedule visit with a co-worker. The phone number is trimmed before calling,
        // and a null or empty number shows a warning instead.
        if (!TextUtils.isEmpty(visit.getScheduleVisit().getCoWorker().getPhone())) {
            String phoneNumber = visit.getScheduleVisit().getCoWorker().getPhone().trim();
            lockManager.callNumber(phoneNumber);
        } else {
            view.showMissingPhoneNumber();
        }
    }

    @Override
    public void onPersonClicked(Person person) {
        // Opens the person screen even when the visit is done, unlike the other click handlers.
        lockManager.navigateToPerson(person.getID());
    }

    /**
     * A grouped visit with no persons must get a person first. Otherwise the missed/cancelled
     * exception choice is offered.
     */
    @Override
    public void onAddPersonClicked() {
        if (isEditable()) {
            if (visit.isGroupedVisit() && visit.getPersons().size() <= 0) {
                view.showMustChoosePerson();
            } else {
                view.showExceptionChoice();
            }
        }
    }

    /**
     * The same checks as an ongoing visit in handleStartStop. Persons and actions must exist, a
     * visit younger than 30 seconds asks for confirmation, and then the lock flow ends the visit
     * and closes the screen.
     */
    @Override
    public void onStopVisitRequested() {
        if (!hasPersonsAndActions()) {return;}
        confirmStopVisit(new YesNoListener() {
            @Override
            public void onYes() {
                startVisitAfterLock();
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Compares elapsed milliseconds with 30000. A visit started at 10:00:00 and stopped at
     * 10:00:20 gives 20000, so the short-visit dialog is shown. At 10:00:45 the value is 45000, so
     * onYes runs at once. Requires a non-null start date.
     */
    private void confirmStopVisit(YesNoListener listener) {
        if (Calendar.getInstance().getTime().getTime() - visit.getStartDate().getTime() < 30000) {
            lockManager.showSelectionDialog(R.string.short_visit, R.string.confirm_stop_visit,
                    true, listener);
        } else {
            listener.onYes();
        }
    }

    /**
     * Every path here ends the visit with done set to true and closes the screen. Grouped visits
     * end with None verification. A confirmed toggle ends with Lock verification. Otherwise the
     * lock dialog is tried.
     */
    void startVisitAfterLock() {
        if (visit.isGroupedVisit()) {
            setVisitStateWithFlag(VerificationMethod.None, true);
        } else if (confirmVisitToggle) {
            setVisitStateWithFlag(VerificationMethod.Lock, true);
            confirmVisitToggle = false;
        } else {
            lockPending = true;
            // Stays true when the Bluetooth lock is disabled or showLockDialog returns false (no
            // adapter, grouped visit, or no personal locks), and the visit then ends at once with
            // None verification. When the dialog is shown, ending waits for the lock callback or
            // the dialog's No answer.
            boolean pending = true;


            if (bluetoothLockEnabled) { if (showLockDialog(R.string.button_lock, R.string.try_to_lock,
                    new LockCallback() {
                        @Override
                        public void onLockInfo(LockInfo lockInfo) {handleLockInfo(lockInfo);}
                        @Override
                        public void onLockInfoAlt(LockInfo lockInfo) {handleLockInfo(lockInfo);}

                        private void handleLockInfo(final LockInfo lockInfo) {
                            // ACE device types (5 to 10) are first located with findLock and the
                            // result arrives asynchronously. BT and Gear locks get a device built
                            // straight from the stored address and are used at once.
                            if (lockInfo.isAceLock()){
                                view.showFindingLock();
                                lockManager3.findLock((success, message, lockDevice) -> {onLockResultAsync(lockInfo, success, message, lockDevice);}, lockInfo.getDeviceAddress());
                            }else {
                                LockDevice lockDevice3 = lockManager3.createDevice(lockInfo, lockInfo.getDeviceAddress());
                                lockAndStartVisit(lockInfo, lockDevice3);
                            }

                        }
                    }, LockSearchFragment.FilterMode.GATE)) { pending = false; } }

            if (pending) {
                setVisitStateWithFlag(VerificationMethod.None, true);
            }
        }
    }

    /**
     * Always uses the visit's first person. The completion callback ends the visit with Lock
     * verification and closes the screen.
     */
    private void lockAndStartVisit(LockInfo lockInfo, LockDevice lockDevice3) {
        personLockHelper.lock(visit.getPersons().get(0), lockDevice3, lockInfo, () -> startVisitAfterLockCallback());
    }

    private void startVisitAfterLockCallback() {
        setVisitStateWithFlag(VerificationMethod.Lock, true);
    }

    /**
     * The findLock result is re-posted to the data manager thread before the visit or view is
     * used. The message argument is not used.
     */
    private void onLockResultAsync(final LockInfo lockInfo, final boolean status, String message, final LockDevice lockDevice3) {
        dataManager.runOnDataManagerThread(() -> VisitPresenter2.this.onLockResult(status, lockInfo, lockDevice3));
    }

    private void onLockResult(boolean status, LockInfo lockInfo, LockDevice lockDevice3) {
        // On success the lock helper runs and its callback ends the visit with Lock verification.
        // On failure the visit state is left as it is, and the user is told the lock was not found.
        if (status) {
            if (view != null) {
                view.dismissFindingLock();
            }
            lockAndStartVisit(lockInfo , lockDevice3);
        } else {
            if (view != null) {
                view.dismissFindingLock();
                view.showLockMissing();
            }
        }
    }

    /**
     * Persons are checked before actions, so only the first missing item is reported.
     */
    private boolean hasPersonsAndActions() {
        if (visit.getPersons().isEmpty()) {
            view.showMustChoosePerson();
            return false;
        }
        if (visit.getActions().isEmpty()) {
            view.showNoActionsSelected();
            return false;
        }
        return true;
    }

    /**
     * Despite the flag name, this always calls endVisit with the given verification method. When
     * done is true the screen closes. When it is false the screen stays and is redrawn, schedule
     * info is shown again, and the relay and note subscriptions are renewed. The view is told the
     * visit ended before endVisit runs.
     */
    private void setVisitStateWithFlag(VerificationMethod verificationData, boolean done) {
        if (view != null) {
            view.showVisitEnded();
        }
        visitManager.endVisit(visit, verificationData);

        if (done) {
            if (view != null) {
                view.closeScreen();
            }
        } else {
            updateView();
            showScheduleInfo();
            subscribeToBaton();
            subscribeToNotes();
        }
    }

    /**
     * Unlocking leads to starting the visit. If no lock dialog can be shown, the visit starts at
     * once with None verification. The lock paths unlock first and then start with Lock
     * verification.
     */
    @Override
    public void onUnlockClicked() {
        unlockPending = true;

        if (!showLockDialog(R.string.button_unlock, R.string.try_to_unlock,
                new LockCallback() {
                    @Override
                    public void onLockInfo(LockInfo lockInfo) {handleLockInfo(lockInfo);}
                    @Override
                    public void onLockInfoAlt(LockInfo lockInfo) {handleLockInfo(lockInfo);}

                    private void handleLockInfo(final LockInfo lockInfo) {
                        // ACE locks are first located asynchronously with findLock. Other locks
                        // get a device built from the stored address and are unlocked at once.
                        if (lockInfo.isAceLock()){
                            view.showFindingLock();
                            lockManager3.findLock((success, message, lockDevice) -> {onUnlockResultAsync(lockInfo, success, message, lockDevice);}, lockInfo.getDeviceAddress());
                        }else {
                            VisitPresenter2.this.unlockAndStopVisit(lockInfo, lockManager3.createDevice(lockInfo, lockInfo.getDeviceAddress()));
                        }

                    }
                }, LockSearchFragment.FilterMode.PERSONAL)) {
        setVisitState(VerificationMethod.None);

        }
    }

    /**
     * Unlocks with the first person's credentials. On completion, onUnlockResult starts the visit
     * and opens the lock upgrade screen for the same lock.
     */
    private void unlockAndStopVisit(LockInfo lockInfo3, LockDevice lockDevice3) {
        personLockHelper.unlock(visit.getPersons().get(0), lockDevice3, lockInfo3, () -> onUnlockResult(lockInfo3));

    }

    private void onUnlockResult(LockInfo lockInfo3) {
        setVisitState(VerificationMethod.Lock);
        lockManager.navigateToLockUpgrade(lockInfo3);
    }

    private void onUnlockResultAsync(final LockInfo lockInfo3, final boolean status, String message, final LockDevice lockDevice3) {
        dataManager.runOnDataManagerThread(() -> VisitPresenter2.this.onUnlockResultHandler(status, lockInfo3, lockDevice3));
    }

    /**
     * Mirrors onLockResult. On success the unlock runs, and on failure the visit stays unstarted
     * and the lock-missing message is shown.
     */
    private void onUnlockResultHandler(boolean status, LockInfo lockInfo3, LockDevice lockDevice3) {
        if (status) {
            if (view != null) {
                view.dismissFindingLock();
            }
            unlockAndStopVisit(lockInfo3, lockDevice3);
        } else {
            if (view != null) {
                view.dismissFindingLock();
                view.showLockMissing();
            }
        }
    }

    /**
     * Missed reasons lead to a RejectVisitAction in saveVisitException.
     */
    @Override
    public void onMissedExceptionClicked() {
        showExceptionDialog(R.string.choose_exception_missed, visitManager.getMissedVisitParameters(), true);
    }

    /**
     * Cancelled reasons lead to a CancelVisitAction in saveVisitException.
     */
    @Override
    public void onCanceledExceptionClicked() {
        showExceptionDialog(R.string.choose_exception_canceled, visitManager.getCancelledVisitParameters(), false);
    }

    private void showExceptionDialog(int titleId, List<Parameter> params, final boolean missed) {
        lockManager.showParameters(titleId, params, parameter -> {
            saveVisitException(missed, parameter);
        });
    }

    /**
     * The order matters. An unstarted visit first gets a start now with None verification, then
     * the exception and the done state are stored, and only after that is the payload built, so it
     * carries the start, end and exception id just saved. Both branches build the same
     * NonFinishedVisitSentData and differ only in the action type, which is queued under the
     * visit's department. The screen then closes.
     */
    private void saveVisitException(boolean missed, Parameter parameter) {
        Preconditions2.checkNotNull(parameter, "reason");
        if (!visit.isVisitStarted()) {
            visitManager.dataManager.saveVisitStart(visit, new Date(), VerificationMethod.None);
        }
        visitManager.dataManager.saveVisitException(visit, parameter);
        visitManager.dataManager.saveVisitDone(visit);
        if (missed) {
            RemoteActionSender sender = visitManager.actionSender;
            List<String> personIds = RemoteActionSender.getPersonIds(visit);
            List<ActionDto> actionDtos = DtoMapper.toActionDtos(visit.getActions());
            NonFinishedVisitSentData data = new NonFinishedVisitSentData(visit.getID(), visit.getName(), personIds,
                    actionDtos, visit.getStartDate(), visit.getStartVerification(), visit.getEndDate(),
                    visit.getEndVerification(), visit.isTimeChanged(), visit.getExceptionId());
            RejectVisitAction action = new RejectVisitAction();
            action.setNonFinishedVisitSentData(data);
            sender.serverHandler.addAction(action, visit.getDepartment());
        } else {
            RemoteActionSender sender = visitManager.actionSender;
            List<String> personIds = RemoteActionSender.getPersonIds(visit);
            List<ActionDto> actionDtos = DtoMapper.toActionDtos(visit.getActions());
            NonFinishedVisitSentData data = new NonFinishedVisitSentData(visit.getID(), visit.getName(), personIds,
                    actionDtos, visit.getStartDate(), visit.getStartVerification(), visit.getEndDate(),
                    visit.getEndVerification(), visit.isTimeChanged(), visit.getExceptionId());
            CancelVisitAction action = new CancelVisitAction();
            action.setNonFinishedVisitSentData(data);
            sender.serverHandler.addAction(action, visit.getDepartment());
        }

        if (view != null) {
            view.showVisitEnded();
            view.closeScreen();
        }
    }

    /**
     * Asks the user to use the person's lock. Returns true when the dialog is (already) shown,
     * false when no lock can be used.
     */
    private boolean showLockDialog(int titleId, int messageId, final LockCallback callback, final int filterMode) {
        // Devices without a Bluetooth adapter cannot use a lock, so the caller falls back to None
        // verification.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        // Grouped visits have no single person's lock.
        if (visit.isGroupedVisit()) {
            return false;
        }
        final List<LockInfo> locks = dataManager.getPersonalLocksWithoutMed(visit.getFirstPerson());
        if (locks.size() > 0) {
            // An open dialog counts as shown, so the caller still waits instead of falling back.
            if (lockDialog != null && lockDialog.dialog != null && lockDialog.dialog.isShowing()) {
                return true;
            }
            lockDialog = lockManager.showSelectionDialog(titleId, messageId, true, new YesNoListener() {
                @Override
                public void onYes() {
                    // A single lock is used directly through onLockInfo. With several locks, the
                    // key chain picker, filtered by filterMode, reports the choice through
                    // onLockInfoAlt.
                    if (locks.size() == 1) {
                        callback.onLockInfo(locks.get(0));
                        return;
                    }
                    LockSearchFragment.LockSelectionListener listener = new LockSearchFragment.LockSelectionListener() {
                        @Override
                        public void onLockSelected(LockInfo lockInfo) {
                            callback.onLockInfoAlt(lockInfo);
                        }

                        @Override
                        public void onLockRemoved(LockInfo lockInfo) {
                            callback.onLockInfoAlt(lockInfo);
                        }
                    };
                    lockManager.showKeyChainDialog(visit.getFirstPerson().getID(), listener, filterMode);
                }

                @Override
                public void onNo() {
                    // lockPending is checked first, so if both flags are set the visit is ended
                    // and closed and unlockPending is left untouched.
                    if (lockPending) {
                        setVisitStateWithFlag(VerificationMethod.None, true);
                        lockPending = false;
                        return;
                    }
                    if (unlockPending) {
                        setVisitState(VerificationMethod.None);
                        unlockPending = false;
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Starts the visit through visitManager.startVisit and redraws. Unlike setVisitStateWithFlag,
     * the screen stays open and the subscriptions are not renewed.
     */
    void setVisitState(VerificationMethod method) {
        visitManager.startVisit(visit, method);
        if (view != null) {
            view.showVisitStarted();
        }
        updateView();
    }

    /**
     * Entry point that must run before any other method, with a view attached because the view is
     * used here without null checks. For visits with an external schedule id, a pending
     * confirmation shows a start or stop confirm dialog, chosen by whether the visit has started.
     * Without confirmation, handleStartStop runs at once with RFID verification, before the screen
     * is drawn. A personalLock id opens the lock upgrade screen for that lock.
     */
    @Override
    public void setVisitData(String visitId, boolean scheduleVisitExternalId, String personalLock, boolean startConfirmation) {
        visit = visitManager.getVisit(visitId);
        confirmVisitToggle = startConfirmation;
        if (scheduleVisitExternalId) {
            if (confirmVisitToggle) {
                if (visit.isVisitStarted()) {
                    view.showConfirmDialog(R.string.confirm_stop_visit);
                } else {
                    view.showConfirmDialog(R.string.confirm_start_visit);
                }
            } else {
                handleStartStop(true);
            }
        } else {
            confirmVisitToggle = false;
        }

        if (visit.isGroupedVisit()) {
            // Grouped visits list all persons and use the group title passed to the constructor.
            // Single visits show the first person through setPerson.
            view.showGroupedPersons(visit.getPersons().where().findAll(), visit.isVisitStopped(), new ArrayList<>());
            view.showName(groupTitle, false);
        } else {
            setPerson(visit.getFirstPerson());
        }

        view.showActions(visit.getActions(), visit.isPlanned());
        updateView();
        showScheduleInfo();

        if (personalLock != null) {
            lockManager.navigateToLockUpgrade(dataManager.getLock(personalLock));
        }

        subscribeToBaton();
        subscribeToNotes();
    }

    @Override
    public void onVisitStartedAgain() {
        // Runs the start/stop toggle without confirmation. A new visit starts with Lock
        // verification, and an ongoing one goes through the lock flow in startVisitAfterLock.
        handleStartStop(false);
    }

    @Override
    public void onDisableLock() {
        // After this, ending a visit never asks for a lock and uses None verification.
        confirmVisitToggle = false;
        bluetoothLockEnabled = false;
    }

    /**
     * Each disposable may still be null if its subscribe method never ran.
     */
    @Override
    public void stop() {
        if (relaySubscription != null) {
            relaySubscription.dispose();
        }

        if (zeroRelaySubscription != null) {
            zeroRelaySubscription.dispose();
        }

        if (notesSubscription != null) {
            notesSubscription.dispose();
        }
    }

    /**
     * Only for the notes feature on a visit that is not done and not grouped. The add-notes button
     * appears only when the query reports true.
     */
    @Override
    public void checkNotes() {
        if (featureChecker.isTesFeatureEnabled(TesFeature.NotesModule)
                && !visit.isDone() && !visit.isGroupedVisit()) {
            notesSubscription = visitService.hasNotes(visit.getFirstPerson().getID()).subscribe(notes -> VisitPresenter2.this.onNotesReceived(notes));
        }
    }

    private void onNotesReceived(Boolean notes) throws Exception {
        if (notes) {
            view.showNotesButton();
        }
    }

    /**
     * Fetches the first person's notes without keeping the disposable and shows the add-note
     * button. Done or grouped visits hide that button instead.
     */
    private void subscribeToNotes() {
        if (!featureChecker.isTesFeatureEnabled(TesFeature.NotesModule)) {
            return;
        }
        if (visit.isDone() || visit.isGroupedVisit()) {
            if (view != null) {
                view.hideAddNoteButton();
            }
            return;
        }
        Person person = visit.getFirstPerson();
        visitService.fetchNotes(person.getID()).subscribe();
        if (view != null) {
            view.showAddNoteButton();
        }
    }

    /**
     * Feature-gated and skipped for done or grouped visits. The record button is shown before the
     * relay is requested. Each relay received shows the play button while the visit is not done,
     * and load errors are only logged.
     */
    private void subscribeToBaton() {
        if (!featureChecker.isTesFeatureEnabled(TesFeature.BatonModule)) {
            return;
        }

        if (visit.isDone() || visit.isGroupedVisit()) {
            return;
        }

        view.showRecordRelayButton();

        Person person = visit.getFirstPerson();

        relaySubscription = relayRepository.getOrFetchRelay(person.getID())
                .subscribe(relay -> VisitPresenter2.this.onRelayReceived(relay),
                        e -> Timber.w(e, "Could not load relay"));
    }

    private void onRelayReceived(PerformerRelay relay) throws Exception {
        if (!visit.isDone() && view != null) {
            view.showRelayButton();
        }
    }

    /**
     * Grouped visits ignore tag checks. A tag matching the first person toggles start or stop with
     * RFID verification, and any other tag shows a wrong-tag message.
     */
    @Override
    public void onPhoneCheck(String rfid) {
        if (!visit.isGroupedVisit()) {
            if (RfidUtils.matchesRfid(visit.getFirstPerson(), rfid)) {
                handleStartStop(true);
            } else {
                view.showWrongTag();
            }
        }
    }

    /**
     * Any emission of the relay list, and any error, hides the relay button. Navigation to
     * playback happens right after subscribing, without waiting for a result.
     */
    @Override
    public void subscribeToRelays() {
        zeroRelaySubscription = relayRepository.getRelays(visit.getFirstPerson().getID()).subscribe(relays -> VisitPresenter2.this.onZeroRelays(relays), e -> VisitPresenter2.this.onZeroRelaysError(e));
        lockManager.navigateToRelayPlayback(visit.getFirstPerson().getID());
    }

    private void onZeroRelays(RealmResults relays) throws Exception {
        if (view != null) {
            view.hideRelayButton();
        }
    }

    private void onZeroRelaysError(Throwable e) throws Exception {
        Timber.w(e, "Error when waiting for zero relays");
        if (view != null) {
            view.hideRelayButton();
        }
    }

    @Override
    public void onRelayCheck() {
        if (!visit.isGroupedVisit()) {
            lockManager.navigateToRelayRecord(visit.getFirstPerson().getID());
        }
    }

    /**
     * Editing is offered only with ActionReg for the department and while the visit is not done.
     * totalCount > 1 tells the dialog that more than one of the action is registered.
     */
    @Override
    public void onActionCount(Action action, int totalCount) {
        if (actionPermissions.hasModuleForDepartment(Module.ActionReg, visit.getDepartment()) && !visit.isDone()) {
            view.showEditActionDialog(action, new ActionCallback(), totalCount > 1, featureChecker.isDm80FeatureEnabled(Dm80Feature.EditActionTime));
        }
    }

    /**
     * Planned visits use the schedule visit's own inactive flag. Others look up the visit's
     * department and ask the superclass check.
     */
    @Override
    public boolean isCurrentDepartmentInactive() {
        if (visit.isPlanned()) {
            return visit.getScheduleVisit().isInactive();
        }

        return isInactiveIn(dataManager.getDepartment(visit.getDepartment()));
    }

    @Override
    public void onShowNotes() {
        if (isEditable()) {
            view.showNotesDialog(dataManager.getNotes(visit.getFirstPerson().getID()));
        }
    }

    @Override
    public void onAddNote() {
        if (isEditable()) {
            view.showAddNoteDialog(new NoteCallback());
        }
    }

    @Override
    public void onRefreshLocks() {
        // Refreshing here only stops the running scan.
        lockManager3.stopScanning();
    }

    @Override
    public void onBackupVisit() {
        // Navigates to the visit screen before the backup is taken.
        lockManager.navigateToVisit(visit.getID());
        dataManager.backupVisit(visit);
    }

    /**
     * Scheduled visits get undo wording and unscheduled ones get delete wording, but on Yes both
     * queue an UndoAction with the visit's start data and then call deleteOrUndoVisit locally. The
     * payload is read from the visit before deleteOrUndoVisit is called on it.
     */
    @Override
    public void onUndoOrDelete() {
        int titleId;
        int messageId;

        if (visit.getScheduleVisit() != null) {
            titleId = R.string.undo;
            messageId = R.string.undo_confirmation;
        } else {
            titleId = R.string.delete;
            messageId = R.string.delete_confirmation;
        }

        lockManager.showSelectionDialog(titleId, messageId, false, new YesNoListener() {
            @Override
            public void onYes() {
                RemoteActionSender sender = visitManager.actionSender;
                List<String> personIds = RemoteActionSender.getPersonIds(visit);
                List<ActionDto> actionDtos = DtoMapper.toActionDtos(visit.getActions());
                StartVisitSentData data = new StartVisitSentData(visit.getID(), visit.getName(), personIds,
                        actionDtos, visit.getStartDate(), visit.getStartVerification());
                UndoAction action = new UndoAction();
                action.setVisit(data);
                sender.serverHandler.addAction(action, visit.getDepartment());
                visitManager.dataManager.deleteOrUndoVisit(visit);
                if (view != null) {
                    view.closeScreen();
                }
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Offers every missed reason followed by every cancelled reason in one list.
     */
    public void onActionException(Action action) {
        List<Parameter> list = new ArrayList<>();
        list.addAll(visitManager.getMissedVisitParameters());
        list.addAll(visitManager.getCancelledVisitParameters());
        lockManager.showParameters(R.string.action_exception, list,
                parameter -> handleActionException(action, parameter));
    }

    private void handleActionException(Action action, Parameter parameter) {
        dataManager.setActionException(action, parameter);
        view.refreshActions();
    }

    /**
     * Posts a note for the visit's first person, dated now and queued under the session's
     * department rather than the visit's. When the post completes, notes are fetched again, and
     * the notes button is shown on the main thread.
     */
    final class NoteCallback implements AddNoteDialog.NoteSender {
        @Override
        public void send(String remarks) {
            String personId = visit.getFirstPerson().getID();
            RemoteActionSender sender = visitService.actionDispatcher;
            PostNoteAction action = new PostNoteAction();
            action.setPostNoteData(personId, new PostNoteSentData(remarks, new Date()));

            sender.serverHandler.addAction(action, sender.session.getDepartmentGuid())
                    .doOnComplete(() -> postNote(personId))
                    .subscribe(responseBody -> onPostNoteSuccess(responseBody), e -> onPostNoteError(e));
        }

        // The response of the note post is not used
        private void onPostNoteSuccess(ResponseBody responseBody) throws Exception {}

        // Errors of the note post are ignored
        private void onPostNoteError(Throwable throwable) throws Exception {}

        /**
         * observeOn moves the completion onto the Android main thread, so onNotePosted touches the
         * view there.
         */
        private void postNote(String personId) throws Exception {
            visitService.fetchNotes(personId).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> onNotePosted())
                    .subscribe();
        }

        private void onNotePosted() throws Exception {
            if (view != null) {
                view.showNotesButton();
            }
        }
    }

    final class ActionCallback implements EditActionDialog.EditActionListener {
        @Override
        public void onActionUpdated(Action action) {
            // Removes a single instance of the action from both the view and the stored visit.
            view.removeAction(action);
            dataManager.removeOneActionFromVisit(visit, action);
        }

        @Override
        public void onExceptionHandled(Action action) {
            VisitPresenter2.this.onActionException(action);
        }

        @Override
        public void onRestoreRequested(Action action) {
            dataManager.restoreActionFromException(action);
            view.refreshActions();
        }

        @Override
        public void onSaveRequested(Action action) {
            // Saving opens the time/count dialog, and its result is applied by
            // ActionCountCallback.
            view.showEditTimeDialog(action, new ActionCountCallback());
        }
    }

    /**
     * val2 is stored as a time for time-selection actions and as a count otherwise. Either way the
     * action is marked as manually selected and the list is refreshed.
     */
    final class ActionCountCallback implements EditTimeDialog.ValueListener {

        @Override
        public void onValueConfirmed(Action action, int val2) {
            if (action.isTimeSelection()) {
                dataManager.setActionTime(action, val2);
            } else {
                dataManager.setActionCount(action, val2);
            }
            dataManager.setActionManualSelection(action, true);
            view.refreshActions();
        }
    }
    /**
     * onLockInfo receives the only lock when a person has exactly one. onLockInfoAlt receives a
     * lock picked or removed in the key chain picker. The callbacks in this class handle both in
     * the same way.
     */
    public interface LockCallback {
        void onLockInfo(LockInfo lockInfo);
        void onLockInfoAlt(LockInfo lockInfo);
    }
}
