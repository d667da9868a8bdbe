/*
 * Drives the LSS start screen. attachView shows loading and subscribes to the department
 * observable; refreshPersons subscribes to a fresh department load. Both report through
 * LssStartObserver on the main thread, which uses the loading flag to tell the first load from a
 * manual refresh. Choosing a person by click, RFID scan or the ongoing banner ends in
 * handlePerson, which checks roles and any ongoing shift before navigating. stop disposes both
 * subscriptions.
 */
package se.dravavia.tesapp.fragments.lss.start;

import se.dravavia.android.network.incoming.responses.login.Role;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import se.dravavia.tesapp.callbacks.PersonPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.LssStartView;

public final class LssStartPresenterImpl implements PersonPresenter {

    LssStartView view;

    /**
     * True from attachView until the observer completes or fails; it selects which messages
     * LssStartObserver shows.
     */
    boolean loading;

    final DataManager dataManager;

    private DisposableObserver loadSubscription;

    private DisposableObserver refreshSubscription;

    private final Navigator lssManager;

    private final LssWorkShiftManager shiftInteractor;

    private final SessionUserPrefs loginManager;

    private final DepartmentDataLoader personInteractor;

    private final AccessControl roleChecker;

    public LssStartPresenterImpl(DataManager dataManager, DepartmentDataLoader personInteractor,
                             Navigator lssManager, LssWorkShiftManager shiftInteractor, SessionUserPrefs loginManager,
                             AccessControl roleChecker) {
        this.dataManager = dataManager;
        this.personInteractor = personInteractor;
        this.lssManager = lssManager;
        this.shiftInteractor = shiftInteractor;
        this.loginManager = loginManager;
        this.roleChecker = roleChecker;
    }

    @Override public void setPerson(Person person) {
        handlePerson(person, false);
    }

    @Override
    public void onTagScanned(String rfid) {
        // The lookup is limited to the current department; an unknown tag produces the no-person
        // message and nothing else.
        Person person = dataManager.getPersonByRfidInDepartment(rfid);
        if (person == null) {
            view.showNoPersonFound();
        } else {
            handlePerson(person, true);
        }
    }

    @Override public void updateOngoingBanner() {
        view.setOngoingVisible(dataManager.getOngoingLssWorkShift() != null);
    }

    /**
     * Requires an ongoing shift. The banner that triggers this is visible only when updateOngoingBanner
     * found one.
     */
    @Override public void openOngoingShift() {
        handlePerson(dataManager.getOngoingLssWorkShift().getPerson(), false);
    }

    @Override public void removeUnstartedShift() {
        LssWorkShift lssShift = dataManager.getUnstartedLssWorkShift();
        // A shift returned here is removed only if it still has no start time.
        if (lssShift != null && lssShift.getStart() == null) {
            timber.log.Timber.w("Removed unstarted lss work shift");
            dataManager.removeLssWorkShift(lssShift);
        }
    }

    @Override public void refreshPersons() {
        // The refresh observer is kept so stop can dispose it.
        refreshSubscription = new LssStartObserver();
        personInteractor.loadDepartment(loginManager.getDepartmentGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(refreshSubscription);
    }

    private void handlePerson(Person person, boolean isScanned) {
        // LSSPerformer is checked first, so a user with both roles always goes to the shift
        // screen; a user with neither role gets no reaction.
        if (roleChecker.hasRole(Role.LSSPerformer)) {
            LssWorkShift active = dataManager.getOngoingLssWorkShift();

            // While a shift is ongoing, only its own person can be opened
            if (active != null && !active.getPerson().equals(person)) {
                // The same mismatch gives a different message depending on whether the person came
                // from a tag scan or a click.
                if (isScanned) {
                    view.showRfidMismatch();
                } else {
                    view.showCannotStartShift();
                }
                return;
            }
            // Reuses the person's existing shift or creates one. If it is never started,
            // removeUnstartedShift removes it on the next resume.
            LssWorkShift lssShift = shiftInteractor.getOrCreateWorkShift(person.getID());

            // The scanned flag travels with the navigation so the shift screen knows how the
            // person was chosen.
            lssManager.navigateToOngoingLss(lssShift.getId(), isScanned);
        } else if (roleChecker.hasRole(Role.RegisterRfid)) {
            // Users who may only register RFID tags go to the person screen instead of a shift.
            lssManager.navigateToPerson(person.getID());
        }
    }

    final class LssStartObserver extends DisposableObserver {

        /**
         * During the first load emissions are silent; during a refresh each emission shows the
         * success message.
         */
        @Override public void onNext(Object department) {
            if (!loading) {
                view.showRefreshSuccess();
            }
        }

        /**
         * Example: an error with loading true (first load) shows the fetch error, while an error
         * during a pull-to-refresh shows refresh failed; either way both spinners stop and loading
         * is cleared.
         */
        @Override public void onError(Throwable error) {
            view.hideRefresh();
            view.hideLoading();

            if (!loading) {
                view.showRefreshFailed();
            } else {
                view.showFetchError();
            }
            loading = false;
        }

        @Override public void onComplete() {
            view.hideRefresh();
            view.hideLoading();

            loading = false;

            // The list shown comes from the data manager, not from the emitted values, so the view
            // always gets the stored persons and inactives.
            view.showPersons(dataManager.getPersonList(), dataManager.getInactives());
        }
    }

    @Override public void start() {
        // Clears the view and disposes both subscriptions, so no observer keeps reporting to an
        // old screen.
        view = null;
        stop();
    }

    @Override public void stop() {
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
    }

    @Override
    public void attachView(BaseView baseView) {
        this.view = (LssStartView) baseView;
        view.showLoading();
        loading = true;

        // A previous load is disposed before a new one starts, so re-attaching never leaves two
        // loads reporting.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        loadSubscription = new LssStartObserver();
        personInteractor.getDepartmentObservable(loginManager.getDepartmentGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(loadSubscription);
    }

    @Override
    public void detachView2() {

    }
}
