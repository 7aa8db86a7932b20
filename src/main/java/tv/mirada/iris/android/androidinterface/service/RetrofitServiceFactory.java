/*
 * Builds Retrofit service proxies on OkHttp clients that all derive from one static base client
 * with 30-second connect, read and write timeouts. An instance holds the service interface, base
 * URL, extra interceptors and cache settings. newClientBuilder layers onto a copy of the base
 * client, in this order, body logging, two response-header interceptors, the caller's network
 * interceptors, the session-refresh interceptor and the caller's application interceptors.
 * createService then builds that client and returns a Gson-backed proxy. Fields such as baseUrl,
 * cacheDir and networkInterceptors are read afresh on each call, so set them before createService.
 */
package tv.mirada.iris.android.androidinterface.service;

import com.google.gson.Gson;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.mirada.iris.android.androidinterface.comms.HeadersInterceptor;
import tv.mirada.iris.android.androidinterface.comms.interceptors.RefreshUserSessionInterceptor;
import tv.mirada.iris.android.androidinterface.model.IrisPlatform;

import unnamed.HttpLogAdapter;

public class RetrofitServiceFactory {
    /**
     * Every client built here starts from this instance through newBuilder, so they share its
     * OkHttp connection pool and dispatcher while each gets its own interceptor chain.
     */
    public static final OkHttpClient baseClient;

    public static DisconnectionTimeoutListener disconnectionTimeoutListener;
    public static SourceIpListener sourceIpListener;
    /**
     * Runs each submitted task inline on the calling thread; it is handed to every
     * HeadersInterceptor that newClientBuilder creates.
     */
    public static Executor executor;
    /**
     * One instance is added to every client this class builds, so any state it keeps is shared by
     * all services created here.
     */
    public static final RefreshUserSessionInterceptor refreshSessionInterceptor;

    public final Class serviceClass;
    public final LinkedList<Interceptor> appInterceptors = new LinkedList<>();
    public final LinkedList<Interceptor> networkInterceptors = new LinkedList<>();
    public final IrisPlatform platform;
    public SecurityConfig securityConfig = new SecurityConfig();
    public String baseUrl;
    public OkHttpClient client;
    public File cacheDir;
    public boolean cacheEnabled;
    /**
     * Default limit in bytes: 10*1024*1024 = 10,485,760, which is 10 MiB.
     */
    public int cacheSize = 10*1024*1024;
    /**
     * Kept between newClientBuilder calls so that clients built for the same cacheDir reuse one
     * Cache object; it is replaced only when cacheDir changes.
     */
    private Cache cache;

    static {
        baseClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        disconnectionTimeoutListener = new DefaultConfigurationService(2);
        sourceIpListener = new DefaultConfigurationService(3);
        executor = Runnable::run;
        refreshSessionInterceptor = new RefreshUserSessionInterceptor();
    }

    public RetrofitServiceFactory(Class c, List<Interceptor> appInterceptors, IrisPlatform platform) {
        this.serviceClass = c;
        // The caller's list is copied, so later changes to it don't reach this factory; a null
        // list throws NullPointerException.
        this.appInterceptors.addAll(appInterceptors);
        this.platform = platform;
    }

    public final OkHttpClient.Builder newClientBuilder() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogAdapter(AndroidIrisInterface.httpLogger));
        // BODY level logs headers and full request and response bodies for every call through this
        // client.
        loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);

        // Network interceptors run in the order they are added: logging first, then the two header
        // interceptors, then the entries of networkInterceptors.
        final OkHttpClient.Builder newBaseClientBuilder = baseClient.newBuilder().addNetworkInterceptor(loggingInterceptor);
        final DefaultConfigurationService sourceIpCallback = new DefaultConfigurationService(10);
        final HeadersInterceptor sourceIpInterceptor = new HeadersInterceptor(executor);
        sourceIpInterceptor.headerNames.add("IRIS-SOURCE-ADDRESS");
        sourceIpInterceptor.callback = sourceIpCallback;
        newBaseClientBuilder.addNetworkInterceptor(sourceIpInterceptor);

        final DefaultConfigurationService disconnectionTimeoutCallback = new DefaultConfigurationService(9);
        final HeadersInterceptor disconnectionTimeoutInterceptor = new HeadersInterceptor(executor);
        disconnectionTimeoutInterceptor.headerNames.add("IRIS-DISCONNECTION-TIMEOUT");
        disconnectionTimeoutInterceptor.callback = disconnectionTimeoutCallback;
        newBaseClientBuilder.addNetworkInterceptor(disconnectionTimeoutInterceptor);

        final Iterator<Interceptor> itNet = networkInterceptors.iterator();
        while (itNet.hasNext()) {
            newBaseClientBuilder.addNetworkInterceptor(itNet.next());
        }
        // Application interceptors also run in the order added, so the session-refresh interceptor
        // sits outside every caller-supplied appInterceptor.
        newBaseClientBuilder.addInterceptor(refreshSessionInterceptor);

        final Iterator<Interceptor> it = appInterceptors.iterator();
        while (it.hasNext()) {
            final Interceptor i = it.next();
            newBaseClientBuilder.addInterceptor(i);
        }

        // Caching applies only when it is enabled and a directory is set; otherwise the builder
        // keeps the base client's setting, which has no cache.
        if (cacheEnabled && cacheDir != null) {
            if (cache == null || !Objects.equals(cache.directory(), cacheDir)) {
                cache = new Cache(cacheDir,cacheSize);
            }
            newBaseClientBuilder.cache(cache);
        }
        return newBaseClientBuilder;
    }

    public final Object createService() {
        // Returns null rather than throwing when no base URL is configured.
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }
        OkHttpClient.Builder newBaseClientBuilder = newClientBuilder();

        try {
            // The built client is stored so callers can reach it after the service exists; it is
            // set back to null if any later step throws.
            client = newBaseClientBuilder.build();
            final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
            retrofitBuilder.client(client);
            return retrofitBuilder.build().create(serviceClass);
        } catch (Throwable t) {
            //Retrofit.Builder throws this when url is wrong
            client = null;
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Reuses a client supplied by the caller and skips newClientBuilder, so none of this factory's
     * interceptors or its cache are added and the client field is left alone; unlike
     * createService(), exceptions from the Retrofit builder propagate to the caller.
     */
    public final Object createService(OkHttpClient client) {
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }

        if (client == null) {
            return null;
        }

        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        retrofitBuilder.client(client);
        return retrofitBuilder.build().create(serviceClass);
    }

    public interface DisconnectionTimeoutListener {
        void onDisconnectionTimeout();
    }

    public interface SourceIpListener {
        void onSourceIp(String sourceIp);
    }
}
