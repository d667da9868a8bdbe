package se.dravavia.tesapp.data.actionpersistence;

import com.google.gson.JsonSyntaxException;

import timber.log.Timber;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;

public class ActionReviver {

    /**
     * Recreates a PersistableAction from its stored data.
     *
     * @param actionData Data object to recreate the object from
     * @return A newly created PersistableAction of the correct action subclass, or null if it
     *         could not be recreated
     */
    public static PersistableAction actionFromData( final ActionDataImpl actionData ) {
        // Only the five exceptions caught below give a null result. Any other exception thrown
        // while reviving reaches the caller.
        try {
            Timber.v( "Trying to recreate action from data: %s", actionData );
            // The stored class needs an accessible no-argument constructor and must implement
            // PersistableAction, or one of the exceptions caught below ends in null.
            PersistableAction action = (PersistableAction) Class.forName( actionData.getClassName() ).newInstance();
            //noinspection unchecked
            action.setId( actionData.getId() );
            //noinspection unchecked
            action.readFromData( actionData );
            return action;
        } catch ( ClassCastException e ) {
            Timber.w( e, "ClassCastException trying to create PersistableAction from ActionData" );
        } catch ( ClassNotFoundException e ) {
            Timber.w( e, "ClassNotFoundException trying to create PersistableAction from ActionData" );
        } catch ( InstantiationException e ) {
            Timber.w( e, "InstantiationException trying to create PersistableAction from ActionData" );
        } catch ( IllegalAccessException e ) {
            Timber.w( e, "IllegalAccessException trying to create PersistableAction from ActionData" );
        } catch ( JsonSyntaxException e ) {
            Timber.w( e, "Incorrect Json format when reading action %s", actionData.getClassName() );
        }

        return null;
    }

}
