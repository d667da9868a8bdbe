/*
 * Reads a person's relay entries, preferring local data. getOrFetchRelay returns the stored relay
 * when there is one. Otherwise it asks the server, converts the reply and saves it through the
 * data manager before emitting it. getRelays exposes the person's stored relays as a live Realm
 * stream. One RemoteActionSender fills both public sender fields.
 */
package se.dravavia.tesapp.domain;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.realm.RealmResults;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.PerformerRelay;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetRelayAction;
import se.dravavia.tesapp.tesrest.model.generaldata.PerformerRelayDto;
import se.dravavia.tesapp.util.Preconditions2;

public final class PerformerRelayDomain {
    public DataManager dataManager;
    public RemoteActionSender actionDispatcher;
    // The same sender under the name other callers use.
    public RemoteActionSender remoteActionSender;
    private ServerHandler serverHandler;
    private final SessionUserPrefs loginSession;

    public PerformerRelayDomain(
            DataManager dataManager,
            RemoteActionSender actionDispatcher,
            ServerHandler serverHandler,
            SessionUserPrefs loginSession) {
        this.dataManager = dataManager;
        this.actionDispatcher = actionDispatcher;
        this.remoteActionSender = actionDispatcher;
        this.serverHandler = serverHandler;
        this.loginSession = loginSession;
    }

    public Maybe<PerformerRelay> getOrFetchRelay(final String personGuid) {
        // The id passes through Preconditions2.checkNotEmpty before the cache lookup, on the
        // calling thread, so the check applies on both the cached path and the server path.
        PerformerRelay cached = dataManager.getPerformerRelay(Preconditions2.checkNotEmpty(personGuid, "person id"));
        if (cached != null) {
            return Maybe.just(cached);
        }

        GetRelayAction action = new GetRelayAction();
        action.setPersonId(personGuid);
        // If the server gives no relay, the Maybe completes empty and nothing is stored. observeOn
        // moves the conversion and the copyToRealmOrUpdate onto the Android main thread. The
        // emitted value is the object that call returns.
        return serverHandler
                .addActionMaybe(action, loginSession.getDepartmentGuid()).observeOn(AndroidSchedulers.mainThread())
                .map(dto -> {
                    return toRelay(personGuid, dto);
                }).map((Function<PerformerRelay, PerformerRelay>) dataManager::copyToRealmOrUpdate);
    }

    public Flowable<RealmResults<PerformerRelay>> getRelays(String personGuid) {
        return dataManager.getPerformerRelays(personGuid)
                .asFlowable().filter((Predicate<RealmResults<PerformerRelay>>) relays -> {
                    return hasNoRelays(relays);
                });
    }

    /**
     * True only for a result set of size zero.
     */
    private static boolean hasNoRelays(RealmResults relays) throws Exception {
        return relays.size() == 0;
    }

    /**
     * Copies the DTO fields one to one. The person id comes from the requested guid rather than
     * the DTO.
     */
    private static PerformerRelay toRelay(String personGuid, PerformerRelayDto dto) throws Exception {
        PerformerRelay note = new PerformerRelay();
        note.setPersonId(personGuid);
        note.setCreated(dto.created);
        note.setText(dto.text);
        note.setFrom(dto.from);
        note.setId(dto.id);
        note.setAttachmentId(dto.attachmentId);
        note.setAttachmentType(dto.attachmentType);
        return note;
    }
}
