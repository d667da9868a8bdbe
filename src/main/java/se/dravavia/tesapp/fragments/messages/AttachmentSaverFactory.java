/*
 * Provides AttachmentSaver instances through Dagger's Factory interface. Each get() call builds a
 * new saver from the Context the provider returns at that moment.
 */
package se.dravavia.tesapp.fragments.messages;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AttachmentSaverFactory implements Factory {
  private final Provider<Context> contextProvider;

  public AttachmentSaverFactory(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new AttachmentSaver(contextProvider.get());
  }
}
