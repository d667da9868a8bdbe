package se.dravavia.tesapp.tesrest.rxjavautils;

import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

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

    public static <T> ObservableTransformer<T, T> skipError() {
        // On error, resume with an empty stream.
        return upstream -> {
            Observable<T> next = Observable.empty();
            return upstream.onErrorResumeNext(next);
        };
    }

    public static CompletableTransformer skipErrorCompletable() {
        // Completes normally on any error.
        return upstream -> upstream.onErrorComplete();
    }

    public static boolean showError() {
        return !SKIP_ERROR;
    }


}
