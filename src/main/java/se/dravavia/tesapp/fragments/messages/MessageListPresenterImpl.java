/*
 * Presents the message list. detachView2 subscribes to dataManager.getMessages() on the main
 * thread and hands each result to the view. fetchMessages asks messageInteractor for new messages,
 * then stops the refresh spinners and reports success or failure. openMessage saves the read flag
 * locally, queues a MessageReadAction for the server and navigates to the message. start clears
 * the view, so attachView has to follow before results arrive.
 */
package se.dravavia.tesapp.fragments.messages;

import io.realm.RealmResults;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.MessagePresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.MessageView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.MessageReadAction;

public final class MessageListPresenterImpl implements MessagePresenter {
    private Navigator readReceiptManager;
    private DataManager dataManager;
    private MessageDomain messageInteractor;
    private Disposable loadSubscription;
    private Disposable fetchSubscription;
    private MessageView view;

    public MessageListPresenterImpl(DataManager dataManager, Navigator readReceiptManager,
            MessageDomain messageInteractor) {
        this.dataManager = dataManager;
        this.readReceiptManager = readReceiptManager;
        this.messageInteractor = messageInteractor;
    }

    @Override
    public void start() {
        view = null;
    }

    @Override
    public void stop() {
        // loadSubscription is assigned only in detachView2, so stop expects that method to have
        // run.
        loadSubscription.dispose();

        // This is null when no refresh has happened. Resetting it to null keeps a later stop from
        // disposing it again.
        if (fetchSubscription != null) {
            fetchSubscription.dispose();
            fetchSubscription = null;
        }
    }

    @Override
    public void detachView2() {
            loadSubscription = dataManager.getMessages()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMessagesLoaded);
    }

    /**
     * The RealmResults are handed to the view as the List it displays.
     */
    private void onMessagesLoaded(RealmResults<Message> messageList) throws Exception {
            view.showMessageList(messageList);
    }

    @Override
    public void openMessage(Message message) {
        this.messageInteractor.dataManager.saveMessageRead(message, true);
        RemoteActionSender sender = this.messageInteractor.remoteActionSender;
        String id = message.getId();
        MessageReadAction action = new MessageReadAction();
        action.setMessageId(id);
        // The read action is queued on the server handler under the session's action owner.
        sender.serverHandler.addAction(action, sender.session.getActionOwner());

        // The message is marked read locally and queued for the server before navigating away.
        readReceiptManager.navigateToMessage(message.getId());
    }

    @Override
    public void attachView(BaseView baseView) {
        view = (MessageView) baseView;
    }

    @Override
    public void fetchMessages() {
        fetchSubscription = messageInteractor.fetchMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFetchSuccess, this::onFetchError);
    }

    /**
     * The fetched list itself is not used here; only the outcome is reported to the view.
     */
    private void onFetchSuccess(List<?> unread) throws Exception {
            view.stopRefreshing();
            view.showFetchSucceeded();
    }

    private void onFetchError(Throwable fetchError) throws Exception {
            view.stopRefreshing();
            view.showFetchFailed();
    }
}
