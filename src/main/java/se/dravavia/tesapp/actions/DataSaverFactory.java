/*
 * Dagger factory that builds a new DataSaver on every get() call, taking the RealmFactory and
 * NotificationHelper from their providers at that moment.
 */
package se.dravavia.tesapp.actions;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.NotificationHelper;

public final class DataSaverFactory implements Factory {
    private final Provider<RealmFactory> realmFactoryProvider;
    private final Provider<NotificationHelper> alarmManagerProvider;

    public DataSaverFactory(Provider<RealmFactory> realmFactoryProvider, Provider<NotificationHelper> alarmManagerProvider) {
        this.realmFactoryProvider = realmFactoryProvider;
        this.alarmManagerProvider = alarmManagerProvider;
    }

    @Override
    public final Object get() {
        // The providers are asked only here, so each call may receive different instances.
        return new DataSaver(realmFactoryProvider.get(), alarmManagerProvider.get());
    }
}
