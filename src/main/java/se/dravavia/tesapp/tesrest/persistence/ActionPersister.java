package se.dravavia.tesapp.tesrest.persistence;

import java.util.List;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;

/**
 * Keeps persistable actions until the server has taken them, so they survive a restart.
 */
public interface ActionPersister {

    void addAction(PersistableAction action);

    void removeAction(String actionGuid);

    void failedAction(String actionGuid);

    /**
     * @return every stored action, oldest first
     */
    List<PersistableAction> getPersistedActions();

    /**
     * @return the stored actions marked as failed, oldest first; they are no longer marked
     */
    Iterable<PersistableAction> restoreFailedActions();
}
