/*
 * Declares the recordings endpoints as Retrofit calls; the caller runs each Call and supplies the
 * headers map for every request. A delete of one recording or one parent puts its Long id in the
 * path. Batch and multi-recording calls carry their targets in a form field or a rec query string.
 * Retrofit leaves nullable query parameters out when they are null, so one method can send both
 * the filtered and the unfiltered form of a request.
 */
package tv.mirada.iris.android.androidinterface.comms.recordings

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import tv.mirada.iris.android.androidinterface.comms.recordings.response.RecordingListResponseDto
import tv.mirada.iris.android.androidinterface.comms.recordings.response.TvRecordResponseDto

/**
 * Recordings API. Request documents travel as JSON text: in a form field for POST and PUT, in the
 * query for DELETE. Changes answer with a TvRecordResponseDto, listings with a
 * RecordingListResponseDto.
 */
interface RecordingsRetrofitService {

    /**
     * fieldsAsFilter is always sent, as true or false; recId and includeRelatedFields are dropped
     * when null.
     */
    @GET("recordings/conflicts")
    fun getRecordingConflictParticipants(
        @HeaderMap headers: MutableMap<String, String>,
        @Query("fieldsAsFilter") fieldsAsFilter: Boolean,
        @Query("recId") recId: Long?,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<RecordingListResponseDto>

    /**
     * The recording document goes in the form body as field rec, while includeRelatedFields still
     * travels in the query string.
     */
    @FormUrlEncoded
    @POST("recordings")
    fun createScheduledRecording(
        @HeaderMap headers: MutableMap<String, String>,
        @Field("rec") recordingsRequest: String,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<TvRecordResponseDto>

    /**
     * confirmBookingConflict is a string and is sent only when non-null; the document travels in
     * the rec form field, as it does for creation.
     */
    @FormUrlEncoded
    @PUT("recordings")
    fun updateRecording(
        @HeaderMap headers: MutableMap<String, String>,
        @Field("rec") recordingsRequest: String,
        @Query("includeRelatedFields") includeRelatedFields: String?,
        @Query("confirmBookingConflict") confirmBookingConflict: String?
    ): Call<TvRecordResponseDto>

    /**
     * Unlike updateRecording, the batch takes every document in one lstRecs field and accepts no
     * includeRelatedFields.
     */
    @FormUrlEncoded
    @PUT("recordings/batch")
    fun updateRecordings(
        @HeaderMap headers: MutableMap<String, String>,
        @Field("lstRecs") lstRecordingsRequests: String,
        @Query("confirmBookingConflict") confirmBookingConflict: String?
    ): Call<TvRecordResponseDto>

    /**
     * The id goes in the path and lastModified is non-null, so every single delete carries both.
     */
    @DELETE("recordings/{rec}")
    fun deleteRecording(
        @HeaderMap headers: MutableMap<String, String>,
        @Path("rec") rec: Long,
        @Query("lastModified") lastModified: String,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<TvRecordResponseDto>

    /**
     * The recordings to remove share one rec query string instead of a path id.
     */
    @DELETE("recordings")
    fun deleteRecordings(
        @HeaderMap headers: MutableMap<String, String>,
        @Query("rec") rec: String,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<TvRecordResponseDto>

    /**
     * Every parameter is nullable; with all of them null, the request is a bare GET of recordings
     * with no query.
     */
    @GET("recordings")
    fun getAllRecordings(
        @HeaderMap headers: MutableMap<String, String>,
        @Query("fieldsAsFilter") fieldsAsFilter: Boolean?,
        @Query("loadAllPlayables") loadAllPlayables: String?,
        @Query("recId") recId: String?
    ): Call<RecordingListResponseDto>

    /**
     * The parent document goes in the link form field; includeRelatedFields is added to the query
     * only when non-null.
     */
    @FormUrlEncoded
    @POST("recordings/parents")
    fun createLinkedRecordingParent(
        @HeaderMap headers: MutableMap<String, String>,
        @Field("link") link: String,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<TvRecordResponseDto>

    /**
     * deleteEntire is a non-null Boolean, so it is always sent. In deleteLinkedRecordingParents it
     * is a String? that can be left out.
     */
    @DELETE("recordings/parents/{recId}")
    fun deleteLinkedRecordingParent(
        @HeaderMap headers: MutableMap<String, String>,
        @Path("recId") recId: Long,
        @Query("lastModified") lastModified: String,
        @Query("deleteEntire") deleteEntire: Boolean,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<TvRecordResponseDto>

    /**
     * confirmedRecords goes out as one confirmedRecords query parameter per non-null id.
     */
    @FormUrlEncoded
    @PUT("recordings/parents")
    fun updateLinkedRecordingParent(
        @HeaderMap headers: MutableMap<String, String>,
        @Header("If-Match") ifMatch: String?,
        @Query("confirmedRecords") confirmedRecords: MutableList<Long?>?,
        @Field("link") link: String,
        @Query("includeRelatedFields") includeRelatedFields: String?
    ): Call<TvRecordResponseDto>

    /**
     * As with deleteRecordings, the targets share one rec query string; deleteEntire is omitted
     * when null.
     */
    @DELETE("recordings/parents")
    fun deleteLinkedRecordingParents(
        @HeaderMap headers: MutableMap<String, String>,
        @Query("rec") rec: String,
        @Query("deleteEntire") deleteEntire: String?
    ): Call<TvRecordResponseDto>

    /**
     * Each non-null id in cascade becomes its own cascade query parameter, and an empty list adds
     * none. The parent documents travel together in the lstRecs form field.
     */
    @FormUrlEncoded
    @PUT("recordings/parents/batch")
    fun updateLinkedRecordingsParent(
        @HeaderMap headers: MutableMap<String, String>,
        @Field("lstRecs") lstRecs: String,
        @Query("cascade") cascade: MutableList<Long?>,
        @Query("updateEntire") updateEntire: String?
    ): Call<TvRecordResponseDto>
}
