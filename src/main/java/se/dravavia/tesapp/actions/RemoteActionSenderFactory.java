package se.dravavia.tesapp.actions;

import a.a.b_2;

import javax.a.a_2;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.AlarmSoundUriResolver;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

/**
 * Creates a new RemoteActionSender each time it is asked, with no caching between calls.
 */
public final class RemoteActionSenderFactory implements b_2 {
    private final a_2<SessionUserPrefs> sessionProvider;
    private final a_2<ServerHandler> serverHandlerProvider;
    private final a_2<ApplicationSettings> settingsProvider;
    private final a_2<DataManager> dataManagerProvider;
    private final a_2<AlarmSoundUriResolver> alarmSoundManagerProvider;

    public RemoteActionSenderFactory(a_2<SessionUserPrefs> sessionProvider, a_2<ServerHandler> serverHandlerProvider, a_2<ApplicationSettings> settingsProvider, a_2<DataManager> dataManagerProvider, a_2<AlarmSoundUriResolver> alarmSoundManagerProvider) {
        this.sessionProvider = sessionProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.settingsProvider = settingsProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.alarmSoundManagerProvider = alarmSoundManagerProvider;
    }

    @Override
    public Object get() {
        // Each dependency is fetched from its provider on every call, so each sender gets whatever
        // the providers return at that moment.
        return new RemoteActionSender(sessionProvider.get(), serverHandlerProvider.get(),
                settingsProvider.get(), dataManagerProvider.get(), alarmSoundManagerProvider.get());
    }
}
