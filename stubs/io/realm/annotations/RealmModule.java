package io.realm.annotations;

// Stand-in for Realm's io.realm.annotations.RealmModule (in-memory Realm, see
// io.realm.RealmStore): marks a schema module passed to RealmConfiguration.Builder.modules().

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
