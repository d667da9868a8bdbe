package se.dravavia.tesapp.background.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import e.a.a_2;

public class AppInstanceIDListenerService extends FirebaseInstanceIdService {

    public AppInstanceIDListenerService() {
    }
    @Override
    public final void onTokenRefresh() {
        a_2.b("Token Refresh");

        Intent intent = new Intent(this, AppRegistrationIntentService.class);
        startService(intent);
    }
}
