/*
 * View behind NotePresenter that lists ColleagueItem entries, optionally alongside
 * ChatMessageUnseen data, and reports the end and the result of a list refresh.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.ChatMessageUnseen;
import se.dravavia.tesapp.fragments.colleagues.ColleagueItem;

public interface ChatView extends BaseView {
    void showColleagues(List<ColleagueItem> colleagues);

    void showColleaguesWithUnseen(List<ColleagueItem> colleagues, List<ChatMessageUnseen> unseen);

    void endRefresh();

    void showListUpdated();

    void showListUpdateError();
}
