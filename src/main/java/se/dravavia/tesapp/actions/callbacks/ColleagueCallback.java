package se.dravavia.tesapp.actions.callbacks;

/**
 * Outcome of a colleague list request (see ServerDataLoader.fetchColleagues).
 */
public interface ColleagueCallback {

    /**
     * The colleague list was received and saved.
     */
    void onSuccess();

    /**
     * The server answered without a colleague list.
     */
    void onNoData();

    /**
     * The request failed.
     */
    void onFailure();
}
