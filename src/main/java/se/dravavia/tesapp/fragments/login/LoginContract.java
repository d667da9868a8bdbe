/*
 * Declares the presenter and view pair for editing connection and server settings. The view passes
 * each address and port to the presenter as raw text, with a transport choice. This covers a
 * primary and a backup connection and a websocket and a REST endpoint. The view then receives
 * validity marks for each field, reachability results, button states, the stored settings to
 * display and a request to close.
 */
package se.dravavia.tesapp.fragments.login;

import se.dravavia.tesapp.callbacks.BasePresenter;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;

public interface LoginContract {

    interface Presenter extends BasePresenter<View2> {

        /**
         * Ports arrive as text, not numbers, so any numeric parsing happens in the implementation.
         * The backup address and port carry their own transport value, separate from the primary
         * one.
         */
        void saveConnectionSettings(String simCardNbr,
                                    String clientId,
                                    String url,
                                    String port,
                                    Connection.Transport transport,
                                    String backupUrl,
                                    String backupPort,
                                    Connection.Transport backupTransport);

        /**
         * Two endpoints are described here: a websocket one, given as a mobile URL plus subscribe
         * address and port, and a REST one. Each has its own transport.
         */
        void saveServerSettings(String wsUrlMobile,
                                String wsSubscribeAddress,
                                String wsSubscribePort,
                                Connection.Transport transport,
                                String restUrl,
                                String restPort,
                                Connection.Transport restTransport);

        void onSaveClicked();
    }

    /**
     * The view side of this contract: marks for each input, the server check results and buttons,
     * plus display of the loaded settings.
     */
    interface View2 extends BaseView {

        void markPhoneNumberValid(boolean valid);

        void markPrimaryAddressValid(boolean valid);

        void markPrimaryPortValid(boolean valid);

        void showPrimaryCheckResult(boolean reachable);

        void markSecondaryAddressValid(boolean valid);

        void markSecondaryPortValid(boolean valid);

        void showSecondaryCheckResult(boolean reachable);

        void setVerifyButtonEnabled(boolean enabled);

        void setDoneButtonEnabled(boolean enabled);

        void showApplicationSettings(ApplicationSettings settings);

        void closeScreen();
    }
}
