/*
 * Drives the person list screen: it picks which persons to show from the current filter and the
 * user's modules and roles, holds Realm and network subscriptions that push data and warnings into
 * the PersonListView2, and routes taps to visit, lock or person navigation. attachView stores the
 * view and shows loading and the filter button; detachView2 then starts the department load, the
 * battery-warning watch, the filtered list and the lock watch, and stop disposes them, expecting
 * detachView2 to have run first. The loading flag, shared with PersonObserver, tells the first
 * department load apart from later pull-to-refresh loads so the matching message is shown.
 */
package se.dravavia.tesapp.fragments.main.person;

import android.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.realm.RealmResults;
import timber.log.Timber;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.callbacks.VisitPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.PersonListView2;
import se.dravavia.tesapp.util.MainHandler;
import se.dravavia.tesapp.views.personinfo.FilterItem;

public final class PersonPresenter implements VisitPresenter {
    /**
     * True from attachView until a department load completes or fails; PersonObserver uses it to
     * choose the failure message and to skip the success message on the first load.
     */
    boolean loading;
    /**
     * One of the FilterItem.FilterType values; starts at ALL and is changed only by setVisitId.
     */
    private int filterType = FilterItem.FilterType.ALL;
    private Navigator lockManager;
    private DataManager dataManager;
    PersonListView2 view;
    private final MainHandler settings;
    private Disposable lockSubscription;
    private Disposable batteryWarningSubscription;
    private Disposable filterSubscription;
    /**
     * Observer for the department load started in detachView2; lockObserver is the one for
     * pull-to-refresh loads from endVisit.
     */
    private DisposableObserver listObserver;
    private DisposableObserver lockObserver;
    private SessionUserPrefs loginManager;
    private AccessControl moduleChecker;
    private VisitStarter navigator;
    private DepartmentDataLoader personUseCase;
    private FeatureManager featureToggles;

    public PersonPresenter(MainHandler settings,
                           Navigator lockManager,
                           DataManager dataManager,
                           SessionUserPrefs loginManager,
                           AccessControl moduleChecker,
                           VisitStarter navigator,
                           DepartmentDataLoader personUseCase,
                           FeatureManager featureToggles) {
        this.settings = settings;
        this.lockManager = lockManager;
        this.dataManager = dataManager;
        this.loginManager = loginManager;
        this.moduleChecker = moduleChecker;
        this.navigator = navigator;
        this.personUseCase = personUseCase;
        this.featureToggles = featureToggles;
    }

    @Override
    public final void startVisit() {
        // Creates a new grouped visit in the data store and opens it by its ID.
        navigator.openVisit(dataManager.createGroupedVisit().getID(), false, null);
    }

    @Override
    public final void setVisitPerson(Person person) {
        // Checked in order: with ActionReg or Planning, a Performer starts a visit, a RegisterRfid
        // user without Performer falls through to the person screen, and anyone else gets no
        // navigation; without those modules, Lock opens the lock screen, otherwise the person
        // screen opens.
        String personGuid = person.getID();
        if(moduleChecker.hasModuleAccess(Module.ActionReg) || moduleChecker.hasModuleAccess(Module.Planning)) {
            if(moduleChecker.hasRole(Role.Performer)) {
                navigator.startVisit(personGuid, false, false, null);
                return;
            }
            else if(!moduleChecker.hasRole(Role.RegisterRfid)) {
                return;
            }
        }
        else if(moduleChecker.hasModuleAccess(Module.Lock)) {
            lockManager.navigateToLockActivity(personGuid);
            return;
        }
        lockManager.navigateToPerson(personGuid);
    }

    @Override
    public final void setVisitId(int visitId) {
        // Stored before resubscribing because subscribePersonList reads it through getPersons.
        filterType = visitId;
        subscribePersonList();
    }

