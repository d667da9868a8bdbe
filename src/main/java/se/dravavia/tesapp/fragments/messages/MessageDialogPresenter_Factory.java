package se.dravavia.tesapp.fragments.messages;

import a.a.b_2;
import javax.a.a_2;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.domain.MessageDomain;

/**
 * Creates a new presenter on every get(), with provider values in constructor order: saver,
 * downloader, domain.
 */
public final class MessageDialogPresenter_Factory implements b_2 {
  private final a_2<AttachmentSaver> attachmentSaverProvider;
  private final a_2<AttachmentManager> attachmentDownloaderProvider;
  private final a_2<MessageDomain> messageInteractorProvider;

  public MessageDialogPresenter_Factory(a_2<AttachmentSaver> attachmentSaverProvider, a_2<AttachmentManager> attachmentDownloaderProvider, a_2<MessageDomain> messageInteractorProvider) {
      this.attachmentSaverProvider = attachmentSaverProvider;
      this.attachmentDownloaderProvider = attachmentDownloaderProvider;
      this.messageInteractorProvider = messageInteractorProvider;
  }

  @Override
  public final Object get() {
    return new MessageDialogPresenter(attachmentSaverProvider.get(), attachmentDownloaderProvider.get(), messageInteractorProvider.get());
  }
}
