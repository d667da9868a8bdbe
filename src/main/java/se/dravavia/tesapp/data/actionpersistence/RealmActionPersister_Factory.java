/*
 * Supplies RealmActionPersister instances for dependency injection. Each get call asks both
 * providers again and builds a new persister, so the personnel id is read at that moment rather
 * than when the factory is created.
 */
package se.dravavia.tesapp.data.actionpersistence;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.data.realm.RealmFactory;

public final class RealmActionPersister_Factory implements Factory<RealmActionPersister> {
    private final Provider<RealmFactory> realmFactoryProvider;
    private final Provider<String> personnelIdProvider;

    public RealmActionPersister_Factory(Provider<RealmFactory> realmFactoryProvider, Provider<String> personnelIdProvider) {
        this.realmFactoryProvider = realmFactoryProvider;
        this.personnelIdProvider = personnelIdProvider;
    }

    @Override
    public final RealmActionPersister get() {
        return new RealmActionPersister(this.realmFactoryProvider.get(), this.personnelIdProvider.get());
    }

    public static Factory<RealmActionPersister> create(Provider<RealmFactory> realmFactoryProvider, Provider<String> personnelIdProvider) {
        return new RealmActionPersister_Factory(realmFactoryProvider, personnelIdProvider);
    }
}
