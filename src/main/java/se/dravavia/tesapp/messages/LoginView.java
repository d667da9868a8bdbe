package se.dravavia.tesapp.messages;

/**
 * showCredentials takes four Strings, so callers must keep the order username, password, domain,
 * customer.
 */
public interface LoginView extends BaseView {
    void showCredentials(String username, String password,
                         String domain, String customer);

    void showLoginForm();

    void showLoginError();

    void showLoginMessage(String message);

    void showLoginSuccess();

    void hideLoginForm();
}
