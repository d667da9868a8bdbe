/*
 * RetryPresenter for PasswordView that loads a relay by id and has a no-argument acknowledge.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.PasswordView;

public interface PasswordPresenter extends RetryPresenter<PasswordView> {
    void loadRelay(String relayId);

    void acknowledge();
}
