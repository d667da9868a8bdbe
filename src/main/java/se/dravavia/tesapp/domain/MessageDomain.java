/*
 * Fetches new messages from the server and stores them in the session Realm. fetchMessages sets
 * the request's from-date from the login session and sends the action for the current department.
 * On success it hands the received list to saveMessages, which writes every mapped Message inside
 * one Realm transaction and then closes the Realm.
 */
package se.dravavia.tesapp.domain;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.realm.Realm;

import java.util.List;

import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetMessagesAction;
import se.dravavia.tesapp.tesrest.model.generaldata.MessageDto;

public final class MessageDomain {
    public final DataManager dataManager;
    public final RemoteActionSender actionDispatcher;
    // The same sender under the name other callers use.
    public final RemoteActionSender remoteActionSender;

    private final SessionUserPrefs loginSession;
    private final ServerHandler serverHandler;
    private final RealmFactory realmFactory;

    public MessageDomain(
        DataManager dataManager,
        RemoteActionSender actionDispatcher,
        SessionUserPrefs loginSession,
        ServerHandler serverHandler,
        RealmFactory realmFactory)
    {
        this.dataManager = dataManager;
        this.actionDispatcher = actionDispatcher;
        this.remoteActionSender = actionDispatcher;
        this.loginSession = loginSession;
        this.serverHandler = serverHandler;
        this.realmFactory = realmFactory;
    }

    public Single<List<MessageDto>> fetchMessages() {

        GetMessagesAction action = new GetMessagesAction();
        action.setFromDate(loginSession.takeLastMessageRequest());
        // firstOrError keeps only the first response. If the server stream completes without one,
        // the Single fails with NoSuchElementException and nothing is saved.
        return serverHandler.addAction(action, loginSession.getDepartmentGuid(), false)
                .firstOrError().doOnSuccess(this::saveMessages);
    }

    private void saveMessages(List<MessageDto> messagesDtos) {
        if (messagesDtos == null) {
            return;
        }
        Realm rs = realmFactory.getSessionRealm();
        rs.beginTransaction();
        // fromIterable with a plain subscribe runs synchronously on this thread. Every
        // copyToRealmOrUpdate therefore happens inside the open transaction and before the commit.
        // An empty list just commits an empty transaction.
        Observable.fromIterable(messagesDtos)
                .map(DtoMapper::toMessage)
                .map((Function<Message, Message>) rs::copyToRealmOrUpdate).subscribe();
        rs.commitTransaction();
        rs.close();
    }
}
