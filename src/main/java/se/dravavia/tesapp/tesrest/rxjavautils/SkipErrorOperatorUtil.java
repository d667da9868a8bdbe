package se.dravavia.tesapp.tesrest.rxjavautils;

import io.reactivex.c.g;
import io.reactivex.d.b.a_2;
import io.reactivex.d.b.b_2;
import io.reactivex.d.e.e.aa;
import io.reactivex.e_2;
import io.reactivex.n;
import io.reactivex.r;

/**
 * Operators that swallow upstream errors instead of passing them on.
 */
public class SkipErrorOperatorUtil {

    /**
     * This is a constant true, so showError always returns false. Flip it to make errors visible
     * instead.
     */
    private static final boolean SKIP_ERROR = true;

    private SkipErrorOperatorUtil() {
    }

    public static <T> r<T, T> skipError() {
        // On error, resume with an empty stream.
        return upstream -> {
            n next = n.a();
            b_2.a(next, "next is null");
            g resumeFunction = a_2.b(next);
            b_2.a(resumeFunction, "resumeFunction is null");
            return io.reactivex.f.a_2.a(new aa(upstream, resumeFunction));
        };
    }

    public static e_2 skipErrorCompletable() {
        // Completes normally on any error.
        return upstream -> upstream.a(a_2.c());
    }

    public static boolean showError() {
        return !SKIP_ERROR;
    }


}
