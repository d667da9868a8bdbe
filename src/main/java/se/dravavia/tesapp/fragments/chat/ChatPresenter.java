package se.dravavia.tesapp.fragments.chat;

import se.dravavia.tesapp.callbacks.BasePresenter;

/**
 * ChatFragment.initViews calls sendMessageTo before the view is attached.
 */
public interface ChatPresenter extends BasePresenter<ChatView> {


    /**
     * Sends a message
     *
     * @param messageBody the message to send
     */
    void sendMessage(String messageBody);

    /**
     * Called with the user's id and the colleague's id when the view is set up.
     */
    void sendMessageTo(String currentUserId, String colleagueId);
}
