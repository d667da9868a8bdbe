/*
 * Presenter for ChatView; every call except fetchColleagues takes a phone number or a person id.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.ChatView;

public interface NotePresenter extends BasePresenter<ChatView> {
    void callNumber(String number);

    void openChat(String personId);

    void openColleague(String personId);

    void fetchColleagues();
}
