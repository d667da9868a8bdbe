/*
 * Loads a message for the dialog's view and decides how its attachment is presented. Downloading
 * and saving go through AttachmentPresenter's downloadAttachment, using the saver and attachment
 * manager passed to the constructor. loadMessage has to run before openAttachment, because
 * openAttachment reads the message it stored.
 */
package se.dravavia.tesapp.fragments.messages;

import se.dravavia.tesapp.callbacks.SearchPresenter;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.fragments.base.AttachmentPresenter;
import se.dravavia.tesapp.messages.SearchView;
import se.dravavia.tesapp.util.DateHelper;

public final class MessageDialogPresenter extends AttachmentPresenter<SearchView> implements SearchPresenter {
    private MessageDomain messageInteractor;
    private Message message;

    public MessageDialogPresenter(AttachmentSaver attachmentSaver, AttachmentManager attachmentDownloader, MessageDomain messageInteractor) {
        super(attachmentSaver, attachmentDownloader);
        this.messageInteractor = messageInteractor;
    }

    /**
     * Nothing happens here.
     */
    @Override
    public void detachView2() {}

    @Override
    public void openAttachment() {
        super.downloadAttachment(message.getAttachmentId());
    }

    @Override
    public void loadMessage(String messageId) {
        // The stored message is what openAttachment later uses for its attachment id.
        message = messageInteractor.dataManager.getMessage(messageId);
        view.showMessageContent(message.getSubject(), message.getFrom(), DateHelper.formatDateOrTime(message.getSentDate()), message.getBody());

        if (message.hasAttachment()) {
            String attachmentId = message.getAttachmentId();
            // If the attachment repository already holds this attachment, downloadAttachment runs
            // at once without a click. Otherwise the view shows the download button and waits for
            // openAttachment. A message without an attachment leaves the attachment area
            // untouched.
            if (attachmentRepository.dataManager.getAttachment(attachmentId) != null) {
                super.downloadAttachment(message.getAttachmentId());
            } else {
                view.showDownloadButton();
            }
        }
    }
}
