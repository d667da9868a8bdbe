/*
 * Dagger factory that builds a new ServiceSelectionPresenterImpl on each get call. The presenter
 * receives three dependencies from the injected providers: a DataManager, a Navigator and a
 * ServiceListBuilder.
 */
package se.dravavia.tesapp.fragments.service;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.ServiceListBuilder;
import se.dravavia.tesapp.managers.navigation.Navigator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceSelectionPresenterFactory implements Factory<ServiceSelectionPresenterImpl> {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<Navigator> serviceManager2Provider;
    private final Provider<ServiceListBuilder> serviceGroupUseCaseProvider;

    public ServiceSelectionPresenterFactory(Provider<DataManager> dataManagerProvider, Provider<Navigator> serviceManager2Provider, Provider<ServiceListBuilder> serviceGroupUseCaseProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.serviceManager2Provider = serviceManager2Provider;
        this.serviceGroupUseCaseProvider = serviceGroupUseCaseProvider;
    }

    @Override
    public final ServiceSelectionPresenterImpl get() {
        // The arguments follow the constructor's order: data manager, navigator, then service list
        // builder. The navigator comes from the provider named serviceManager2Provider.
        return new ServiceSelectionPresenterImpl(
                dataManagerProvider.get(), serviceManager2Provider.get(), serviceGroupUseCaseProvider.get());
    }
}
