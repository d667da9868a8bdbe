/*
 * Presenter for the relay playback screen. loadRelay fetches the relay from the repository and,
 * once it arrives, starts downloading its attachment through the AttachmentPresenter base.
 * acknowledge queues a RelayAckAction for that relay, removes the relay locally, and tells the
 * view to confirm and close. loadRelay sets both relayId and the load subscription, and stop
 * disposes of the subscription.
 */
package se.dravavia.tesapp.fragments.relay;

import android.util.Log;

import java.util.Date;

import io.reactivex.disposables.Disposable;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.PasswordPresenter;
import se.dravavia.tesapp.messages.PasswordView;
import se.dravavia.tesapp.data.models.PerformerRelay;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.domain.PerformerRelayDomain;
import se.dravavia.tesapp.fragments.base.AttachmentPresenter;
import se.dravavia.tesapp.fragments.messages.AttachmentSaver;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RelayAckAction;

public final class RelayPresenter extends AttachmentPresenter<PasswordView> implements PasswordPresenter {
    private PerformerRelayDomain relayRepository;
    private Disposable subscription;
    private String relayId;

    public RelayPresenter(AttachmentSaver attachmentSaver,
                          PerformerRelayDomain relayRepository,
                          AttachmentManager scheduler) {
        super(attachmentSaver, scheduler);
        this.relayRepository = relayRepository;
    }

    /**
     * The relay id is kept for acknowledge, and the load handle is kept so stop() can dispose it.
     */
    @Override
    public void loadRelay(String relayId) {
        this.relayId = relayId;
        subscription = relayRepository.getOrFetchRelay(relayId)
                .subscribe(this::onRelayLoaded,
                        error -> Log.w("RelayPresenter", "Could not load relay", error));
    }

    @Override
    public void detachView() {

    }

    private void onRelayLoaded(PerformerRelay relay) throws Exception {
        // String.valueOf turns the relay's attachment id into the string that the download takes.
        downloadAttachment(String.valueOf(relay.getAttachmentId()));
    }

    /**
     * Needs loadRelay first, and the relay must still be stored locally. The acknowledgement is
     * queued with the current time, the local relay is then removed, and the view confirms and
     * closes.
     */
    @Override
    public void acknowledge() {
        String relayId = this.relayId;
        // The stored relay is read before anything is removed, because its numeric id is needed
        // for the action.
        PerformerRelay performerRelay = relayRepository.dataManager.getPerformerRelay(relayId);
        RemoteActionSender actionSender = relayRepository.remoteActionSender;
        long id = performerRelay.getId();
        RelayAckAction action = new RelayAckAction();
        // The acknowledgement carries the stored relay's long id rather than the string key, plus
        // the current time.
        action.setSentData(id, new Date());
        // The action is queued under the department guid of the sender's current session.
        actionSender.serverHandler.addAction(action, actionSender.session.getDepartmentGuid());
        // The local relay is removed right after the action is handed to the server handler, and
        // this method does not wait for a reply.
        relayRepository.dataManager.removeRelay(relayId);
        view.showAcknowledged();
        view.closeScreen();
    }

    @Override
    public void stop() {
        super.stop();
        // subscription stays null until loadRelay has run, which is why it is checked.
        if(null != subscription) {
            subscription.dispose();
        }
    }
}
