package tv.mirada.iris.android.androidinterface.comms.notifications

import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Notifications API: the notification list of the user and the push subscription of this device
 * with its topics. Null parameters are left out of the request.
 */
interface IrisNotificationsRetrofitService {

    /**
     * The notifications for the subscription hwId, or for the push token externalToken.
     */
    @GET("notifications")
    fun getNotifications(
        @HeaderMap headers: Map<String, String>,
        @Query("hwId") hardwareNotificationId: String?,
        @Query("externalToken") externalToken: String?,
        @Query("language") language: String
    ): Call<NotificationsDataDto>

    /**
     * Subscribes this device, identified by its push token, and answers with the topics to
     * register.
     */
    @FormUrlEncoded
    @POST("notifications/subscriptions")
    fun subscribe(
        @HeaderMap headers: Map<String, String>,
        @Field("externalToken") externalToken: String?,
        @Field("language") language: String
    ): Call<SubscriptionDto>

    /**
     * Replaces the topics of subscription hwId; each topic is one form field.
     */
    @FormUrlEncoded
    @PUT("notifications/topics")
    fun updateTopics(
        @HeaderMap headers: Map<String, String>,
        @Query("hwId") hardwareNotificationId: String?,
        @Field("topics") topics: List<String>
    ): Call<GenericResponseDto>

    /**
     * Every parameter defaults, so Gson uses the no-arg constructor.
     */
    data class SubscriptionDto(
        @SerializedName("hwId")
        val hardwareNotificationId: String? = null,

        @SerializedName("lan")
        val language: String? = null,

        @SerializedName("topics")
        val topics: List<String>? = null,

        @SerializedName("topicsToUnsubscribe")
        val topicsToUnsubscribe: List<String>? = null
    ) : GenericResponseDto()
}
