/*
 * Lists messages with pull-to-refresh. Two SwipeRefreshLayouts, one around the list and one used
 * as its empty view, both trigger presenter.fetchMessages, so a refresh works with or without
 * messages, and stopRefreshing clears both spinners. The presenter pushes data in through
 * showMessageList and reports fetch results through the success and failure callbacks. A tap hands
 * the message to presenter.openMessage.
 */
package se.dravavia.tesapp.fragments.messages;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.MessagePresenter;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.messages.MessageView;

/**
 * Displays a list of messages.
 *
 */
public final class MessageListFragment extends FlaggedPresenterFragment<MessagePresenter, MessageView> implements MessageView {
    private MessageAdapter adapter;
    private SwipeRefreshLayout emptySwipeContainer;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    public void initViews(View view) {
        emptySwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.empty_swipe);
        emptySwipeContainer.setOnRefreshListener(presenter::fetchMessages);

        ListView list = (ListView) view.findViewById(R.id.list);
        // The empty container is shown only while the adapter has no items, which keeps
        // pull-to-refresh reachable from the empty state.
        list.setEmptyView(emptySwipeContainer);
        // The adapter is created with the activity as its context and kept so that taps and
        // showMessageList can reach it.
        list.setAdapter(adapter = new MessageAdapter(getActivity()));
        list.setOnItemClickListener(this::onItemClick);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(presenter::fetchMessages);
    }

    private void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        presenter.openMessage((Message) adapter.getItem(position));
        // Rebinding the rows after openMessage lets a change in the tapped message's read flag
        // show, removing its bold text.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public String getScreenName() {
        return "Message List";
    }

    @Override
    public void showMessageList(List<Message> messageList) {
        // Clearing first makes each call replace the whole list instead of appending to it.
        adapter.clear();
        adapter.addAll(messageList);
    }

    @Override
    public void stopRefreshing() {
        emptySwipeContainer.setRefreshing(false);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void showFetchSucceeded() {
        showSuccess(R.string.fetch_new_messages_success);
    }

    @Override
    public void showFetchFailed() {
        showError(R.string.fetch_new_messages_fail);
    }
}
