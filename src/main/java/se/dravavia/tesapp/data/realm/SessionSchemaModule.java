package se.dravavia.tesapp.data.realm;

import io.realm.annotations.RealmModule;

/**
 * Schema of the per-user session realm.
 */
@RealmModule(allClasses = true)
public class SessionSchemaModule {
}
