/*
 * Builds the Retrofit client for the TES REST service: a Gson converter with a fixed date format,
 * an OkHttp client with timeouts, headers and optional logging, and RxJava 2 call adapters.
 * getTesService then wraps the Retrofit implementation of TesService in InterceptorService, so
 * route checks run before any HTTP call. Two Gson variants exist: one for network traffic that
 * drops @PersistOnly fields, and one that keeps them.
 */
package se.dravavia.tesapp.tesrest.tes;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import se.dravavia.tesapp.tesrest.ApplicationScope;
import se.dravavia.tesapp.tesrest.AwesomeCookieJar;
import se.dravavia.tesapp.tesrest.actionhandler.PersistOnly;

@ApplicationScope
public class TesServiceHandler {

    /**
     * In seconds, used for the connect, read and write timeouts alike.
     */
    public static final int TIMEOUT = 30;

    /**
     * Mutable static flag read at client build time; when true, full request and response bodies
     * are logged.
     */
    private static boolean LOGGING = true;

    public static Gson getPersistableGson() {
        return getBaseGson()
                .create();
    }

    public static Gson getGson() {
        GsonBuilder gson = getBaseGson();

        ExclusionStrategy[] ignoreStrategies = { new ExclusionStrategy() {
            @Override
            public final boolean shouldSkipField(FieldAttributes f) {
                return f.getAnnotation(PersistOnly.class) != null;
            }
            @Override
            public final boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }};

        // Register each strategy for both serialization and deserialization.
        for(ExclusionStrategy strategy : ignoreStrategies) {
            gson.addSerializationExclusionStrategy(strategy);
            gson.addDeserializationExclusionStrategy(strategy);
        }

        return gson.create();
    }

    /**
     * isDm80 alone decides whether the proxy blocks TES routes, while the header uses isDm80 or
     * dm80; for example isDm80 false and dm80 true lets TES calls through but sends the header
     * dm80-only: true.
     */
    public static TesService getTesService(String url, boolean isDm80, String userAgent, SSLSocketFactory factory, boolean dm80) {
        Retrofit retrofit = getRetrofit(url, isDm80, userAgent, factory, dm80);
        return InterceptorService.create(isDm80,
                retrofit.create(TesService.class),
                TesService.class);
    }

    public static Retrofit getRetrofit(String address, boolean isDm80, String userAgent, SSLSocketFactory factory, boolean dm80) {
        // The base URL must end in "/"; Retrofit.Builder rejects it otherwise.
        return new Retrofit.Builder()
                .baseUrl(address)
                .addConverterFactory(GsonConverterFactory.create(TesServiceHandler.getGson()))
                .client(getOkHttpClient(isDm80 || dm80, userAgent, factory))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The pattern ends in Z, so dates are written and parsed with a numeric zone offset such as
     * +0100.
     */
    private static GsonBuilder getBaseGson() {
        final GsonBuilder b;
        (b = new GsonBuilder()).setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return b;
    }

    private static OkHttpClient getOkHttpClient(final boolean isDm80, final String userAgent, SSLSocketFactory factory) {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        // Runs for every request and rebuilds it with the extra headers; header() replaces any
        // existing value with the same name.
        okHttpClientBuilder.addInterceptor(chain -> {
            final Request original = chain.request();
            final Request.Builder requestBuilder = original.newBuilder();
            addHeaders(original, requestBuilder, isDm80, userAgent);
            return chain.proceed(requestBuilder.build());
        });

        // Added after the header interceptor, so the logged requests already contain the added
        // headers.
        if(LOGGING) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(logging);
        }

        // Without a factory the OkHttp default socket factory is kept; with one, the platform
        // default trust manager is paired with it.
        if(factory != null) {
            okHttpClientBuilder.sslSocketFactory(factory, TransportDependentSSLSocketFactory.getTrustManager());
        }

        okHttpClientBuilder.cookieJar(new AwesomeCookieJar());
        return okHttpClientBuilder.build();
    }

    /**
     * Keeps the original method and body; the Boolean is written as the text true or false.
     */
    private static void addHeaders(final Request original, final Request.Builder requestBuilder, final Boolean isDm80, final String userAgent) {
        requestBuilder
                .header("User-Agent", userAgent)
                .header("Accept", "*/*")
                .header("dm80-only", isDm80.toString()).method(original.method(), original.body());
    }

}
