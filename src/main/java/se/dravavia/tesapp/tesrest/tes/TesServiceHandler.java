package se.dravavia.tesapp.tesrest.tes;

import com.google.gson.b.d_2;
import com.google.gson.b_2;
import com.google.gson.c_2;
import com.google.gson.f;
import com.google.gson.g;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.a.a.a_2;
import retrofit2.j;
import retrofit2.m;
import retrofit2.m$1;
import retrofit2.o;

import se.dravavia.tesapp.tesrest.ApplicationScope;
import se.dravavia.tesapp.tesrest.AwesomeCookieJar;
import se.dravavia.tesapp.tesrest.actionhandler.PersistOnly;

@ApplicationScope
public class TesServiceHandler {

    public static final int TIMEOUT = 30;

    private static boolean LOGGING = true;

    public static f getPersistableGson() {
        return getBaseGson()
                .a();
    }

    public static f getGson() {
        g gson = getBaseGson();

        b_2[] ignoreStrategies = { new b_2() {
            @Override
            public final boolean shouldSkipField(c_2 f) {
                // Fields carrying @PersistOnly are left out in both directions.
                return f.a.getAnnotation(PersistOnly.class) != null;
            }
            @Override
            public final boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }};

        // Register each strategy for both serialization and deserialization.
        for(b_2 strategy : ignoreStrategies) {
            // The lists are copied before adding, so the excluder the builder held before is left
            // unchanged.
            d_2 excluder = gson.a;
            d_2 result = excluder.a();
            result.f = new ArrayList<>(excluder.f);
            result.f.add(strategy);
            result.g = new ArrayList<>(excluder.g);
            result.g.add(strategy);
            gson.a = result;
        }

        return gson.a();
    }

    /**
     * Only isDm80 blocks TES routes in InterceptorService, while either isDm80 or dm80 sets the
     * dm80-only header to true.
     */
    public static TesService getTesService(String url, boolean isDm80, String userAgent, SSLSocketFactory factory, boolean dm80) {
        m retrofit = getRetrofit(url, isDm80, userAgent, factory, dm80);
        o.a(TesService.class);
        // Eager validation: load every non-default service method up front.
        if (retrofit.f) {
            j platform = j.a();
            for (Method method : TesService.class.getDeclaredMethods()) {
                if (!platform.a(method)) {
                    retrofit.a(method);
                }
            }
        }
        // There are two proxies. The outer one checks @Route and the inner one performs the call.
        return InterceptorService.create(isDm80,
                (TesService) Proxy.newProxyInstance(TesService.class.getClassLoader(), new Class[]{TesService.class},
                        new m$1(retrofit, TesService.class)),
                TesService.class);
    }

    public static m getRetrofit(String address, boolean isDm80, String userAgent, SSLSocketFactory factory, boolean dm80) {
        m.a_2 builder = new m.a_2();
        o.a(address, "baseUrl == null");
        HttpUrl baseUrl = HttpUrl.parse(address);
        if (baseUrl == null) {
            throw new IllegalArgumentException("Illegal URL: ".concat(String.valueOf(address)));
        }
        o.a(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: ".concat(String.valueOf(baseUrl)));
        }
        builder.c = baseUrl;
        f gson = TesServiceHandler.getGson();
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        a_2 converterFactory = new a_2(gson);
        builder.d.add(o.a(converterFactory, "factory == null"));
        builder.b = o.a((Call.Factory) o.a(getOkHttpClient(isDm80 || dm80, userAgent, factory), "client == null"), "factory == null");
        retrofit2.adapter.rxjava2.g callAdapterFactory = new retrofit2.adapter.rxjava2.g();
        builder.e.add(o.a(callAdapterFactory, "factory == null"));
        if (builder.c == null) {
            throw new IllegalStateException("Base URL required.");
        }
        Call.Factory configuredCallFactory = builder.b;
        Call.Factory callFactory = configuredCallFactory == null ? new OkHttpClient() : configuredCallFactory;
        Executor configuredExecutor = builder.f;
        Executor callbackExecutor = configuredExecutor == null ? builder.a.b() : configuredExecutor;
        List callAdapterFactories = new ArrayList<>(builder.e);
        callAdapterFactories.add(builder.a.a(callbackExecutor));
        // Sized for the registered factories plus the one put in front of them.
        List converterFactories = new ArrayList<>(builder.d.size() + 1);
        converterFactories.add(new retrofit2.a_2());
        converterFactories.addAll(builder.d);
        return new m(callFactory, builder.c, Collections.unmodifiableList(converterFactories),
                Collections.unmodifiableList(callAdapterFactories), callbackExecutor, builder.g);
    }

    private static g getBaseGson() {
        final g b;
        (b = new g()).b = "yyyy-MM-dd'T'HH:mm:ssZ";
        return b;
    }

    private static OkHttpClient getOkHttpClient(final boolean isDm80, final String userAgent, SSLSocketFactory factory) {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        // Added before the logger, so logged requests already carry these headers.
        okHttpClientBuilder.addInterceptor(chain -> {
            final Request original = chain.request();
            final Request.Builder requestBuilder = original.newBuilder();
            addHeaders(original, requestBuilder, isDm80, userAgent);
            return chain.proceed(requestBuilder.build());
        });

        if(LOGGING) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(logging);
        }

        // With null, the client keeps the platform default TLS setup.
        if(factory != null) {
            okHttpClientBuilder.sslSocketFactory(factory, TransportDependentSSLSocketFactory.getTrustManager());
        }

        okHttpClientBuilder.cookieJar(new AwesomeCookieJar());
        return okHttpClientBuilder.build();
    }

    /**
     * header() replaces any existing value of the same name. OkHttp rejects a null value, so
     * userAgent must not be null.
     */
    private static void addHeaders(final Request original, final Request.Builder requestBuilder, final Boolean isDm80, final String userAgent) {
        requestBuilder
                .header("User-Agent", userAgent)
                .header("Accept", "*/*")
                .header("dm80-only", isDm80.toString()).method(original.method(), original.body());
    }

}
