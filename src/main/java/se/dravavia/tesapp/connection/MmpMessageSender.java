package se.dravavia.tesapp.connection;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import timber.log.Timber;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.background.sending.MmpSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class MmpMessageSender {

    /**
     * Always defers to the main looper, so even a call from the main thread runs executeMessage
     * only after the current message finishes.
     */
    public static void sendMessageAsync(final Context context, final SessionEvent event, final String... extraArgs) {
        new Handler(context.getMainLooper()).post(() -> executeMessage(event, context, extraArgs));
    }

    private static void executeMessage(SessionEvent event, Context context, String[] extraArgs) {
        MmpRegistrationPost mmpRegistrationMessage = null;

        switch (event) {
            case NETWORK_CONNECTIVITY_CHANGE:
            case LOGIN:
            case LOGOUT:
            case REGISTERING: {
                final DataManager dataManager = TESApp.getComponent().getDataManager();
                final SessionUserPrefs sharedPref = TESApp.getComponent().getLoginState();

                // Stays null when the data manager is not usable, and the post then carries no
                // alarms.
                List<Alarm> detachedAlarms = null;
                if (dataManager.isUsable()) {
                    detachedAlarms = dataManager.getDetachedCopyOfAlarms();
                }

                // Other events, or a logged-out user, leave the post null; it is still passed to
                // MmpSender below.
                if (sharedPref.isLoggedIn()) {
                    mmpRegistrationMessage = new MmpRegistrationPost(context.getApplicationContext(), event, detachedAlarms, extraArgs);
                }
                break;
            }
        }

        final MmpSender mmpSender = new MmpSender();
        //noinspection unchecked
        mmpSender.execute(new MmpRegistrationPost[]{mmpRegistrationMessage});
        Timber.d("Executing MmpMessage %s", mmpRegistrationMessage);
    }
}
