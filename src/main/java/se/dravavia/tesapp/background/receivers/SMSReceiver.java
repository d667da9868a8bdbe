/*
 * Handles incoming SMS. A message from the service number is either stored as the phone security
 * code or, for the two wipe keywords, wipes the app's session, settings and Realm data, replies to
 * the sender with the steps taken and exits the process. PDUs come from the platform helper on
 * KitKat and later and are parsed from the raw pdus extra before that. The statusLines field is
 * shared: onReceive fills it for each message and sendStatusReply lists it in the reply text.
 */
package se.dravavia.tesapp.background.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public class SMSReceiver extends BroadcastReceiver {

    /** The service number that sends the phone security code and may wipe the app's data. */
    private static final String SERVICE_NUMBER = "555010000000";

    @Inject protected RealmFactory realmFactory;
    @Inject protected SessionUserPrefs loginSession;
    @Inject protected ApplicationSettings applicationSettings;
    @Inject protected DataManager dataManager;


    private Context context;

    private List<String> statusLines;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Received SMS!");

        this.context = context;

        if (intent == null || intent.getAction() == null) {
            return;
        } else {
            if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                return;
            }
        }

        SmsMessage[] smsMessages = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } else {
            Bundle bundle = intent.getExtras();
            Object[] data;

            if (bundle != null) {
                data = (Object[]) bundle.get("pdus");
                if (null != data) {
                    smsMessages = new SmsMessage[data.length];

                    for (int i = 0; i < data.length; i++) {
                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) data[i]);
                    }
                }
            }
        }


        if (smsMessages != null) {

            // Injection happens only after at least one message was parsed, so the fields stay
            // null on the early-return paths.
            TESApp.getStaticComponent().inject(this);

            for (SmsMessage smsMessage : smsMessages) {

                // A fresh list for each message keeps one reply from listing the steps of another.
                statusLines = new LinkedList<>();

                try {
                    // Lower-casing lets the keywords match in any case; a null body throws here
                    // and ends in the catch below, which replies with an Exception status.
                    String message = smsMessage.getMessageBody().toLowerCase();

                    switch (message) {
                        case "tes_test":
                        case "sttdeletepersoninfo": {
                            // The check uses contains, so an address with extra characters around
                            // the service number still passes. A wipe keyword from any other
                            // sender returns from onReceive at once, which skips later messages
                            // and the process exit.
                            if (!smsMessage.getOriginatingAddress().contains(SERVICE_NUMBER)) {
                                return;
                            }
                            // When the platform call is unavailable or returns false, the manual
                            // path runs instead; the session Realm is closed before
                            // deleteAllRealms so no open session instance remains while the files
                            // are removed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (
                                    (ActivityManager) this.context
                                            .getSystemService(Context.ACTIVITY_SERVICE)
                            ).clearApplicationUserData()) {
                                statusLines.add("All data cleared");
                            } else {
                                statusLines.add("Disconnected");
                                loginSession.clear();
                                statusLines.add("Session logged out");
                                applicationSettings.clear();
                                statusLines.add("Application settings cleared");
                                dataManager.closeSessionRealm();
                                realmFactory.deleteAllRealms();
                                statusLines.add("All data cleared");
                            }
                            sendStatusReply(smsMessage, "Request handled. Status: OK");
                            break;
                        }
                        default: {
                            // Any other body from the service number is stored as the security
                            // code in its original casing. The return then leaves onReceive, so
                            // the process exit is reached only after messages that were wiped or
                            // that threw.
                            if (smsMessage.getOriginatingAddress().contains(SERVICE_NUMBER)) {
                                Timber.v("Got phone security code");
                                applicationSettings.setPhoneSecurityCode(smsMessage.getMessageBody());
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    Timber.w(e, "Exception when performing sms action: %s", smsMessage.getMessageBody());
                    sendStatusReply(smsMessage, "Request handled. Status: Exception");
                }
                statusLines.clear();
            }

            //Since we just wiped out the contents of the applications files we need to restart
            //the application to avoid various database errors
            System.exit(0);
        }
    }

    /**
     * Builds the reply from the status line, a header, then one dash-prefixed line per collected
     * step, for example "Request handled. Status: OK" followed by " - All data cleared". It sends
     * this as one text to the originating address, and sends nothing when that address is null.
     */
    private void sendStatusReply(SmsMessage smsMessage, String statusLine) {
        // Reply to the original message, do not wipe again
        SmsManager smsManager = SmsManager.getDefault();

        if (smsMessage.getOriginatingAddress() != null) {
            //Send reply
            String statusMessage = String.format("%s \n\nActions successfully performed:\n\n", statusLine);

            for (String line : statusLines) {
                statusMessage += String.format(" - %s \n", line);
            }
            smsManager.sendTextMessage(smsMessage.getOriginatingAddress(), null, statusMessage, null, null);

        }
    }
}
