package io.realm;

// Stand-in for Realm's io.realm.RealmObjectSchema (in-memory Realm, see RealmStore): the fields of
// one class in a RealmSchema, by name, with their type (a Class, or the element schema of a list).

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final Map<String, Object> fieldTypes = new LinkedHashMap<>();

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fieldTypes.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        fieldTypes.put(fieldName, objectSchema);
        return this;
    }
}
