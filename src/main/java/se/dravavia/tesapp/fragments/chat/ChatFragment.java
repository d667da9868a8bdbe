/*
 * Shows the conversation with one colleague, whose id arrives in the fragment arguments. initViews
 * hands the user and colleague ids to the presenter and wires a ChatAdapter. The presenter then
 * pushes the title and message list back through the ChatView methods. The send button passes
 * non-empty text to the presenter. While the fragment is resumed, the notification helper is given
 * this colleague's id, and it is given null again on pause.
 */
package se.dravavia.tesapp.fragments.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.views.TitleBar;

public final class ChatFragment extends FlaggedPresenterFragment<ChatPresenter, ChatView> implements ChatView {
    public NotificationHelper chatManager;
    private String colleagueId;
    /**
     * Starts empty, so getScreenName returns "" until the presenter calls setTitle.
     */
    private String title = "";

    private TitleBar titleBar;
    private RecyclerView chatList;
    private EditText inputField;
    private RelativeLayout chatContainer;

    private ChatAdapter adapter;
    private List<ChatMessage> messages;

    /**
     * The id is stored under "COLLEAGUE_ID" and read back in initViews, so a fragment created
     * another way has no colleague.
     */
    public static ChatFragment newInstance(String colleagueId) {
        Bundle bundle = new Bundle();
        bundle.putString("COLLEAGUE_ID", colleagueId);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the presenter has already received the resume (when the
        // session flag allows it) before the helper is given the colleague id.
        chatManager.ignoreColleague(colleagueId);
    }

    @Override
    public void onPause() {
        super.onPause();
        chatManager.ignoreColleague(null);
    }

    @Override
    public String getScreenName() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        titleBar.setTitle(title);
    }

    @Override
    public void showMessages(List<ChatMessage> messages) {
        // The fragment and the adapter hold the same list reference; scrollToLatest reads its size
        // to find the last position.
        this.messages = messages;
        adapter.messages = this.messages;
        adapter.notifyDataSetChanged();
        scrollToLatest();
    }

    private void scrollToLatest() {
        // Does nothing until showMessages has set messages.
        if (messages == null) {
            return;
        }
        // Scrolls to the final index. With 5 messages this is position 4, the newest one at the
        // bottom.
        chatList.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void initViews(View view) {
        // Must be read before the presenter call below, which needs the colleague id. The
        // presenter is already injected at this point, because injection runs before initViews.
        colleagueId = getArguments().getString("COLLEAGUE_ID");
        presenter.sendMessageTo(loginManager.getUserId(), colleagueId);

        chatContainer = (RelativeLayout) view.findViewById(R.id.chat_container);
        titleBar = (TitleBar) view.findViewById(R.id.titlebar_chat);

        chatList = (RecyclerView) view.findViewById(R.id.rv_chat);
        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the same user id as the presenter, so that it can split sent
        // messages from replies.
        adapter = new ChatAdapter(getActivity(), loginManager.getUserId());
        chatList.setAdapter(adapter);

        inputField = (EditText) view.findViewById(R.id.edit_chat);
        inputField.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        view.findViewById(R.id.iv_send_chat).setOnClickListener(v -> onSendClicked(v));
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        // When the input field gains focus, the list jumps to the newest message.
        if (hasFocus) {
            scrollToLatest();
        }
    }

    private void onSendClicked(View view) {
        String text = inputField.getText().toString();
        // Only an empty string is rejected, so text made only of spaces is still sent. The field
        // is cleared only after the text has been handed to the presenter.
        if (!text.isEmpty()) {
            presenter.sendMessage(text);
            inputField.setText("");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_list;
    }
}
