/*
 * Dagger factory that builds a ChatPresenterImpl from three injected providers.
 */
package se.dravavia.tesapp.fragments.chat;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;

/**
 * Each call to get() asks every provider for an instance and builds a new presenter, so the
 * factory caches nothing.
 */
public final class ChatPresenterFactory implements Factory {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<RemoteActionSender> chatRepositoryProvider;
    private final Provider<ServerDataLoader> settingsProvider;

    public ChatPresenterFactory(
            Provider<DataManager> dataManagerProvider,
            Provider<RemoteActionSender> chatRepositoryProvider,
            Provider<ServerDataLoader> settingsProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.chatRepositoryProvider = chatRepositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        // The argument order must match the ChatPresenterImpl constructor: data manager, action
        // sender, then data loader.
        return new ChatPresenterImpl(
                dataManagerProvider.get(),
                chatRepositoryProvider.get(),
                settingsProvider.get()
        );
    }
}
