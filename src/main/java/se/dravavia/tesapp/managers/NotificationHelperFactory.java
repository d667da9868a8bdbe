/*
 * Dagger factory that builds a new NotificationHelper on every get, taking the context, data
 * manager, system notification manager and access control from their providers at that moment.
 */
package se.dravavia.tesapp.managers;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;

public final class NotificationHelperFactory implements Factory<NotificationHelper> {
    private final Provider<Context> contextProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<NotificationManager> notificationManagerProvider;
    private final Provider<AccessControl> sessionProvider;

    public NotificationHelperFactory(Provider<Context> contextProvider, Provider<DataManager> dataManagerProvider, Provider<NotificationManager> notificationManagerProvider, Provider<AccessControl> sessionProvider) {  
        this.contextProvider = contextProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.sessionProvider = sessionProvider;
  }

  @Override
  public NotificationHelper get() {  
    // Each new helper creates the notification channels again on O and later and starts with an
    // empty id map, so colleague ids and the mute and ignore state are not shared between
    // instances.
    return new NotificationHelper(contextProvider.get(), dataManagerProvider.get(), notificationManagerProvider.get(), sessionProvider.get());
  }
}
