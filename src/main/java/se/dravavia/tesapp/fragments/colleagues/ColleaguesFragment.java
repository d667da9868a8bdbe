/*
 * Lists colleagues, grouped under headers, using the presenter for loading and actions. Each time
 * the view is created, a progress dialog is shown and a fetch starts; the dialog closes when
 * endRefresh is called or after a 20-second timeout. Both the list and the empty view support
 * pull-to-refresh, which calls the same fetch. While the fragment is resumed, chat is muted on the
 * notification helper and presence changes trigger a reload on the UI thread. Adapter icon taps
 * are forwarded to the presenter.
 */
package se.dravavia.tesapp.fragments.colleagues;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.ChatMessageUnseen;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.callbacks.NotePresenter;
import se.dravavia.tesapp.messages.ChatView;

public final class ColleaguesFragment
        extends FlaggedPresenterFragment<NotePresenter, ChatView>
        implements ChatView, ColleaguesAdapter.ColleagueListener {

    public NotificationHelper presenceManager;
    public FeatureManager featureChecker;

    /**
     * Bound to the main looper so the delayed timeout runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout emptySwipe;
    private ProgressDialog progressDialog;

    private ColleaguesAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // Both settings made here are undone in onPause, so only a resumed fragment mutes chat and
        // receives presence callbacks.
        presenceManager.setChatMuted(true);
        presenceManager.listener =  () -> onPresenceChanged();
    }

    private void onPresenceChanged() {
        // The reload is moved to the UI thread before the presenter is touched.
        getActivity().runOnUiThread(() -> reloadColleagues());
    }

    private void reloadColleagues() {
        presenter.detachView();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenceManager.setChatMuted(false);
        presenceManager.listener = null;
    }

    @Override
    public String getScreenName() {
        return "Colleagues List";
    }

    @Override
    public void showColleagues(List<ColleagueItem> colleagues) {
        // With no unseen list, every colleague's badge count is 0.
        showColleaguesWithUnseen(colleagues, null);
    }

    @Override
    public void showColleaguesWithUnseen(List<ColleagueItem> colleagues, List<ChatMessageUnseen> unseenMessages) {
        // updateEmptyState runs after setData, so it counts the new rows.
        adapter.clear();
        adapter.setData(colleagues, unseenMessages);
        updateEmptyState();
    }

    @Override
    public void endRefresh() {
        // Stops both refresh spinners, since either swipe layout may have started the fetch, and
        // then closes the dialog.
        emptySwipe.setRefreshing(false);
        swipeContainer.setRefreshing(false);
        dismissProgress();
    }

    @Override
    public void showListUpdated() {
        showMessage(R.string.list_updated);
    }

    @Override
    public void showListUpdateError() {
        showWarning(R.string.list_update_error);
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void initViews(View view) {
        emptySwipe = (SwipeRefreshLayout) view.findViewById(R.id.empty_swipe);
        // The empty view has its own refresh listener, so a fetch can still be pulled while the
        // list is hidden.
        emptySwipe.setOnRefreshListener(presenter::fetchColleagues);

        progressDialog = new ProgressDialog(getActivity());
        // Touching outside the dialog does not cancel it. Cancelling it another way runs
        // onProgressCancelled, which leaves the screen.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(dialog -> onProgressCancelled(dialog));
        progressDialog.setMessage(getString(R.string.updating_colleague_status));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list_colleagues);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The feature flags are read once here, so a later change in enabled features takes effect
        // only when the view is created again.
        adapter = new ColleaguesAdapter(getActivity(),
                featureChecker.isDm80FeatureEnabled(Dm80Feature.Chatting),
                featureChecker.isDm80FeatureEnabled(Dm80Feature.Presence),
                featureChecker.isDm80FeatureEnabled(Dm80Feature.ColleaguesSchedule));
        list.setAdapter(adapter);
        adapter.listener = this;

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(presenter::fetchColleagues);
        swipeContainer.setClickable(false);
    }

    @Override
    public void onPresenterAttached() {
        // Runs at the end of onViewCreated, after the presenter is attached, so every view
        // creation shows progress and starts a load. The dialog closes through endRefresh or after
        // 20000 ms (20 s), whichever comes first.
        progressDialog.show();

        handler.postDelayed(() -> onRefreshTimeout(), 20000);
        presenter.fetchColleagues();
    }

    private void updateEmptyState() {
        // Counts rows, including any that the adapter hides as invalid; the empty view shows only
        // when there are no rows at all.
        if (adapter.getItemCount() == 0) {
            emptySwipe.setVisibility(View.VISIBLE);
        } else {
            emptySwipe.setVisibility(View.GONE);
        }
    }

    private void onRefreshTimeout() {
        dismissProgress();
    }

    private void dismissProgress() {
        // Guards against a timeout or endRefresh call arriving after the activity is gone or
        // destroyed.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        progressDialog.dismiss();
    }

    private void onProgressCancelled(DialogInterface dialog) {
        // Cancelling the dialog pops the back stack, which closes this screen rather than only the
        // dialog.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPhoneCall(String number) {
        presenter.callNumber(number);
    }

    @Override
    public void onScheduleClicked(String colleagueCode) {
        presenter.openColleague(colleagueCode);
    }

    @Override
    public void onChatClicked(ColleagueInfo colleague) {
        // Checks the chat feature again at tap time, on top of the adapter hiding the chat icon
        // when chat is off.
        if (featureChecker.isDm80FeatureEnabled(Dm80Feature.Chatting)) {
            presenter.openChat(colleague.getPersonnelCode());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_colleagues;
    }
}
