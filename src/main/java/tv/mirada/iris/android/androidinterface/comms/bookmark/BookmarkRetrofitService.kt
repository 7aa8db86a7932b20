/*
 * Declares the Retrofit endpoints for a user's bookmarks: create, update and delete one bookmark,
 * list bookmarks with filters, and look up a series bookmark. Each method only builds a Call,
 * which the caller must execute or enqueue before any request is sent. The header map is added to
 * that request.
 */
package tv.mirada.iris.android.androidinterface.comms.bookmark

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark

/**
 * Bookmarks travel in their stored form, so a created or updated bookmark comes back with its
 * server-assigned id. A null query value leaves that parameter out.
 */
interface BookmarkRetrofitService {

    /**
     * The bookmark is serialised as the request body, and the answer is parsed back into a
     * Bookmark.
     */
    @POST("bookmarks")
    fun createBookmark(
        @HeaderMap headers: Map<String, String>,
        @Body bookmark: Bookmark
    ): Call<Bookmark>

    /**
     * bookmarkId fills the {id} path segment, and the body carries the whole bookmark.
     */
    @PUT("bookmarks/{id}")
    fun updateBookmark(
        @HeaderMap headers: Map<String, String>,
        @Path("id") bookmarkId: Int,
        @Body bookmark: Bookmark
    ): Call<Bookmark>

    /**
     * The answer holds no data; success shows only in the response status.
     */
    @DELETE("bookmarks/{id}")
    fun deleteBookmark(
        @HeaderMap headers: Map<String, String>,
        @Path("id") bookmarkId: Int
    ): Call<Unit>

    /**
     * Every filter is optional, so with all six null this is a plain GET of bookmarks.
     */
    @GET("bookmarks")
    fun getBookmarks(
        @HeaderMap headers: Map<String, String>,
        @Query("uuid") uuid: String?,
        @Query("startTime") startTime: String?,
        @Query("stopTime") stopTime: String?,
        @Query("serviceId") serviceId: String?,
        @Query("profileId") profileId: String?,
        @Query("partition") partition: String?
    ): Call<List<Bookmark>>

    /**
     * bookmarkId is nullable as well, so it can be left out like the two strings.
     */
    @GET("bookmarks/series")
    fun getSeriesBookmark(
        @HeaderMap headers: Map<String, String>,
        @Query("seriesKey") seriesKey: String?,
        @Query("scope") scope: String?,
        @Query("bookmarkId") bookmarkId: Int?
    ): Call<SeriesBookmark>
}
