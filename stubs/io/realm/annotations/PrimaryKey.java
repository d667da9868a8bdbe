package io.realm.annotations;

// Stand-in for Realm's io.realm.annotations.PrimaryKey (in-memory Realm, see io.realm.RealmStore):
// marks the field that copyToRealmOrUpdate and createObject(Class, Object) match on. Kept at run
// time, since the stand-in reads it by reflection.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
