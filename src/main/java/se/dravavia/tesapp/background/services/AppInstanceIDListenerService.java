/*
 * Whenever Firebase reports a refreshed instance token, logs it and starts
 * AppRegistrationIntentService with a plain intent that carries no extras.
 */
package se.dravavia.tesapp.background.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

public class AppInstanceIDListenerService extends FirebaseInstanceIdService {

    public AppInstanceIDListenerService() {
    }
    @Override
    public final void onTokenRefresh() {
        Timber.d("Token Refresh");

        Intent intent = new Intent(this, AppRegistrationIntentService.class);
        startService(intent);
    }
}
