package io.realm.annotations;

// Stand-in for Realm's io.realm.annotations.LinkingObjects (in-memory Realm, see
// io.realm.RealmStore): on a RealmResults field, names the field of the element class that links
// back. Kept at run time, since the stand-in reads it by reflection.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}
