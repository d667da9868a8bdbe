/*
 * Dagger factory that creates a new TimelineLoader on each get() call, taking its data manager,
 * context and session preferences from the injected providers at that moment, so every call yields
 * a separate loader instance.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.content.Context;

import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class TimelineLoaderFactory implements dagger.internal.Factory {

    private final Provider<DataManager> dataManagerProvider;

    private final Provider<Context> contextProvider;

    private final Provider<SessionUserPrefs> sessionManagerProvider;

    public TimelineLoaderFactory(Provider<DataManager> dataManagerProvider, Provider<Context> contextProvider, Provider<SessionUserPrefs> sessionManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.contextProvider = contextProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    @Override
    public final Object get() {
        return new TimelineLoader(dataManagerProvider.get(), contextProvider.get(), sessionManagerProvider.get());
    }
}
