package se.dravavia.tesapp.tesrest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the server part a TesService method belongs to. InterceptorService rejects methods
 * without it, and TES routes when the connection is DM80 only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Route {

    Koala value() default Koala.TES;

    enum Koala {
        TES, DM80
    }
}
