/*
 * Builds BookmarkApiClient from the backend rule's Retrofit factory and connection settings, a
 * partition named default and a user logged in with a session the backend issued. Setup runs in
 * that order, and the base URL and user are in place before any request. The backend is a JUnit
 * rule on a field, so each test gets its own backend. One test goes through create, read, delete
 * and read again; the other deletes an id that was never created.
 */
package tv.mirada.iris.android.androidinterface.comms.bookmark

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import retrofit2.HttpException
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.PartitionProvider

/** Bookmarks saved, read back and deleted through the app's client against the stand-in. */
class BookmarkApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: BookmarkApiClient

    @Before
    fun setUp() {
        val partition = object : PartitionProvider {
            override fun getPartitionName() = "default"
        }
        client = BookmarkApiClient(backend.factory(BookmarkRetrofitService::class.java), backend.platform.connectionSettings, partition)
        // The base URL comes from the same connection settings the client was built with.
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
        client.onUserLoggedIn(User("ben", backend.sessionOf("u2")))
    }

    @Test
    fun savedBookmarkIsReadBackThenDeleted() {
        // Creating returns the new id as data; 754 is the position saved and checked on reading
        // back.
        val id = client.createBookmark("vod2", "play-7", "c1", "VOD", null, null, 754, null, null, null).data as Int

        val saved = client.getBookmarks("play-7", null, null, null, null).data as List<*>
        assertEquals(listOf(id, "vod2", 754), (saved.single() as Bookmark).let { listOf(it.id, it.contentId, it.getPosition()) })
        // A successful delete gives true as data, and the following read finds an empty list.
        assertEquals(true, client.deleteBookmarkById(id).data)
        assertEquals(emptyList<Bookmark>(), client.getBookmarks("play-7", null, null, null, null).data)
    }

    @Test
    fun unknownBookmarkIsNotFound() {
        val result = client.deleteBookmarkById(999)

        // An unknown id is reported as a Retrofit HttpException in error, with status 404, rather
        // than as data.
        assertEquals(404, (result.error as HttpException).code())
    }
}
