package se.dravavia.tesapp.messages;

/**
 * A RetryView, so it also has the retry message, empty, error and loading states.
 */
public interface PasswordView extends RetryView {
    void showPasswordError();

    void showPasswordForm();
}
