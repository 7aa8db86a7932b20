/*
 * Retrofit description of GET /messages/list. It sends fixed Accept, User-Agent and Accept-Charset
 * headers plus any caller-supplied headers, passes lang, target and controlvn as query parameters,
 * and reads the body as ErrorMessagesResponseDto.
 */
package tv.mirada.iris.android.androidinterface.comms.errormessages;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MessagesListRetrofitService {

  @GET("/messages/list")
  @Headers({
      "Accept: application/json",
      "User-Agent: Android-Retrofit2",
      "Accept-Charset: utf-8",
  })
  Call<ErrorMessagesResponseDto> list(@HeaderMap Map<String, String> headers,
      @Query("lang") String language, @Query("target") String platform,
      @Query("controlvn") String controlVersion);
}
