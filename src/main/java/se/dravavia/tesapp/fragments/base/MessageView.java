package se.dravavia.tesapp.fragments.base;

/**
 * Registered and unregistered through FragmentsContract.addMessageView and removeMessageView.
 */
public interface MessageView {

    void showMessage(String message);

    void showError(String message);

}
