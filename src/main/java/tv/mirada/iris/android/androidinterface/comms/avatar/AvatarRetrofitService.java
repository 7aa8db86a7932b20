/*
 * A Retrofit interface that GETs /user/avatars with caller-supplied query parameters and fixed
 * JSON and charset headers, returning the body as a list of AvatarInfo.
 */
package tv.mirada.iris.android.androidinterface.comms.avatar;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.AvatarInfo;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Headers;

public interface AvatarRetrofitService {

    @Headers({
            "Accept: application/json",
            "User-Agent: Android-Retrofit2",
            "Accept-Charset: utf-8"
    })
    @GET("/user/avatars")
    Call< List< AvatarInfo>> list( @QueryMap Map< String, String> keyValue);

}
