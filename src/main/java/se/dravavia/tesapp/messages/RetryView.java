package se.dravavia.tesapp.messages;

/**
 * Base of PasswordView and SearchView, supplying their attachment download and playback states.
 */
public interface RetryView extends BaseView {
    void showPlayer(String filePath);

    void showDownloading();

    void showOpenFailed();

    void showDownloadFailed();
}
