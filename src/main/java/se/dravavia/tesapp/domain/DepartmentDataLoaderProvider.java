/*
 * Builds a DepartmentDataLoader when get() is called, pulling the server data loader, data manager
 * and colleague schedule domain from their providers in constructor order.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;

public final class DepartmentDataLoaderProvider implements Factory {

    private final Provider<ServerDataLoader> firmwareLoaderProvider;

    private final Provider<DataManager> dataManagerProvider;

    /**
     * The provider named departmentCacheProvider supplies the ColleagueScheduleDomain argument.
     */
    private final Provider<ColleagueScheduleDomain> departmentCacheProvider;

    public DepartmentDataLoaderProvider(Provider<ServerDataLoader> firmwareLoaderProvider,
                                        Provider<DataManager> dataManagerProvider,
                                        Provider<ColleagueScheduleDomain> departmentCacheProvider) {
        this.firmwareLoaderProvider = firmwareLoaderProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.departmentCacheProvider = departmentCacheProvider;
    }

    @Override
    public final Object get() {
        // Each call resolves the three providers and passes them to the constructor in the same
        // order as the fields.
        return new DepartmentDataLoader(firmwareLoaderProvider.get(),
                dataManagerProvider.get(),
                departmentCacheProvider.get());
    }
}