    @Override
    public final void endVisit() {
        // A new observer per refresh; the field keeps the latest so stop can dispose it, and its
        // callbacks report refresh results once loading is false.
        lockObserver = new PersonObserver();
        personUseCase.loadDepartment(loginManager.getDepartmentGuid()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(lockObserver);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public final void detachView2() {
        // Drops any earlier department subscription so repeated calls do not leave two observers
        // feeding the view.
        if(listObserver != null) {
            listObserver.dispose();
        }

        // Load the department data
        listObserver = new PersonObserver();
        personUseCase.getDepartmentObservable(loginManager.getDepartmentGuid()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(listObserver);
        // Show the critical warning while any person has a lock with a battery warning
        batteryWarningSubscription = dataManager.getPersonsWithBatteryWarningLocks().asFlowable()
                .filter((Predicate<RealmResults<Person>>) RealmResults::isLoaded).subscribe(this::updateWarning);
        // Subscribe to the filtered person list
        subscribePersonList();
        // The previous lock watch is disposed before being replaced; this watch only triggers
        // refreshList and never runs a new query.
        if(lockSubscription != null) {
            lockSubscription.dispose();
        }
        // Refresh the list whenever the locks change
        lockSubscription = dataManager.getAllLocks().asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPersonsChanged);
    }

    /**
     * Receives only loaded results because of the isLoaded filter, so an empty result here means
     * no person has a battery-warning lock rather than data not yet read.
     */
    private void updateWarning(RealmResults<Person> persons) throws Exception {
        if(persons.size() > 0) {
            view.showCriticalWarning();
        }
        else {
            view.hideCriticalWarning();
        }
    }

    @Override
    public final void attachView(BaseView view) {
        this.view = (PersonListView2) view;
        // Loading is shown and the flag set before any load starts, so the first department result
        // counts as the initial load.
        this.view.showLoading();
        loading = true;
        // The filter button needs Lock module access; grouped visits need both ActionReg access
        // and the Performer role.
        if(moduleChecker.hasModuleAccess(Module.Lock)) {
            this.view.showFilterButton(buildFilterItems());
        }
        if(moduleChecker.hasModuleAccess(Module.ActionReg) && moduleChecker.hasRole(Role.Performer)) {
            this.view.enableGroupedVisit();
        }
    }

    @Override
    public final void start() {
        view = null;
    }

    @Override
    public final void stop() {
        // These three are set by detachView2; the observers are null-checked because lockObserver
        // exists only after a refresh and listObserver only after detachView2.
        batteryWarningSubscription.dispose();
        filterSubscription.dispose();
        lockSubscription.dispose();
        if(listObserver != null) {
            listObserver.dispose();
        }
        if(lockObserver != null) {
            lockObserver.dispose();
        }
    }


    private void subscribePersonList() {
        // Each call replaces the previous list subscription so only the current filter feeds the
        // view.
        if(filterSubscription != null) {
            filterSubscription.dispose();
        }

        // Order the customers by last name when the feature is enabled
        boolean useLastNameFirst = featureToggles.isDm80FeatureEnabled(Dm80Feature.OrderCustomersByLastName);

        // combineLatest waits until both the filtered persons and the inactive list have emitted
        // once, then re-emits the pair whenever either changes; the name-order flag is read once
        // above, so a toggle change applies on the next resubscription.
        filterSubscription = Flowable.combineLatest(getPersons(useLastNameFirst).asFlowable(), dataManager.getInactives().where().findAll().asFlowable(),
                Pair::new)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pair -> showPersons(useLastNameFirst, pair));
    }

    private void showPersons(boolean useLastNameFirst, Pair pair) throws Exception {
        // Casts of the Pair built in subscribePersonList: first is the filtered persons, second
        // the inactive list passed on as departmentColleagues.
        view.showPersons((RealmResults<Person>) pair.first, (List<Person>) pair.second, useLastNameFirst);
        // Only display the filter menu with the lock module
        if(moduleChecker.hasModuleAccess(Module.Lock)) {
            // Rebuilt on each emission so the counts in the filter popup follow the data.
            view.showFilterButton(buildFilterItems());
        }
    }

    private void onPersonsChanged(RealmResults<?> locks) throws Exception {
        // Any lock change only redraws the rows; the list contents come from the filter
        // subscription.
        view.refreshList();
    }

    final class PersonObserver extends DisposableObserver {
        @Override
        public final void onComplete() {
            // Ends both spinners and clears loading, so later loads are treated as refreshes.
            view.stopRefresh();
            view.hideLoading();
            loading = false;
        }

        @Override
        public final void onError(Throwable throwable) {
            Timber.v(throwable);
            if(view != null) {
                view.stopRefresh();
                view.hideLoading();
                // A network error on the first load shows the department warning, while the same
                // error after a pull-to-refresh shows the refresh-failed warning.
                if(!loading) {
                    view.showRefreshFailed();
                }
                else {
                    view.showDepartmentFailed();
                }
            }
            loading = false;
        }

        @Override
        public final void onNext(Object value) {
            // Success is announced only for loads started after the first one finished; the
            // initial load stays silent.
            if(!loading) {
                view.showRefreshSuccess();
            }
        }
    }

    private RealmResults<Person> getPersons(boolean useLastNameFirst) {
        // ALL and any unknown type fall to the default, which narrows to persons with locks when
        // the Lock module is restricted and the user lacks LockInstall.
        switch(filterType) {
            case FilterItem.FilterType.GATE:
                return dataManager.getPersonsWithGate(useLastNameFirst);
            case FilterItem.FilterType.WITHOUT_LOCK:
                return dataManager.getPersonsWithoutLocks(useLastNameFirst);
            case FilterItem.FilterType.BATTERY_WARNING:
                return dataManager.getPersonsWithBatteryWarningLocks(useLastNameFirst);
            default:
                if(moduleChecker.hasModuleRestriction(Module.Lock) && !moduleChecker.hasRole(Role.LockInstall)) {
                    return dataManager.getPersonsWithLocks(useLastNameFirst);
                }
                return dataManager.getPersonList(useLastNameFirst);
        }
    }

    private List<FilterItem> buildFilterItems() {
        // ALL always comes first, then WITHOUT_LOCK only when the default list is not narrowed to
        // persons with locks, then battery warning and gate, giving three or four items; each
        // count is read once per build.
        List<FilterItem> items = new LinkedList<>();
        FilterItem filterItem = new FilterItem(FilterItem.FilterType.ALL);
        items.add(filterItem);

        // Show the Without lock filter if we have the lock install role or no lock module restriction
        if(moduleChecker.hasRole(Role.LockInstall) ||
                !moduleChecker.hasModuleRestriction(Module.Lock)) {
            long count = dataManager.getPersonsWithoutLocksCount();
            filterItem = new FilterItem(FilterItem.FilterType.WITHOUT_LOCK,
                    R.drawable.ic_dropmenu_block, R.string.item_no_lock, count);
            items.add(filterItem);
        }

        long count = dataManager.getPersonsWithBatteryWarningLocksCount();
        filterItem = new FilterItem(FilterItem.FilterType.BATTERY_WARNING,
                R.drawable.ic_dropdown_warning, R.string.item_battery_warning, count);
        items.add(filterItem);

        count = dataManager.getPersonsWithGateCount();
        filterItem = new FilterItem(FilterItem.FilterType.GATE,
                R.drawable.ic_dropdown_gate, R.string.item_gate_lock, count);
        items.add(filterItem);

        return items;
    }

}
