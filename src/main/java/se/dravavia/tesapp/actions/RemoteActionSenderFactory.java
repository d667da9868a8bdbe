/*
 * Dagger factory that builds a RemoteActionSender from five providers. Every get() call resolves
 * each provider again and returns a new instance. Whether callers share one instance depends on
 * how the Dagger component scopes it.
 */
package se.dravavia.tesapp.actions;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.AlarmSoundUriResolver;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class RemoteActionSenderFactory implements Factory {
    private final Provider<SessionUserPrefs> sessionProvider;
    private final Provider<ServerHandler> serverHandlerProvider;
    private final Provider<ApplicationSettings> settingsProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<AlarmSoundUriResolver> alarmSoundManagerProvider;

    public RemoteActionSenderFactory(Provider<SessionUserPrefs> sessionProvider, Provider<ServerHandler> serverHandlerProvider, Provider<ApplicationSettings> settingsProvider, Provider<DataManager> dataManagerProvider, Provider<AlarmSoundUriResolver> alarmSoundManagerProvider) {
        this.sessionProvider = sessionProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.settingsProvider = settingsProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.alarmSoundManagerProvider = alarmSoundManagerProvider;
    }

    /**
     * Returns Object because the class implements the raw Factory type, so callers receive an
     * unchecked RemoteActionSender.
     */
    @Override
    public Object get() {
        return new RemoteActionSender(sessionProvider.get(), serverHandlerProvider.get(),
                settingsProvider.get(), dataManagerProvider.get(), alarmSoundManagerProvider.get());
    }
}
