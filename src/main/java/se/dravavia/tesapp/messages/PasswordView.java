package se.dravavia.tesapp.messages;

/**
 * A RetryView, so it also has the attachment download and playback states.
 */
public interface PasswordView extends RetryView {
    void closeScreen();

    void showAcknowledged();
}
