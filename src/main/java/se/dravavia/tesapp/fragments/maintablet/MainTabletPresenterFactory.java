/*
 * Dagger factory that builds a new MainTabletPresenterImpl on each get call, taking its
 * ServerDataLoader from the provider at that moment rather than at construction.
 */
package se.dravavia.tesapp.fragments.maintablet;

import javax.inject.Provider;

import se.dravavia.tesapp.actions.ServerDataLoader;

/**
 * A Factory for creating MainTabletPresenterImpl instances.
 */
public final class MainTabletPresenterFactory implements dagger.internal.Factory {

    private final Provider<ServerDataLoader> serverDataLoaderProvider;

    public MainTabletPresenterFactory(Provider<ServerDataLoader> serverDataLoaderProvider) {
        this.serverDataLoaderProvider = serverDataLoaderProvider;
    }

    @Override
    public Object get() {
        return new MainTabletPresenterImpl(serverDataLoaderProvider.get());
    }

}
