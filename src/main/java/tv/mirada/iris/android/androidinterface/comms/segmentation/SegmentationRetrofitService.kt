package tv.mirada.iris.android.androidinterface.comms.segmentation

import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Segmentation API: the audience segments of the user, or of the profile named by the
 * IRIS-PROFILE-ID header.
 */
interface SegmentationRetrofitService {

    @GET("segmentation")
    fun getSegmentation(@HeaderMap headers: Map<String, String>): Call<SegmentationDto>

    /**
     * The segments to send per page id and per URI, and named variables such as adsKey. Every
     * parameter defaults, so Gson uses the no-arg constructor.
     */
    data class SegmentationDto(
        @SerializedName("ver")
        val version: Long = 0,

        @SerializedName("pages")
        val segmentsForPageIds: Map<String, String>? = null,

        @SerializedName("uris")
        val segmentsForUris: Map<String, String>? = null,

        @SerializedName("variables")
        val variables: Map<String, String>? = null
    ) : GenericResponseDto()
}
