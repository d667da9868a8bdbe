/*
 * Dagger factory that builds a new AlarmPlayer on every get, fetching each of its five
 * dependencies from its provider at that moment. Each call yields a separate player with its own
 * Handler, MediaPlayer and currentUri state, so an alarm started through one instance cannot be
 * stopped through another.
 */
package se.dravavia.tesapp.managers;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class AlarmPlayerFactory implements Factory<AlarmPlayer> {
    private final Provider<RealmFactory> realmFactoryProvider;
    private final Provider<Context> contextProvider;
    private final Provider<SessionUserPrefs> loginManagerProvider;
    private final Provider<Toaster> viewMessengerProvider;
    private final Provider<NotificationHelper> notificationHelperProvider;

    public AlarmPlayerFactory(Provider<RealmFactory> realmFactoryProvider, Provider<Context> contextProvider, Provider<SessionUserPrefs> loginManagerProvider, Provider<Toaster> viewMessengerProvider, Provider<NotificationHelper> notificationHelperProvider) {  
        this.realmFactoryProvider = realmFactoryProvider;
        this.contextProvider = contextProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.viewMessengerProvider = viewMessengerProvider;
        this.notificationHelperProvider = notificationHelperProvider;
  }

  @Override
  public AlarmPlayer get() {  
    // Arguments follow the constructor's order; the prefs instance becomes both loginManager and
    // settings in the player.
    return new AlarmPlayer(realmFactoryProvider.get(), contextProvider.get(), loginManagerProvider.get(), viewMessengerProvider.get(), notificationHelperProvider.get());
  }
}
