/*
 * Decides what opening a person leads to. An ongoing visit is reopened, and upcoming scheduled
 * visits are offered in a picker. Otherwise a new visit, the lock screen or the person screen is
 * opened, depending on module access and role. Every visit path ends in openVisit, which starts
 * VisitActivity with the visit id and lock extras. The doCheckin argument of startVisit is what
 * reaches the picker and new-visit paths as openLockActivity; the openLockActivity argument is
 * used only for an ongoing visit.
 */
package se.dravavia.tesapp.activities.errors;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.views.adapters.VisitAdapter;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class VisitStarter {
    private BaseActivity activity;
    private AccessControl features;
    public DataManager dataManager;
    public Navigator visitActions;

    public VisitStarter(BaseActivity activity, DataManager dm80DataManager, Navigator visitActions, AccessControl accessControl) {
        this.activity = activity;
        this.dataManager = dm80DataManager;
        this.visitActions = visitActions;
        this.features = accessControl;
    }

    public final void startVisit(String personID, boolean doCheckin, boolean openLockActivity, String optIsLock) {
        // An ongoing visit wins over everything else, even when upcoming visits exist.
        Visit ongoingVisit = this.dataManager.getOngoingVisit(personID);
        
        if (ongoingVisit != null) {
            openVisit(ongoingVisit.getID(), openLockActivity, optIsLock);
            return;
        }

        List<ScheduleVisit> upcomingVisits = this.dataManager.getUpcomingVisits(personID);
        // For example, with no ongoing visit, nothing upcoming, and ActionReg access without the
        // Performer role, the person screen opens. ActionReg is checked before Lock, so Lock
        // access matters only when ActionReg access is absent.
        if (upcomingVisits.size() > 0) {
            showVisitPicker(personID, upcomingVisits, doCheckin, optIsLock);

        } else if (features.hasModuleAccess(Module.ActionReg)) {
            if (features.hasRole(Role.Performer)) {
                startNewVisit(personID, doCheckin, optIsLock);

            } else {
                this.visitActions.navigateToPerson(personID);
            }

        } else if (features.hasModuleAccess(Module.Lock)) {
            this.visitActions.navigateToLockActivity(personID);
            
        } else {
            this.visitActions.navigateToPerson(personID);
        }
    }

    private void startNewVisit(String personID, boolean openLockActivity, String optIsLock) {
        // The visit is created in the data manager first so that its id can be passed on.
        String visitID = this.dataManager.createVisit(personID).getID();
        openVisit(visitID, openLockActivity, optIsLock);
    }

    public final void openVisit(String visitID, boolean openLockActivity, String optIsLock) {
        Intent intent = new Intent(this.activity, VisitActivity.class);
        intent.putExtra("visit_id", visitID);
        intent.putExtra("auto_start_stop", openLockActivity);
        intent.putExtra("lock_address", optIsLock);
        // True when optIsLock is non-null and non-empty; null or "" gives false.
        intent.putExtra("lock_action_perf", !TextUtils.isEmpty(optIsLock));
        // With FLAG_ACTIVITY_SINGLE_TOP a VisitActivity already on top receives these extras in
        // onNewIntent instead of a second instance starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
    }

    private void showVisitPicker(String personID, List<ScheduleVisit> upcomingVisits, boolean openLockActivity, String optIsLock) {
        final VisitAdapter adapter = new VisitAdapter(this.activity, upcomingVisits);
        MasterDialog dialog = new MasterDialog(this.activity);
        dialog.setTitle(openLockActivity ? R.string.start_visit_title : R.string.open_visit_title)
                .setCancelButton((MasterDialog.DialogCancelListener) null)
                .setList(adapter, -1, (parent, view, position, id) -> onVisitPicked(dialog, adapter, openLockActivity, optIsLock, parent, view, position, id));

        // The unplanned-visit button needs ActionReg access; no Performer role is checked on this
        // path.
        if (features.hasModuleAccess(Module.ActionReg)) {
            dialog.setPrimaryButton(openLockActivity ? R.string.start_unplanned : R.string.new_unplanned,
                    view -> onUnplannedClicked(personID, openLockActivity, optIsLock, view), true);
        }

        dialog.show2();
    }

    private void onVisitPicked(MasterDialog dialog, VisitAdapter adapter, boolean openLockActivity, String optIsLock, AdapterView<?> adapterView, View view, int index, long id) {
        // The dialog is dismissed first, then the item at the tapped position supplies the visit
        // id.
        dialog.dialog.dismiss();
        ScheduleVisit picked = (ScheduleVisit) adapter.getItem(index);
        openVisit(picked.getVisitID(), openLockActivity, optIsLock);
    }

    private void onUnplannedClicked(String personID, boolean openLockActivity, String optIsLock, View view) {
        startNewVisit(personID, openLockActivity, optIsLock);
    }
}
