/*
 * Provides MessageDialogPresenter instances through Dagger's Factory interface. The constructor
 * only keeps the three providers. Each get() call asks them for their current values and builds a
 * new presenter, so no presenter is shared between callers.
 */
package se.dravavia.tesapp.fragments.messages;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.domain.MessageDomain;

public final class MessageDialogPresenter_Factory implements Factory {
  private final Provider<AttachmentSaver> attachmentSaverProvider;
  private final Provider<AttachmentManager> attachmentDownloaderProvider;
  private final Provider<MessageDomain> messageInteractorProvider;

  public MessageDialogPresenter_Factory(Provider<AttachmentSaver> attachmentSaverProvider, Provider<AttachmentManager> attachmentDownloaderProvider, Provider<MessageDomain> messageInteractorProvider) {
      this.attachmentSaverProvider = attachmentSaverProvider;
      this.attachmentDownloaderProvider = attachmentDownloaderProvider;
      this.messageInteractorProvider = messageInteractorProvider;
  }

  @Override
  public final Object get() {
    // Arguments follow the presenter constructor's order: saver, attachment manager, message
    // domain.
    return new MessageDialogPresenter(attachmentSaverProvider.get(), attachmentDownloaderProvider.get(), messageInteractorProvider.get());
  }
}
