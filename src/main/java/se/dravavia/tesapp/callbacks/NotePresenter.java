package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.ChatView;

/**
 * Bound to ChatView; setNoteText and appendNote are declared as separate operations.
 */
public interface NotePresenter extends BasePresenter<ChatView> {
    void setNoteText(String text);

    void setNoteTitle(String title);

    void appendNote(String text);

    void saveNote();
}
