/*
 * Presenter for MessageView that opens one Message or fetches the list again.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.messages.MessageView;

public interface MessagePresenter extends BasePresenter<MessageView> {
    void openMessage(Message message);

    void fetchMessages();
}
