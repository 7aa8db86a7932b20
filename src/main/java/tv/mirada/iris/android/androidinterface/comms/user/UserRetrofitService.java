/*
 * Declares the Retrofit calls for user accounts and subscriber settings: register, login, logout,
 * fetching user or subscriber data, updating either one, and a geo-IP check. Each method returns a
 * Call that the caller must execute or enqueue. Every path sits under /managetv/core and is
 * resolved against the base URL of the Retrofit instance that creates the service. Each call takes
 * a header map, which is sent along with the fixed JSON Accept, User-Agent and charset headers.
 * Calls made after login identify the user by userSessionToken, while the subscriber and geo-IP
 * calls use identityToken.
 */
package tv.mirada.iris.android.androidinterface.comms.user;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto;
import tv.mirada.iris.android.androidinterface.comms.interceptors.Mandatory;

/**
 * API definition for retrieval of User data.
 */
public interface UserRetrofitService {
    /**
     * User registration and update parameter names.
     */
    String PARAM_USERNAME = "username";
    String PARAM_PASSWORD = "password";
    String PARAM_EMAIL = "email";
    String PARAM_MOBILE = "mobile";

    /**
     * Field names for the user update call. PARAM_PARENTAL_CONTROL and PARAM_PROFILE hold the same
     * strings as the subscriber update names below, but they go to a different endpoint.
     */
    String PARAM_PURCHASE_PIN_REQUIRED = "purchasePinRequired";
    String PARAM_USE_PARENTAL_CONTROL = "parentalEnabled";
    String PARAM_PARENTAL_CONTROL = "parentalControl";
    String PARAM_SKIPPED_PROFILE_CREATION = "skippedProfileCreation";
    String PARAM_PROFILE = "profile";

    /**
     * Sent by both update calls: as a form field on update and as a query parameter on
     * updateSubscriber.
     */
    String PARAM_LAST_MODIFIED = "lastModified";

    /**
     * Endpoints for login, logout registration and update requests and their parameters
     */
    String ENDPOINT_LOGIN = "/managetv/core/user/login";
    String ENDPOINT_REGISTER = "/managetv/core/user/register";
    String ENDPOINT_LOGOUT = "/managetv/core/user/logout";
    String ENDPOINT_UPDATE = "/managetv/core/user/update";

    /**
     * Endpoints for retrieval of User data.
     */
    String ENDPOINT_USER_GET = "/managetv/core/user/get";
    /**
     * Sent as a query parameter by get, and as a form field by register, logout and update.
     */
    String PARAM_USER_SESSION_TOKEN = "userSessionToken";

    /**
     * Endpoints for retrieval of subscriber data.
     */
    String ENDPOINT_SUBSCRIBER_GET = "/managetv/core/subscriber/get";
    /**
     * Sent as a query parameter by getSubscriber, updateSubscriber and isGeoIpAccessible.
     */
    String PARAM_IDENTITY_TOKEN = "identityToken";

    /**
     * Endpoints for update subscriber settings.
     */
    String PARAM_SUBSCRIBER_UPDATE_PARENTAL_CONTROL = "parentalControl";
    String PARAM_SUBSCRIBER_UPDATE_PIN = "pin";
    /**
     * The subscriber names differ from the user update names. For example, the purchase PIN flag
     * is purchaseNeedsPIN here but purchasePinRequired on update.
     */
    String PARAM_SUBSCRIBER_UPDATE_PURCHASE_PIN_REQUIRED = "purchaseNeedsPIN";
    String PARAM_SUBSCRIBER_UPDATE_PROFILE_PIN_REQUIRED = "createProfilePinRequired";

    String PARAM_SUBSCRIBER_UPDATE_PROFILE = "profile";

    /**
     * Unlike ENDPOINT_UPDATE, this endpoint is called with GET and query parameters; see
     * updateSubscriber.
     */
    String ENDPOINT_SUBSCRIBER_UPDATE = "/managetv/core/subscriber/update";

    String ENDPOINT_IS_GEO_IP_ACCESSIBLE = "/managetv/core/geoip";

