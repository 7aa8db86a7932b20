package tv.mirada.iris.android.androidinterface.comms.user;

import tv.mirada.iris.android.androidinterface.service.RetrofitService;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;

/**
 * Holds the session Retrofit service and rebuilds it when the base URL changes.
 */
public class SessionApiClient implements RetrofitService
{
    public final RetrofitServiceFactory retrofitServiceFactory;
    /**
     * Null until a base URL is set, or while the factory cannot build the service.
     */
    public SessionRetrofitService retrofitService;

    public SessionApiClient(final RetrofitServiceFactory retrofitServiceFactory)
    {
        this.retrofitServiceFactory = retrofitServiceFactory;
    }

    @Override
    public void setBaseUrl(final String baseUrl)
    {
        // The URL is set first, because createService reads it.
        retrofitServiceFactory.baseUrl = baseUrl;
        retrofitService = (SessionRetrofitService) retrofitServiceFactory.createService();
    }
}
