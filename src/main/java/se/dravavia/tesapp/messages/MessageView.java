/*
 * View behind MessagePresenter showing a Message list and both the end and the outcome of a fetch.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Message;

public interface MessageView extends BaseView {
    void showMessageList(List<Message> messageList);

    void stopRefreshing();

    void showFetchSucceeded();

    void showFetchFailed();
}
