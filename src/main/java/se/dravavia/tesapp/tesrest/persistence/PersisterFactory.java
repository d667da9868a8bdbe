package se.dravavia.tesapp.tesrest.persistence;

/**
 * Gives the action persister of one user.
 */
public interface PersisterFactory {

    ActionPersister getPersister(String userId);
}
