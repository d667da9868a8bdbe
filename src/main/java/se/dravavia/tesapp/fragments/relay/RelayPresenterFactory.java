/*
 * Builds a RelayPresenter for the dependency graph. On each get call it asks each of its three
 * providers for a value and passes the results to a new presenter. The providers match, in order,
 * the presenter's attachment saver, relay repository and attachment manager parameters.
 */
package se.dravavia.tesapp.fragments.relay;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.domain.PerformerRelayDomain;
import se.dravavia.tesapp.fragments.messages.AttachmentSaver;

public final class RelayPresenterFactory implements Factory<RelayPresenter>  {

    /**
     * Supplies the AttachmentSaver, the presenter's first constructor argument.
     */
    private final Provider<AttachmentSaver> relayNavigatorProvider;
    private final Provider<PerformerRelayDomain> relayRepositoryProvider;
    /**
     * Supplies the AttachmentManager, which the presenter passes to its base class along with the
     * saver.
     */
    private final Provider<AttachmentManager> schedulerProvider;

    public RelayPresenterFactory(
            Provider<AttachmentSaver> relayNavigatorProvider,
            Provider<PerformerRelayDomain> relayRepositoryProvider,
            Provider<AttachmentManager> schedulerProvider) {
        this.relayNavigatorProvider = relayNavigatorProvider;
        this.relayRepositoryProvider = relayRepositoryProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public RelayPresenter get() {
        return new RelayPresenter(
                relayNavigatorProvider.get(),
                relayRepositoryProvider.get(),
                schedulerProvider.get());
    }
}
