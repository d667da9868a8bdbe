package se.dravavia.tesapp.fragments.messages;

import android.content.Context;

import a.a.b_2;
import javax.a.a_2;

/**
 * Builds a new AttachmentSaver on every get(), using the Context the provider gives at that
 * moment.
 */
public final class AttachmentSaverFactory implements b_2 {
  private final a_2<Context> contextProvider;

  public AttachmentSaverFactory(a_2<Context> contextProvider) {
      this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new AttachmentSaver(contextProvider.get());
  }
}
