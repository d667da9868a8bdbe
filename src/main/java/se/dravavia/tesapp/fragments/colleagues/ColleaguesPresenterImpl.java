/*
 * Presents the logged-in user's colleagues. Stored colleague data from the DataManager feeds
 * ColleaguesSubscriber, which orders the entries, turns them into list items and hands them to the
 * chat view. A server fetch refreshes the stored data and reports back through SyncCallback, whose
 * UI work is posted through the handler. The LoadAllColleagues flag picks which server fetch runs
 * and how the list is ordered. The Chatting flag adds unseen counts and a follow-up chat message
 * fetch. detachView opens the colleague subscription and fetchColleagues sets the sync
 * subscription, and stop disposes both, so both calls must come before stop.
 */
package se.dravavia.tesapp.fragments.colleagues;

import android.os.Handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.DisposableSubscriber;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.actions.callbacks.ColleagueCallback;
import se.dravavia.tesapp.callbacks.NotePresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.ChatView;
import se.dravavia.tesapp.util.MainHandler;

/**
 * Presenter for showing the list of colleagues.
 */

public final class ColleaguesPresenterImpl implements NotePresenter {

    /**
     * Set in attachView and cleared in start. SyncCallback's UI methods skip their view updates
     * while it is null.
     */
    ChatView view;
    final DataManager dataManager;
    final Handler handler;
    FeatureManager featureToggles;


    /**
     * Constructs the presenter for showing the list of colleagues.
     *
     * @param synchronizer Synchronization manager used to sync colleagues.
     * @param loginManager Login manager used to access personnel id.
     * @param colleagueManager Manager for handling chat navigation.
     * @param dataManager     DataManager for accessing stored colleagues.
     * @param logger Handler used to post sync results to the main thread.
     */
    public ColleaguesPresenterImpl(ServerDataLoader synchronizer,
                            SessionUserPrefs loginManager,
                            Navigator colleagueManager,
                            DataManager dataManager,
                            MainHandler logger,
                            FeatureManager featureToggles) {
        this.syncManager = synchronizer;
        this.loginManager = loginManager;
        this.colleagueManager = colleagueManager;
        this.dataManager = dataManager;
        this.handler = logger;
        this.featureToggles = featureToggles;
    }

    @Override
    public void attachView(BaseView view) {
        // The attached view must be a ChatView; any other BaseView throws ClassCastException here.
        this.view = (ChatView) view;
        featureToggles.isDm80FeatureEnabled(Dm80Feature.LoadAllColleagues);
    }

    @Override
    public void detachView() {
        // Disposing the previous subscription first means only one colleague subscription stays
        // active, even if detachView runs more than once.
        if (colleaguesSubscription != null) {
            colleaguesSubscription.dispose();
        }
        // Emissions are moved to the main thread because ColleaguesSubscriber writes straight to
        // the view.
        colleaguesSubscription = dataManager.getColleaguesInfo(loginManager.getPersonnelId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ColleaguesSubscriber());
    }

    @Override
    public void start(){
        view = null;
    }

    @Override
    public void stop(){
        colleaguesSubscription.dispose();
        syncSubscription.dispose();
    }

    /**
     * Fetches the colleagues from the server.
     */
    @Override
    public void fetchColleagues() {
        // The flag picks between fetching all colleagues and the other fetch. In both cases the
        // returned Disposable is kept so that stop can cancel it.
        if (featureToggles.isDm80FeatureEnabled(Dm80Feature.LoadAllColleagues)) {
            syncSubscription = syncManager.fetchAllColleagues(new SyncCallback());

        } else {
            syncSubscription = syncManager.fetchColleagues(new SyncCallback());
        }
    }

    /**
     *
     * @param number Colleague number
     */
    @Override
    public void callNumber(String number) {
        colleagueManager.callNumber(number);
    }

    /**
     *
     * @param personId Person ID
     */
    @Override
    public void openChat(String personId) {
        colleagueManager.navigateToChatList(personId);
    }

    /**
     *
     * @param personId Person id
     */
    @Override
    public void openColleague(String personId) {
        colleagueManager.navigateToColleague(personId);

    }


    final class SyncCallback implements ColleagueCallback {

        @Override
        public void onSuccess() {
            // The UI work is posted through the handler instead of running here, so the view calls
            // happen on the handler's thread.
            handler.post(this::onSuccessUi);
        }

        private void onSuccessUi() {
            if (view != null) {
                view.endRefresh();
                view.showListUpdated();
            }
            // After a successful sync, chat messages for the logged-in user are also fetched when
            // chatting is enabled. This happens whether or not a view is attached.
            if (featureToggles.isDm80FeatureEnabled(Dm80Feature.Chatting)) {
                syncManager.fetchChatMessages(loginManager.getPersonnelId(),
                        null, 0, true);

            }
        }