    // Functional endpoints start here
    @FormUrlEncoded
    @POST(ENDPOINT_REGISTER)
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    Call<UserResponseDto> register(@HeaderMap Map<String, String> headers,
                                   @Field("subscriberId") String subscriberId,
                                   @Field("subscriberPassword") String subscriberPassword,
                                   @Field(PARAM_USERNAME) String username,
                                   @Field(PARAM_PASSWORD) String password,
                                   @Field(PARAM_EMAIL) String email,
                                   @Field(PARAM_MOBILE) String mobile,
                                   @Field(PARAM_USER_SESSION_TOKEN) String userSessionToken);

    /**
     * Posts only the credentials as form fields. Unlike register, it sends no session token.
     */
    @FormUrlEncoded
    @POST(ENDPOINT_LOGIN)
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    Call<UserResponseDto> login(@HeaderMap Map<String, String> headers,
                                @Field(PARAM_USERNAME) String username,
                                @Field(PARAM_PASSWORD) String password);

    /**
     * Sends only the session token and gets back a GenericResponseDto rather than user data.
     */
    @FormUrlEncoded
    @POST(ENDPOINT_LOGOUT)
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    Call<GenericResponseDto> logout(@HeaderMap Map<String, String> headers,
                                    @Field(PARAM_USER_SESSION_TOKEN) String userSessionToken);

    /**
     * get and getSubscriber are the only calls marked Mandatory. Both put the token in the URL
     * query rather than in a form body.
     */
    @Mandatory
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    @GET(ENDPOINT_USER_GET)
    Call<UserResponseDto> get(@HeaderMap Map<String, String> headers,
                              @Query(PARAM_USER_SESSION_TOKEN) String userSessionToken);

    @Mandatory
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    @GET(ENDPOINT_SUBSCRIBER_GET)
    Call<SubscriberResponseDto> getSubscriber(@HeaderMap Map<String, String> headers,
                                              @Query(PARAM_IDENTITY_TOKEN) String identityToken);

    /**
     * Sent as GET, so every setting goes in the query string. Retrofit leaves out null query
     * values, so a null argument leaves that setting out of the request. contentRating is sent
     * under the name parentalControl.
     */
    @GET(ENDPOINT_SUBSCRIBER_UPDATE)
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    Call<GenericResponseDto> updateSubscriber(@HeaderMap Map<String, String> headers,
                                              @Query(PARAM_SUBSCRIBER_UPDATE_PARENTAL_CONTROL) Integer contentRating,
                                              @Query(PARAM_SUBSCRIBER_UPDATE_PIN) String pin,
                                              @Query(PARAM_SUBSCRIBER_UPDATE_PURCHASE_PIN_REQUIRED) Boolean purchasePinRequired,
                                              @Query(PARAM_SUBSCRIBER_UPDATE_PROFILE_PIN_REQUIRED) Boolean profilePinRequired,
                                              @Query(PARAM_SUBSCRIBER_UPDATE_PROFILE) String profile,
                                              @Query(PARAM_LAST_MODIFIED) String lastModified,
                                              @Query(PARAM_IDENTITY_TOKEN) String identityToken);

    /**
     * Form-encoded user update. Retrofit omits null fields, so any boxed argument can be null to
     * leave that setting out. profileJSON goes as a single field, turned into text by Retrofit's
     * string converter.
     */
    @FormUrlEncoded
    @POST(ENDPOINT_UPDATE)
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    Call<UserResponseDto> update(@HeaderMap Map<String, String> headers,
                                 @Field(PARAM_PURCHASE_PIN_REQUIRED) Boolean purchasePin,
                                 @Field(PARAM_USE_PARENTAL_CONTROL) Boolean useParentalControl,
                                 @Field(PARAM_PARENTAL_CONTROL) Integer parentalControl,
                                 @Field(PARAM_SKIPPED_PROFILE_CREATION) Boolean skippedProfileCreation,
                                 @Field(PARAM_PROFILE) JSONObject profileJSON,
                                 @Field(PARAM_LAST_MODIFIED) String lastModified,
                                 @Field(PARAM_USER_SESSION_TOKEN) String userSessionToken);

    /**
     * Sends only the identity token; the answer comes back as a GenericResponseDto.
     */
    @GET(ENDPOINT_IS_GEO_IP_ACCESSIBLE)
    @Headers({"Accept: application/json", "User-Agent: Android-Retrofit2", "Accept-Charset: utf-8"})
    Call<GenericResponseDto> isGeoIpAccessible(@HeaderMap Map<String, String> headers,
                                               @Query(PARAM_IDENTITY_TOKEN) String identityToken);

}
