package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API definition of the unified polling update check.
 */
public interface UnifiedPollingRetrofitService
{
    /**
     * Sends the last known version of each endpoint; the response lists the endpoints that changed
     * since then.
     */
    @POST("polling")
    Call<UnifiedPollingResponseDto> checkUpdates(@HeaderMap Map<String, String> headers,
                                                 @Body List<EndpointDto> endpoints,
                                                 @Query("appId") String appId);
}
