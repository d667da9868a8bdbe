/*
 * Fetches the Firebase instance token on a worker thread and, when one exists, stores it in the
 * session preferences, hands it to the server handler, and then sends a registering session event
 * carrying the ids of the connections currently logged in. Dependencies are injected in onCreate,
 * which the service lifecycle runs before any intent is handled. Any exception from the lookup or
 * the sends is logged and swallowed, so the steps that ran before the failure keep their effect.
 */
package se.dravavia.tesapp.background.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import javax.inject.Inject;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.connection.MmpMessageSender;
import se.dravavia.tesapp.connection.SessionEvent;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * Register device with Firebase.
 */
public class AppRegistrationIntentService extends IntentService {

    @Inject
    public SessionUserPrefs loginManager;

    @Inject
    public ServerHandler serverHandler;

    @Inject
    public ApplicationSettings applicationSettings;

    public AppRegistrationIntentService() {
        super("AppRegistrationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills the @Inject fields from the application component; it must run before
        // onHandleIntent uses loginManager or serverHandler.
        TESApp.getComponentApi().inject(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();

            // getToken can return null before a token has been issued; the intent then ends
            // without storing or sending anything.
            String theToken = instanceID.getToken();

            if (theToken != null) {
                Timber.d("GOT token %s", theToken);
                // Stored locally before the server handler is called, so the preferences hold the
                // token even if a later step throws.
                loginManager.setFcmToken(theToken);
                Timber.d("Send Registration");
                serverHandler.setFcmToken(theToken);
                // Collect the ids of all logged in connections
                List<String> loggedInIds = new ArrayList<>();
                for (ConnectionState state : serverHandler.getDataForAllConnections()) {
                    if (state instanceof LoggedIn) {
                        // Only LoggedIn states contribute an id, so with three connections of
                        // which two are logged in the event carries two ids, and with none it
                        // carries an empty array.
                        loggedInIds.add(((LoggedIn) state).getDM80Uuid());
                    }
                }
                String[] ids = new String[loggedInIds.size()];
                loggedInIds.toArray(ids);
                MmpMessageSender.sendMessageAsync(getApplicationContext(), SessionEvent.REGISTERING, ids);
            }
        } catch (Exception e) {
            Timber.i(e,"Get token failed");
        }
    }
}
