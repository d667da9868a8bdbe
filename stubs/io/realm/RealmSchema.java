package io.realm;

// Stand-in for Realm's io.realm.RealmSchema (in-memory Realm, see RealmStore): the object schemas
// by class name.

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> schemas = new HashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        schemas.put(className, schema);
        return schema;
    }

    /** null when there is no such class. */
    public RealmObjectSchema get(String className) {
        return schemas.get(className);
    }
}
