/*
 * Connects a work-shift view to the punch clock manager's data manager. attach keeps the view,
 * which must be a ProgressView, and looks up the ongoing shift. start subscribes to the work-shift
 * stream and hands results to onWorkShiftsLoaded on the Android main thread, and stop disposes
 * that subscription. start must run before stop, because stop dereferences the subscription that
 * only start assigns.
 */
package se.dravavia.tesapp.fragments.workshift;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Date;

import se.dravavia.tesapp.data.models.WorkShift;
import se.dravavia.tesapp.domain.PunchClockManager;
import se.dravavia.tesapp.callbacks.AlternatePresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.ProgressView;

public final class WorkShiftPresenter implements AlternatePresenter {

    private PunchClockManager workShiftDomain;
    private Disposable subscription;
    private ProgressView view;
    private WorkShift ongoingWorkShift;

    public WorkShiftPresenter(PunchClockManager workShiftDomain) {
        this.workShiftDomain = workShiftDomain;
    }

    @Override
    public void attach(BaseView view) {

        // The cast throws ClassCastException for any BaseView that is not a ProgressView.
        this.view = (ProgressView) view;
        ongoingWorkShift = workShiftDomain.dataManager.getOngoingWorkshift();

        if (ongoingWorkShift != null) {
            //Minutes worked so far; the result is not used
            Calendar now = Calendar.getInstance();
            Date nowDate = now.getTime();
            long then = ongoingWorkShift.getStartDate().getTime();

            Math.round((nowDate.getTime() - then) / 60000.0F);
            ongoingWorkShift.getStartDate();
        }
    }

    @Override
    public void detachView() {
        // Only the view reference is dropped; the subscription keeps running until stop.
        view = null;
    }

    private void onWorkShiftsLoaded(RealmResults workshift) throws Exception {
    }

    @Override
    public void start() {
        subscription =
                workShiftDomain.dataManager.getWorkshifts()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onWorkShiftsLoaded);
    }

    @Override
    public void stop() {
        subscription.dispose();
    }
}
