package tv.mirada.iris.android.androidinterface.comms.versioninfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/**
 * API definition of the version info check.
 */
public interface VersionInfoRetrofitService {

    /**
     * A null parameter is left out of the query. modules is a comma-separated list of module names.
     */
    @GET("versions")
    Call<VersionInfoResponse> checkUpdates(@HeaderMap Map<String, String> headers,
                                           @Query("advertisingId") String advertisingId,
                                           @Query("deviceSerialNr") String deviceSerialNr,
                                           @Query("modules") String modules);
}
