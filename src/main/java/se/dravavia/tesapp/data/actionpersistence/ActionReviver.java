package se.dravavia.tesapp.data.actionpersistence;

import com.google.gson.JsonSyntaxException;

import e.a.a_2;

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
            a_2.a( "Trying to recreate action from data: %s", actionData );
            // The stored class needs an accessible no-argument constructor and must implement
            // PersistableAction, or one of the exceptions caught below ends in null.
            PersistableAction action = (PersistableAction) Class.forName( actionData.getClassName() ).newInstance();
            //noinspection unchecked
            action.setId( actionData.getId() );
            //noinspection unchecked
            action.readFromData( actionData );
            return action;
        } catch ( ClassCastException e ) {
            a_2.d( e, "ClassCastException trying to create PersistableAction from ActionData" );
        } catch ( ClassNotFoundException e ) {
            a_2.d( e, "ClassNotFoundException trying to create PersistableAction from ActionData" );
        } catch ( InstantiationException e ) {
            a_2.d( e, "InstantiationException trying to create PersistableAction from ActionData" );
        } catch ( IllegalAccessException e ) {
            a_2.d( e, "IllegalAccessException trying to create PersistableAction from ActionData" );
        } catch ( JsonSyntaxException e ) {
            a_2.d( e, "Incorrect Json format when reading action %s", actionData.getClassName() );
        }

        return null;
    }

}
