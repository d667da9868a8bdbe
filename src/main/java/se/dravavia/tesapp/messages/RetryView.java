package se.dravavia.tesapp.messages;

/**
 * Base of PasswordView and SearchView, supplying their message, empty, error and loading states.
 */
public interface RetryView extends BaseView {
    void showRetryMessage(String message);

    void showRetryEmpty();

    void showRetryError();

    void showRetryLoading();
}
