/*
 * Gets an attachment by id, preferring the local store. Only when nothing is stored does it send a
 * request to the server for the session's department. The reply is turned into a local Attachment
 * stamped with the download time, then written to the store and emitted. Callers receive a Maybe
 * either way, so a local hit and a server fetch look the same to them.
 */
package se.dravavia.tesapp.domain;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Date;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Attachment;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetAttachmentAction;
import se.dravavia.tesapp.tesrest.model.generaldata.AttachmentDto;
import se.dravavia.tesapp.util.Preconditions2;

public final class AttachmentManager {

    private final SessionUserPrefs loginSession;
    public DataManager dataManager;
    private ServerHandler serverHandler;

    public AttachmentManager(DataManager dataManager, ServerHandler serverHandler, SessionUserPrefs sessionProvider) {
        this.dataManager = dataManager;
        this.serverHandler = serverHandler;
        this.loginSession = sessionProvider;
    }

    public Maybe<Attachment> getAttachment(final String attachmentId) {
        // The id passes through checkNotNull before the local lookup, and the same id is reused
        // for the server request.
        final Attachment attachment = dataManager.getAttachment(Preconditions2.checkNotNull(attachmentId, "attachment id"));
        if (attachment != null) {
            return Maybe.just(attachment);
        }

        GetAttachmentAction action = new GetAttachmentAction();
        action.setAttachmentId(attachmentId);

        // If the server Maybe completes empty, no attachment is built or stored and the caller's
        // Maybe completes empty too. The switch to the main thread comes before the store write,
        // so copyToRealmOrUpdate runs there while the DTO mapping runs on the emitting thread.
        return serverHandler.addActionMaybe(action, loginSession.getDepartmentGuid(), false)
                .map(attachmentSentData -> createAttachment(attachmentId, attachmentSentData))
                .observeOn(AndroidSchedulers.mainThread())
                .map(dataManager::copyToRealmOrUpdate);
    }

    private static Attachment createAttachment(String attachmentId, AttachmentDto attachmentData) throws Exception {
        Attachment attachment = new Attachment();
        attachment.setAttachmentID(attachmentId);
        attachment.setContentType(attachmentData.contentType);
        attachment.setData(attachmentData.data);
        attachment.setMD5(attachmentData.md5);
        attachment.setLength(attachmentData.length);
        // The downloaded date is the device clock at the moment the reply is mapped, not a server
        // value.
        attachment.setDownloadedDate(new Date());
        return attachment;
    }
}
