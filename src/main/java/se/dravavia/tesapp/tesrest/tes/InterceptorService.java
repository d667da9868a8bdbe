/*
 * Wraps a service object in a dynamic proxy that checks the @Route annotation of each interface
 * method before passing the call through. Calls without @Route, and calls to TES routes while
 * DM80-only mode is set, get an Observable.error back and never reach the wrapped service. Every
 * other call is logged and invoked on that service with the same arguments.
 */
package se.dravavia.tesapp.tesrest.tes;

import timber.log.Timber;

import io.reactivex.Observable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import se.dravavia.tesapp.tesrest.annotation.Route;

public class InterceptorService <E>  {

    public static final String TAG = "InterceptorService";

    private final E delegate;

    private final boolean mOnlyDm80;

    private InterceptorService(boolean onlyDm80, E service) {
        this.delegate = service;
        mOnlyDm80 = onlyDm80;
    }

    /**
     * The flag and service are fixed for the life of the returned proxy, which implements
     * delegateClass and forwards to that same service instance.
     */
    public static <T> T create(boolean onlyDm80, T service, Class<T> delegateClass) {
        return new InterceptorService<>(onlyDm80, service).create(delegateClass);
    }

    private <E> E create(final Class<E> interfaceClass) {
        return (E) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{interfaceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                Route annotation = method.getAnnotation(Route.class);
                // A missing @Route, or a TES route while onlyDm80 is set, returns the error value
                // from Observable.error instead of throwing, so the delegate is not called.
                if(annotation == null) {
                    Timber.e("You must add the @Route annotation to: " + method.getName());
                    return Observable.error(new Exception("You must add the @Route annotation to " + method.getName()));
                }

                if(annotation.value() == Route.Koala.TES && mOnlyDm80) {
                    Timber.i("This is DM80 only. No TES requests allowed: " + method.getName());
                    return Observable.error(new Exception("This is DM80 only. No TES requests allowed: " + method.getName()));
                }
                Timber.d("Service called: " + method.getName());
                // Reflection wraps any exception thrown by the delegate in
                // InvocationTargetException before it leaves this handler.
                return method.invoke(delegate, args);

            }
        });
    }
}
