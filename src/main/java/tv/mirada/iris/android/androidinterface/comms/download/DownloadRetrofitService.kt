/*
 * Declares the download endpoints: registering, starting, resuming, pausing and deleting
 * downloads, and fetching a licence. Every call takes the header map that DownloadApiClient fills
 * from the session. The calls typed Unit are used only for their status, while registerDownload
 * and getLicense decode a PlayableUrlAndLicenseDto.
 */
package tv.mirada.iris.android.androidinterface.comms.download

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tv.mirada.iris.android.androidinterface.comms.streamlocators.PlayableUrlAndLicenseDto

/**
 * Downloads of the current user. Registering a download or asking to play one answers with the
 * playable URLs and licences. A null query value leaves that parameter out.
 */
interface DownloadRetrofitService {

    /**
     * Only packaging and maxQuality are required; the other options drop out of the URL when null.
     */
    @POST("downloads")
    fun registerDownload(
        @HeaderMap headers: Map<String, String>,
        @Query("contentId") contentId: String?,
        @Query("profileId") profileId: String?,
        @Query("drm") drm: String?,
        @Query("packaging") packaging: String,
        @Query("audioTrack") audioTrack: String?,
        @Query("maxQuality") maxQuality: String,
        @Query("subtitleTrack") subtitleTrack: String?,
        @Query("condition") condition: String?
    ): Call<PlayableUrlAndLicenseDto>

    /**
     * Identified by content id, unlike pause, licence and delete, which put a download id in the
     * path.
     */
    @POST("downloads/start")
    fun startDownload(
        @HeaderMap headers: Map<String, String>,
        @Query("contentId") contentId: String
    ): Call<Unit>

    /**
     * Takes no id and acts for the session that the headers identify.
     */
    @POST("downloads/resume")
    fun resumeDownloads(@HeaderMap headers: Map<String, String>): Call<Unit>

    @POST("downloads/{id}/pause")
    fun pauseDownload(
        @HeaderMap headers: Map<String, String>,
        @Path("id") downloadId: String
    ): Call<Unit>

    /**
     * The etag travels as a query value beside the download id in the path.
     */
    @GET("downloads/{id}/license")
    fun getLicense(
        @HeaderMap headers: Map<String, String>,
        @Path("id") downloadId: String,
        @Query("etag") etag: String
    ): Call<PlayableUrlAndLicenseDto>

    /**
     * Deletes one download by id; deleteDownloads below sends several ids in one request.
     */
    @DELETE("downloads/{id}")
    fun deleteDownload(
        @HeaderMap headers: Map<String, String>,
        @Path("id") downloadId: String
    ): Call<Unit>

    /**
     * ids is one comma-separated value.
     */
    @DELETE("downloads")
    fun deleteDownloads(
        @HeaderMap headers: Map<String, String>,
        @Query("ids") ids: String
    ): Call<Unit>
}
