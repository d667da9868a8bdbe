/*
 * Dagger factory that builds a new Toaster from the provider's Context on each get call.
 */
package se.dravavia.tesapp.views.dialogs2;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ToasterFactory implements Factory<Toaster> {
    private final Provider<Context> contextProvider;

    public ToasterFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Toaster get() {
        return new Toaster(this.contextProvider.get());
    }
}
