package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.SearchView;

/**
 * A RetryPresenter, so it also has retry() (drop the saved attachment), and SearchView is a
 * RetryView.
 */
public interface SearchPresenter extends RetryPresenter<SearchView> {
    void loadMessage(String messageId);

    void openAttachment();
}
