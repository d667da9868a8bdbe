package se.dravavia.tesapp.messages;

/**
 * Each result is four Strings in objectType, title, header, info order.
 */
public interface SearchView extends RetryView {
    void showSearchResult(String objectType, String title, String header, String info);

    void showSearchEmpty();
}
