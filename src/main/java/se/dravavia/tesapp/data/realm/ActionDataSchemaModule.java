package se.dravavia.tesapp.data.realm;

import io.realm.annotations.RealmModule;

import se.dravavia.tesapp.data.actionpersistence.ActionDataImpl;

/**
 * Schema of the action-data realm, which holds the queue of actions not yet sent.
 */
@RealmModule(classes = {ActionDataImpl.class})
public class ActionDataSchemaModule {
}
