package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.SearchView;

/**
 * A RetryPresenter, so it also has retry(), and SearchView is a RetryView.
 */
public interface SearchPresenter extends RetryPresenter<SearchView> {
    void setQuery(String query);

    void clearQuery();
}
