package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;

/**
 * Each get() call builds a new DepartmentDataLoader.
 */
public final class DepartmentDataLoaderProvider implements b_2 {

    private final a_2<ServerDataLoader> firmwareLoaderProvider;

    private final a_2<DataManager> dataManagerProvider;

    private final a_2<ColleagueScheduleDomain> departmentCacheProvider;

    public DepartmentDataLoaderProvider(a_2<ServerDataLoader> firmwareLoaderProvider,
                                        a_2<DataManager> dataManagerProvider,
                                        a_2<ColleagueScheduleDomain> departmentCacheProvider) {
        this.firmwareLoaderProvider = firmwareLoaderProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.departmentCacheProvider = departmentCacheProvider;
    }

    @Override
    public final Object get() {
        // The order firmware loader, data manager, schedule domain must match the
        // DepartmentDataLoader constructor.
        return new DepartmentDataLoader(firmwareLoaderProvider.get(),
                dataManagerProvider.get(),
                departmentCacheProvider.get());
    }
}
