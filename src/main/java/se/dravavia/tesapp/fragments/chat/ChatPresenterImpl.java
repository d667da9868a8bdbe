package se.dravavia.tesapp.fragments.chat;

import java.util.ArrayList;
import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.realm.RealmResults;
import okhttp3.ResponseBody;
import timber.log.Timber;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.SendChatMessageAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ChatMessageDto;

/**
 * Presenter of one conversation (ChatFragment). The stored history with the colleague is shown
 * and kept up to date while the screen is resumed; messages from the colleague are marked seen
 * locally and on the server, and newer messages are fetched from the server. A sent message is
 * stored at once (Id 0, replaced when the server's copy arrives) and queued for the server.
 */
public final class ChatPresenterImpl implements ChatPresenter {

    private final DataManager dataManager;
    private final RemoteActionSender chatRepository;
    private final ServerDataLoader settings;

    private ChatView view;
    private String currentUserId;
    private String colleagueId;

    private Disposable historySubscription;

    public ChatPresenterImpl(DataManager dataManager, RemoteActionSender chatRepository,
                             ServerDataLoader settings) {
        this.dataManager = dataManager;
        this.chatRepository = chatRepository;
        this.settings = settings;
    }

    /**
     * Called from initViews, before the view is attached.
     */
    @Override
    public void sendMessageTo(String currentUserId, String colleagueId) {
        this.currentUserId = currentUserId;
        this.colleagueId = colleagueId;
    }

    @Override
    public void attachView(BaseView view) {
        this.view = (ChatView) view;

        // The title is the colleague's name; an unknown colleague keeps the empty title.
        ColleagueInfo colleague = dataManager.getColleagueInfo(colleagueId);
        if (colleague != null && colleague.getName() != null) {
            this.view.setTitle(colleague.getName());
        }
    }

    /**
     * Resume: show the history and follow its changes, mark it seen and ask the server for newer
     * messages.
     */
    @Override
    public void detachView2() {
        historySubscription = dataManager.getChatHistory(colleagueId)
                .asFlowable()
                .filter((Predicate<RealmResults<ChatMessage>>) RealmResults::isLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryChanged, ChatPresenterImpl::logError);

        fetchNewMessages();
    }

    private void onHistoryChanged(RealmResults<ChatMessage> history) throws Exception {
        if (view != null) {
            view.showMessages(new ArrayList<>(history));
        }

        // Only a message from the colleague that is still unseen starts the seen round, so the
        // change made by seenAllFrom does not start another one.
        for (ChatMessage message : history) {
            if (!message.isSeen() && colleagueId.equals(message.getFromPersonnelId())) {
                markSeen();
                break;
            }
        }
    }

    private void markSeen() {
        dataManager.seenAllFrom(colleagueId);
        chatRepository.sendSeenChatMessage(currentUserId, colleagueId)
                .subscribe(ChatPresenterImpl::ignoreResponse, ChatPresenterImpl::logError);
    }

    private void fetchNewMessages() {
        int seqNumber = dataManager.getSeqNumberBetween(currentUserId, colleagueId);
        settings.fetchChatMessages(currentUserId, colleagueId, seqNumber, false);
    }

    @Override
    public void sendMessage(String messageBody) {
        Date now = new Date();

        ChatMessage message = new ChatMessage(messageBody);
        message.setFromPersonnelId(currentUserId);
        message.setToPersonnelId(colleagueId);
        message.setTime(now);
        dataManager.saveChatHistory(message);

        ChatMessageDto dto = new ChatMessageDto();
        dto.fromPersonnelId = currentUserId;
        dto.toPersonnelId = colleagueId;
        dto.messageBody = messageBody;
        dto.time = now;

        SendChatMessageAction action = new SendChatMessageAction();
        action.setChatMessage(dto);
        // Once the server has the message, its stored copy (with id and sequence number) is
        // fetched and replaces the local one. Leaving the screen does not cancel the send.
        chatRepository.serverHandler
                .addAction(action, chatRepository.session.getDepartmentGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMessageSent, ChatPresenterImpl::logError);
    }

    private void onMessageSent(ResponseBody body) throws Exception {
        fetchNewMessages();
    }

    private static void ignoreResponse(ResponseBody body) throws Exception {
    }

    private static void logError(Throwable error) throws Exception {
        Timber.w(error, "Chat request failed");
    }

    @Override
    public void stop() {
        if (historySubscription != null) {
            historySubscription.dispose();
            historySubscription = null;
        }
    }

    @Override
    public void start() {
        view = null;
    }
}
