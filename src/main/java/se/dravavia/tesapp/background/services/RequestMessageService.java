package se.dravavia.tesapp.background.services;

import android.app.IntentService;
import android.content.Intent;

import javax.inject.Inject;

import timber.log.Timber;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * Tries to retrieve new messages from the server every N min.
 */
public class RequestMessageService extends IntentService {
    @Inject
    public ServerDataLoader messageManager;

    @Inject
    public LoginManager sessionManager;

    @Inject
    public WakeLockManager connectionManager;

    @Inject
    public DataManager dataManager;

    @Inject
    public MessageDomain messageInteractor;

    public RequestMessageService() {
        super("RequestMessageService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Timber.d("RequestMessageService is now requesting new messages!!");
        // Injection runs on every intent, so the injected fields are valid only after this line.
        TESApp.getComponentApi().inject(this);

        // When offline, this run is skipped and the next scheduled run tries again.
        if(!connectionManager.isNetworkConnected()) {
            return;
        }

        // The message domain fetches the new messages and stores them.
        messageInteractor.fetchMessages().subscribe(messages -> { }, Timber::w);
    }

}
