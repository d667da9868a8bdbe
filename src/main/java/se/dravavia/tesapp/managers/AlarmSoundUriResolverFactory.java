/*
 * Dagger factory that builds a new AlarmSoundUriResolver on every get from a context, the session
 * prefs and the data manager, each taken from its provider when get runs.
 */
package se.dravavia.tesapp.managers;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class AlarmSoundUriResolverFactory implements Factory<AlarmSoundUriResolver> {
    private final Provider<Context> contextProvider;
    private final Provider<SessionUserPrefs> loginManagerProvider;
    private final Provider<DataManager> dataManagerProvider;

    public AlarmSoundUriResolverFactory(Provider<Context> contextProvider, Provider<SessionUserPrefs> loginManagerProvider, Provider<DataManager> dataManagerProvider) {  
        this.contextProvider = contextProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public AlarmSoundUriResolver get() {  
    // Each call queries the audio service again for the ring stream maximum, since the resolver
    // reads it in its constructor.
    return new AlarmSoundUriResolver(contextProvider.get(), loginManagerProvider.get(), dataManagerProvider.get());
  }
}
