/*
 * Tracks and refreshes a person's notes. hasNotes watches the locally stored notes for a person
 * and reports whether any exist. fetchNotes downloads that person's notes, turns each DTO into a
 * Note tied to the person, and writes the whole batch to Realm through the data manager in one
 * call. Download and storage errors are logged and swallowed, so the returned Completable
 * completes either way.
 */
package se.dravavia.tesapp.domain;

import timber.log.Timber;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Note;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetCustomerNotesAction;
import se.dravavia.tesapp.tesrest.model.generaldata.NoteDto;
import se.dravavia.tesapp.util.Preconditions2;

public final class NoteDomain {
    private ServerHandler serverHandler;

    private DataManager dataManager;
    public RemoteActionSender actionDispatcher;
    private final SessionUserPrefs loginSession;

    public NoteDomain(DataManager dataManager,
                      RemoteActionSender actionDispatcher,
                      ServerHandler serverHandler,
                      SessionUserPrefs loginSession) {
        this.dataManager = dataManager;
        this.actionDispatcher = actionDispatcher;
        this.serverHandler = serverHandler;
        this.loginSession = loginSession;
    }

    public final Flowable<Boolean> hasNotes(final String personGuid) {
        // Realm's asFlowable emits the current results and again on every change. Subscribers
        // therefore get a fresh true or false each time the person's notes change.
        return dataManager.getNotes(personGuid)
                .asFlowable().map(notes -> {
                    return isNotEmpty(notes);
                });
    }

    private static Boolean isNotEmpty(RealmResults notes) throws Exception {
        return notes.size() > 0;
    }

    public final Completable fetchNotes(String personGuid) {
        GetCustomerNotesAction action = new GetCustomerNotesAction();
        // The id check runs when fetchNotes is called, before any Completable exists, not at
        // subscription.
        action.setPersonId(Preconditions2.checkNotEmpty(personGuid, "person id"));

        Observable<Note> upstream = serverHandler
                .addAction(action, loginSession.getDepartmentGuid())
                .subscribeOn(Schedulers.computation())
                .flatMap(Observable::fromIterable, false)
                .map(dto -> {
                    return toNote(personGuid, dto);
                });

        // Collect all received notes into one list before storing them
        Callable initialValueSupplier = ArrayList::new;
        // collect emits its list only after the server stream completes. An empty response still
        // yields one empty list and one storage call.
        BiConsumer collector = (BiConsumer<ArrayList, Note>) ArrayList::add;
        Single elements = upstream.collect(initialValueSupplier, collector);

        // All collected notes are stored in a single call.
        Flowable copied = elements.toFlowable()
                .doOnNext((Consumer<ArrayList>) dataManager::backgroundCopyToRealmOrUpdate);

        // Only completion or an error is reported.
        return copied.ignoreElements()
                .onErrorComplete(throwable -> handleUpdateError(throwable));
    }

    /**
     * Logs the error through Timber.i with a message and returns true for every error.
     */
    private static boolean handleUpdateError(Throwable throwable) throws Exception {
        Timber.i(throwable, "Failed updating notes");
        return true;
    }

    /**
     * The primary key comes from the DTO id, so copyToRealmOrUpdate replaces a stored note with
     * the same id instead of adding a second one. The person id is taken from the request
     * argument, not from the DTO.
     */
    private static Note toNote(String personGuid, NoteDto dto) throws Exception {
        Note note = new Note();
        note.setPrimaryKey(dto.id);
        note.setPersonId(personGuid);
        note.setTime(dto.time);
        note.setText(dto.text);
        note.setPersonnel(dto.personnel);
        return note;
    }
}