        @Override
        public void onFailure() {
            handler.post(this::onFailureUi);
        }

        private void onFailureUi() {
            if (view != null) {
                view.endRefresh();
                view.showListUpdateError();
            }
        }

        @Override
        public void onNoData() {
            // For the view, no data is treated like success: the refresh ends and the list is
            // shown as updated. Unlike success, no chat message fetch follows.
            handler.post(this::onCancelledUi);
        }

        private void onCancelledUi() {
            if (view != null) {
                view.endRefresh();
                view.showListUpdated();
            }
        }
    }

    /**
     * Used to sync colleagues.
     */
    ServerDataLoader syncManager;
    /**
     * Used to get the logged in personnelId.
     */
    SessionUserPrefs loginManager;
    /**
     * Used to display chat windows.
     */
    private Navigator colleagueManager;

    private Disposable syncSubscription;
    private DisposableSubscriber colleaguesSubscription;

    /**
     * Receives each emission of stored colleagues and rebuilds the whole item list from it, so
     * every emission fully replaces what the view shows.
     */
    final class ColleaguesSubscriber extends DisposableSubscriber<Object> {
        @Override
        public void onNext(Object colleagueList) {

            // The selected department is read on every emission, so a department change shows up
            // in the next list.
            String selectedDepartment = loginManager.getDepartmentGuid();

            List<ColleagueItem> colleagueItemList;

            if (featureToggles.isDm80FeatureEnabled(Dm80Feature.LoadAllColleagues)) {
                colleagueItemList = new ArrayList<>();

                // Split into colleagues with and without a department name
                List<ColleagueInfo> withDepartment = new ArrayList<>();
                List<ColleagueInfo> withoutDepartment = new ArrayList<>();
                // The split is decided by department name, not id. A colleague with a null or
                // empty name goes into the trailing group even if it has a department id.
                for (Object item : (Iterable<?>) colleagueList) {
                    String departmentName = ((ColleagueInfo) item).getDepartmentName();
                    if (departmentName != null && departmentName.length() != 0) {
                        withDepartment.add((ColleagueInfo) item);
                    } else {
                        withoutDepartment.add((ColleagueInfo) item);
                    }
                }

                // Group by department id, keeping the departments sorted by id
                Map<String, List<ColleagueInfo>> byDepartment = new LinkedHashMap<>();
                for (ColleagueInfo colleague : withDepartment) {
                    String departmentUuid = colleague.getDepartmentUuid();
                    List<ColleagueInfo> group = byDepartment.get(departmentUuid);
                    if (group == null) {
                        group = new ArrayList<>();
                        byDepartment.put(departmentUuid, group);
                    }
                    group.add(colleague);
                }
                // Example: colleague A in department "b", colleague B in department "a", colleague
                // C with no department name, and selected department "b". The result is group b
                // (A), then group a (B), then the unnamed group (C).
                SortedMap<String, List<ColleagueInfo>> sortedDepartments = new TreeMap<>(byDepartment);

                // Selected department first, then the other departments, then those without one
                colleagueItemList.addAll(ColleagueListHelper.Companion.fromColleagueGroup(
                        sortedDepartments.remove(selectedDepartment)));
                // The selected group was already removed from the sorted map, so this loop adds
                // only the other departments, in ascending id order.
                for (List<ColleagueInfo> group : sortedDepartments.values()) {
                    colleagueItemList.addAll(ColleagueListHelper.Companion.fromColleagueGroup(group));
                }
                colleagueItemList.addAll(ColleagueListHelper.Companion.fromColleagueGroup(withoutDepartment));
            } else {
                // Without the flag, the raw results go to the helper as they are, and no
                // department ordering is applied.
                colleagueItemList = ColleagueListHelper.Companion.fromColleagues((RealmResults) colleagueList);
            }

            // The unseen count is read from the DataManager on every emission, so it matches the
            // list being shown.
            if (featureToggles.isDm80FeatureEnabled(Dm80Feature.Chatting)) {
                view.showColleaguesWithUnseen(colleagueItemList, dataManager.getUnSeenCount());

            } else {
                view.showColleagues(colleagueItemList);
            }

        }

        @Override
        public void onComplete() {
            timber.log.Timber.d("Message list subscriber completed");
        }

        @Override
        public void onError(Throwable throwable) {
            // Errors are only logged. The view is not told, and no further lists arrive from this
            // subscription.
            timber.log.Timber.i(throwable);

        }
    }
}
