/*
 * Contract that a chat presenter uses to push a message list and a title to its screen.
 */
package se.dravavia.tesapp.fragments.chat;

import java.util.List;

import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.data.models.ChatMessage;

public interface ChatView extends BaseView {

    void showMessages(List<ChatMessage> messages);

    void setTitle(String title);

}
