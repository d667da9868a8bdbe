/*
 * Dagger factory that builds a new RelayPresenter2 on every get call, passing it the
 * RemoteActionSender from the provider.
 */
package se.dravavia.tesapp.fragments.relay;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.RemoteActionSender;

public final class RelayPresenterFactory2 implements Factory {
	private final Provider<RemoteActionSender> repositoryProvider;

	public RelayPresenterFactory2(Provider<RemoteActionSender> repositoryProvider) {
		this.repositoryProvider = repositoryProvider;
	}

	@Override
	public Object get() {
		return new RelayPresenter2(repositoryProvider.get());
	}
}
