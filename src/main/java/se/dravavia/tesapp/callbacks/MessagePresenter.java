package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.messages.MessageView;

/**
 * showMessage takes a Message model, while sendMessage takes no argument.
 */
public interface MessagePresenter extends BasePresenter<MessageView> {
    void showMessage(Message message);

    void sendMessage();
}
