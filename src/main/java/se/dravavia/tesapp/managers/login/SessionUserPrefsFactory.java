/*
 * Supplies Dagger with a new SessionUserPrefs built from the provided Context each time get() is
 * called.
 */
package se.dravavia.tesapp.managers.login;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class SessionUserPrefsFactory implements Factory {

    private final Provider<Context> contextProvider;

    public SessionUserPrefsFactory(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    @Override
    public final Object get() {
        return new SessionUserPrefs(contextProvider.get());
    }
}
