/*
 * Holds the visit approval filter: an int mode that moves among NONE, AVAILABLE, SELECTING and
 * SELECTED, plus a set of selected visit guids. The mode starts as AVAILABLE only when the
 * approval feature is on and the data manager reports visits to approve. enterSelectMode or
 * advance move the mode into SELECTING. toggleSelection changes the set only in that mode, and
 * advance moves on to SELECTED once the set is not empty. approveSelected checks the password,
 * sends the guids to the server, blocks for the reply, marks the approved visits locally and
 * recomputes the mode. updateState re-checks availability, and presenters call it before they show
 * a mode.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.TesFeature;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.actionhandler.actions.ApproveVisitsAction;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitVisitsReceivedData;
import se.dravavia.tesapp.util.ActionErrorLogger;

public final class VisitApprovalController implements TimelineFilter {

    private final SessionUserPrefs loginManager;
    private final DataManager dataManager;
    private final FeatureManager featureManager;
    private final ApplicationSettings settings;

    /**
     * The mode starts at NONE; the constructor may raise it to AVAILABLE.
     */
    private int state = FilterMode.NONE;
    /**
     * A hash set keeps no order and holds no duplicates, so guids are submitted in hash order and
     * each guid at most once.
     */
    private Set<String> selectedVisitGuids = new HashSet<>();

    public VisitApprovalController(
            SessionUserPrefs loginManager,
            DataManager dataManager,
            FeatureManager featureManager,
            ApplicationSettings settings) {

        this.loginManager = loginManager;
        this.dataManager = dataManager;
        this.featureManager = featureManager;
        this.settings = settings;

        if(hasApprovableVisits()) {
            state = FilterMode.AVAILABLE;
        }

    }

    @Override public void enterSelectMode() {
        // This enters selection from any mode, even NONE, and keeps any guids selected earlier.
        state = FilterMode.SELECTING;
    }

    @Override public boolean toggleSelection(String guid) {
        if(state != FilterMode.SELECTING) {
            return false;
        }
        // remove returns false when the guid was absent, so a single call acts as a toggle. For
        // example, toggling "a" twice leaves the set empty, and each call returns true.
        if(!selectedVisitGuids.remove(guid)) {
            selectedVisitGuids.add(guid);
        }
        return true;
    }

    @Override public void cancelSelection() {
        // The mode falls back to AVAILABLE, but the selected guids stay in the set. NONE and
        // AVAILABLE are left as they are.
        if(state == FilterMode.SELECTING || state == FilterMode.SELECTED) {
            state = FilterMode.AVAILABLE;
        }
    }

    @Override public void advance() {
        if(state == FilterMode.SELECTING) {
            // With an empty set the mode stays at SELECTING. SELECTED and NONE do not change here.
            if(selectedVisitGuids.size() > 0) {
                state = FilterMode.SELECTED;
            }
        } else if(state == FilterMode.AVAILABLE) {
            state = FilterMode.SELECTING;
        }
    }

    // Checks the password, then sends the selected visits to the server and marks the approved ones locally.
    @Override public boolean approveSelected(String pass) {
        // If the password check fails, the method returns false and leaves the selection and mode
        // unchanged.
        if(loginManager.checkCredentials(pass, settings.isExternalLogin())) {
            List<String> toSubmit = new ArrayList<>(selectedVisitGuids);
            // The set is copied and then cleared before the request, so the selection is gone even
            // if the server call fails.
            selectedVisitGuids.clear();

            ApproveVisitsAction action = new ApproveVisitsAction();
            action.setApproveVisitSentData(new ApproveVisitSentData(
                    loginManager.getPersonnelId(), new Date(), toSubmit));
            try{
                // blockingGet waits on the calling thread for the whole reply. Each response's
                // visits are flattened, with delayErrors off, and only the visits marked approved
                // are kept, reduced to their guids. For example, visits a (approved) and b (not
                // approved) give [a].
                List<String> toApprove = TESApp.getRestComponent().getServerHandler()
                        .addAction(action, loginManager.getDepartmentGuid())
                        .flatMap(VisitApprovalController::toVisits, false)
                        .filter(VisitApprovalController::isApproved)
                        .map(VisitApprovalController::visitGuidOf)
                        .toList().blockingGet();
                // The filtered guid list is marked as approved through runOnDataManagerThread
                // before the mode is recomputed.
                dataManager.runOnDataManagerThread(() -> submitApprovals(toApprove));
                if(hasApprovableVisits()) {
                    state = TimelineFilter.FilterMode.AVAILABLE;
                } else {
                    state = TimelineFilter.FilterMode.NONE;
                }
            } catch (Exception exception) {
                // On any failure the error is logged with its action and the mode is not
                // recomputed. The method still returns true because the password matched.
                ActionErrorLogger.logActionError(action, exception);
            }
            return true;
        }
        return false;
    }

    @Override public boolean isSelected(String guid) {
        return selectedVisitGuids.contains(guid);
    }

    @Override public int updateState() {
        // NONE is raised to AVAILABLE when approvable visits appear. Any other mode drops to NONE
        // when none remain, so SELECTED can end while its guids are still in the set.
        switch (state) {
            case FilterMode.NONE:
                if(hasApprovableVisits()) {
                    state = FilterMode.AVAILABLE;
                }
                break;
            case FilterMode.AVAILABLE :
            case FilterMode.SELECTED :
            case FilterMode.SELECTING :
                if(!hasApprovableVisits()) {
                    state = FilterMode.NONE;
                }
                break;
        }

        return state;
    }

    @Override public boolean isUsable() {
        // The filter is usable only when there is a session and the data manager reports itself
        // usable.
        return loginManager.hasSession() && dataManager.isUsable();
    }

    @Override public int getMode() {
        // Returns the stored mode without re-checking, unlike updateState.
        return state;
    }

    /**
     * Turns each server response into a stream of its visits for the flatMap in approveSelected.
     */
    private static io.reactivex.ObservableSource<ApproveVisitVisitsReceivedData> toVisits(ApproveVisitReceivedData data) throws Exception {
        return io.reactivex.Observable.fromIterable(data.visits);
    }

    private static boolean isApproved(ApproveVisitVisitsReceivedData data) throws Exception {
        return data.approved;
    }

    private static String visitGuidOf(ApproveVisitVisitsReceivedData data) throws Exception {
        return data.visitGuid;
    }

    private void submitApprovals(List<String> toApprove) {
        dataManager.approveVisits(toApprove);
    }

    private boolean hasApprovableVisits() {
        // Both the feature flag and pending visits are needed. The feature check runs first and
        // short-circuits, so the data manager is queried only when the feature is on.
        return featureManager.isTesFeatureEnabled(TesFeature.VisitApproval)
                && dataManager.hasVisitsToApprove();
    }
}
