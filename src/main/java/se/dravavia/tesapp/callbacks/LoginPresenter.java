package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.LoginView;

/**
 * Credentials are given through setters rather than as login() arguments.
 */
public interface LoginPresenter extends BasePresenter<LoginView> {
    void setUsername(String username);

    void setPassword(String password);

    void login();

    void logout();
}
