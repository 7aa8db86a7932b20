/*
 * Keeps bookmarks in sync between a remote data source and a locally persisted list,
 * `offlineBookmarks`. Writes go to the server only while `userService` reports a current user.
 * They then update the in-memory list and save the whole list through `serializer` under
 * `OfflineBookmarks`. Lookups ask the server first and fall back to matching stored entries only
 * when the server returns nothing. `loadFromCache` fills the list from storage, and `refresh`
 * replays each stored bookmark to the server and stores the server's copy.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Collections
import java.util.Date

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.bookmark.BookmarkApiClient
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.service.BookmarkRepository.SeriesBookmarkScope
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * When `userService` is null, no server call is ever made, and every server-backed method returns
 * null, an empty list or nothing.
 */
class BookmarkService(
    bookmarkApiClient: BookmarkApiClient,
    private val userService: UserService?,
    val serializer: BookmarkListSerializer
) : Service("BookmarkService", 0), BookmarkRepository, UserSessionBasedService, RetrofitService {

    companion object {
        /**
         * Cache file name under which `serializer` saves and loads the stored bookmark list.
         */
        const val OfflineBookmarks: String = "bookmarkService.OfflineBookmarks"
    }

    /**
     * Null until the first save or a successful `loadFromCache`. Every read and write of it in
     * this class happens while holding the instance lock.
     */
    var offlineBookmarks: ArrayList<Bookmark>? = null

    /**
     * `BookmarkApiClient` must implement `DataSource`. Every server call below goes through this
     * field.
     */
    val dataSource: DataSource = bookmarkApiClient

    /**
     * Each call returns an untyped `Result`. Callers cast its data to `Int` for `createBookmark`,
     * `Collection<Bookmark>` for `getBookmarks` and `SeriesBookmark` for `getSeriesBookmark`.
     */
    interface DataSource : RetrofitService, UserSessionBasedService {

        fun createBookmark(
            cid: String?,
            uuid: String?,
            serviceId: String?,
            kind: String?,
            startTime: String?,
            stopTime: String?,
            position: Int?,
            seriesid: Int?,
            seriesscope: String?,
            settings: SessionSettings?
        ): Result<*, *>

        fun deleteBookmarkById(
            bookmarkId: Int?
        ): Result<*, *>

        fun updateBookmark(
            bookmarkId: Int?,
            occurrence: String?,
            settings: SessionSettings?
        ): Result<*, *>

        fun getBookmarks(
            uuid: String?,
            startTime: String?,
            stopTime: String?,
            serviceId: String?,
            profileId: String?
        ): Result<*, *>

        fun getSeriesBookmark(
            seriesKey: String?,
            seriesValue: String?,
            bookmarkId: Int?
        ): Result<*, *>
    }

    private val currentTime = SystemCurrentTime(0L)

    /**
     * Session callbacks are only forwarded. The in-memory list is left as it is.
     */
    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    @Synchronized
    fun saveOfflineBookmark(bookmark: Bookmark) {
        var found = false
        offlineBookmarks?.let {
            // The loop does not stop at the first hit, so every matching entry is replaced. For
            // example, with stored [A(id=1), B(uuid="x")], saving N(id=1, uuid="x") gives [N, N].
            for (i in 0 until it.size) {
                val candidate = it.get(i)
                // a stored bookmark is replaced when any identifier set on the new one matches it
                if ((bookmark.id != null && bookmark.id == candidate.id)
                    || (bookmark.contentId != null && bookmark.contentId == candidate.contentId)
                    || (bookmark.uuid != null && bookmark.uuid == candidate.uuid)
                ) {
                    it.set(i, bookmark)
                    found = true
                }
            }
        }
        // A bookmark with no match, or one whose identifiers are all null, is appended. The list
        // is created on the first save.
        if (!found) {
            if (offlineBookmarks != null) {
                offlineBookmarks!!.add(bookmark)
            } else
                offlineBookmarks =
                    ArrayList(Collections.synchronizedList(mutableListOf<Bookmark>())).apply {
                        add(bookmark)
                    }
        }
        // The full list is written after every call, whether an entry was replaced or added.
        serializer.save(offlineBookmarks!!, OfflineBookmarks)
    }

    /**
     * Returns the server-assigned id and also stores it in `bookmark.id`. Returns null when there
     * is no user, the call fails, the data is null or an exception occurs.
     */
    fun postBookmark(bookmark: Bookmark, settings: SessionSettings?): Int? {
        userService?.currentUser?.let {
            try {
                val result = dataSource.createBookmark(
                    bookmark.contentId,
                    bookmark.uuid,
                    bookmark.serviceId,
                    bookmark.kind,
                    bookmark.startTime,
                    bookmark.stopTime,
                    bookmark.position,
                    bookmark.seriesId,
                    bookmark.occurrence,
                    settings
                )
                if (result.isSuccessful() && result.data != null) {
                    // Data that is not an `Int` throws `ClassCastException`, which the catch below
                    // turns into a null return.
                    val bookmarkId = result.data as Int?
                    bookmark.id = bookmarkId
                    // Creation posts notification code 0, while both update paths post code 1.
                    postNotification(ServiceNotification(this, 0))
                    return bookmarkId
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * A null `bookmark.id` throws at `!!`, is caught below, and the update is silently skipped.
     */
    fun updateBookmark(bookmark: Bookmark, settings: SessionSettings) {
        userService?.currentUser?.let {
            try {
                val result = dataSource.updateBookmark(
                    bookmark.id!!,
                    bookmark.occurrence,
                    settings
                )
                if (result.isSuccessful() && result.data != null) {
                    postNotification(ServiceNotification(this, 1))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same as `updateBookmark` but takes the id directly, so a null id is passed to the data
     * source instead of throwing.
     */
    override fun updateSettingsById(
        id: Int?,
        settings: SessionSettings,
        occurrence: String?
    ) {
        userService?.currentUser?.let {
            try {
                val result = dataSource.updateBookmark(id, occurrence, settings)
                if (result.isSuccessful() && result.data != null) {
                    postNotification(ServiceNotification(this, 1))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null `programId` maps to -1 and an empty one to 0, so both return an empty list without a
     * server call. `profileId` is passed in the first position.
     */
    override fun findBookmarks(programId: String?, profileId: String?): ArrayList<Bookmark> {
        return if ((if (programId != null) programId.length else -1) > 0)
            findOfflineBookmarks(profileId, programId, null, null)
        else
            arrayListOf()
    }

    /**
     * Parameters are positional, whatever their names. The first is matched against a stored
     * bookmark's `contentId`, the second `uuid`, the third `serviceId` and the fourth `kind`. A
     * null argument never matches, and any one matching field includes the entry.
     */
    fun findOfflineBookmarks(profileId: String?, programId: String?, contentId: String?, cid: String?): ArrayList<Bookmark> {
        // The server is queried before the lock is taken, so the network call does not block other
        // list operations.
        val serverList: ArrayList<Bookmark> = fetchBookmarks(profileId, programId, contentId, cid, null)
        val list = ArrayList<Bookmark>()
        synchronized(this) {
            offlineBookmarks?.let {
                for (i in 0 until it.size) {
                    val bookmark = it.get(i)
                    if ((bookmark.contentId != null && bookmark.contentId == profileId)
                        || (bookmark.uuid != null && bookmark.uuid == programId)
                        || (bookmark.serviceId != null && bookmark.serviceId == contentId)
                        || (bookmark.kind != null && bookmark.kind == cid)
                    ) {
                        list.add(bookmark)
                    }
                }
            }
        }

        // The server result wins whenever it is non-empty. Stored matches are returned only as a
        // fallback.
        return if (serverList.isEmpty()) {
            list
        } else serverList
    }

    /**
     * Arguments go to `getBookmarks` in the same order. It returns a new list, empty on no user,
     * failure, null data or exception. Elements are not type-checked until they are used.
     */
    fun fetchBookmarks(
        profileId: String?,
        programId: String?,
        contentId: String?,
        cid: String?,
        startTime: String?
    ): ArrayList<Bookmark> {
        userService?.currentUser?.let {
            try {
                val result = dataSource.getBookmarks(
                    profileId,
                    programId,
                    contentId,
                    cid,
                    startTime
                )
                if (result.isSuccessful()) {
                    @Suppress("UNCHECKED_CAST")
                    return (result.data as Collection<Bookmark>?)?.let { ArrayList(it) } ?: ArrayList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ArrayList()
    }

    /**
     * The scope is sent as its enum constant name, or null. A successful result with null data
     * also returns null.
     */
    override fun getSeriesBookmark(seriesId: String, scope: SeriesBookmarkScope?, bookmarkID: Int?): SeriesBookmark? {
        userService?.currentUser?.let {
            try {
                val result = dataSource.getSeriesBookmark(
                    seriesId,
                    scope?.name,
                    bookmarkID
                )
                if (result.isSuccessful()) {
                    return result.data as SeriesBookmark?
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun onUserLoggedIn(user: User) {
        dataSource.onUserLoggedIn(user)
    }

    /**
     * `contentId` takes the first position, so locally it is compared with stored `contentId`.
     */
    override fun getBookmarksForContent(contentId: String?): ArrayList<Bookmark> {
        return if ((if (contentId != null) contentId.length else -1) > 0)
            findOfflineBookmarks(contentId, null, null, null)
        else
            arrayListOf()
    }

    /**
     * The lock is held for the whole loop, including every network call, so other list operations
     * wait until it finishes.
     */
    @Synchronized
    override fun refresh() {
        offlineBookmarks?.let {
            // The range is fixed at the start, so bookmarks appended by `saveOfflineBookmark`
            // during the loop are not visited, while replacements happen in place.
            for (i in 0 until it.size) {
                val bookmark = it.get(i)
                val fetchBookmarksResult = fetchBookmarks(
                    bookmark.contentId,
                    bookmark.uuid,
                    bookmark.serviceId,
                    bookmark.kind,
                    bookmark.startTime
                )
                val existingBookmark = if (fetchBookmarksResult.isNotEmpty()) fetchBookmarksResult[0] else null
                if (existingBookmark != null) {
                    // The local bookmark, not the server copy, is sent, so its own id is used. A
                    // null id skips the update.
                    updateBookmark(bookmark, bookmark.settings ?: SessionSettings())
                } else {
                    postBookmark(bookmark, bookmark.settings ?: SessionSettings())
                }
                // The server is queried again so that the stored entry becomes the server's
                // version. Nothing is stored if this lookup is empty.
                val newBookmarkResult = fetchBookmarks(
                    bookmark.contentId,
                    bookmark.uuid,
                    bookmark.serviceId,
                    bookmark.kind,
                    bookmark.startTime
                )
                val newBookmark = if (newBookmarkResult.isEmpty()) null else newBookmarkResult[0]
                if (newBookmark != null) {
                    // Re-entering the synchronized `saveOfflineBookmark` is allowed because the
                    // same thread already holds the lock.
                    saveOfflineBookmark(newBookmark)
                }
            }
        }
    }

    /**
     * Stamps `lastUpdated` before sending, so both the server and the stored copy carry the new
     * time.
     */
    override fun updateBookmarkSettings(bookmark: Bookmark, settings: SessionSettings?) {
        bookmark.lastUpdated = Date()
        // The server update runs outside the lock. The local replacement below happens whatever
        // the server returns.
        updateBookmark(bookmark,settings ?: SessionSettings())
        synchronized(this) {
            offlineBookmarks?.let {
                for (i in 0 until it.size) {
                    val storedBookmark = it.get(i)
                    // Unlike `saveOfflineBookmark`, a bookmark with no stored match is not added.
                    // When the list is null, nothing is saved.
                    if ((bookmark.id != null && bookmark.id == storedBookmark.id) ||
                        (bookmark.contentId != null && bookmark.contentId == storedBookmark.contentId) ||
                        (bookmark.uuid != null && bookmark.uuid == storedBookmark.uuid)
                    ) {
                        it.set(i, bookmark)
                    }
                }
                serializer.save(
                    offlineBookmarks!!,
                    OfflineBookmarks
                )
            }
        }
    }

    override fun onProfileChanged(profile: Profile) {
        dataSource.onProfileChanged(profile)
    }

    /**
     * `contentId` goes first, matched against stored `contentId`. `programId` goes fourth, matched
     * against stored `kind`. The guard checks only `programId`.
     */
    override fun findBookmarksForProfile(programId: String?, contentId: String): ArrayList<Bookmark> {
        return if ((if (programId != null) programId.length else -1) > 0)
            findOfflineBookmarks(contentId, null, null, programId)
        else
            arrayListOf()
    }

    override fun deleteBookmark(contentId: String?, bookmarkId: String?) {
        // `bookmarkId` takes the second, `uuid`, position. Only the first server result is
        // removed, and nothing happens when the server finds none.
        val bookmarkList = fetchBookmarks(contentId, bookmarkId, null, null, null)
        val bookmark = if (bookmarkList.isEmpty()) null else bookmarkList.get(0)
        if (bookmark != null) {
            removeBookmark(bookmark)
        }
    }

    override fun saveBookmark(bookmark: Bookmark, settings: SessionSettings?): Int? {
        bookmark.lastUpdated = Date()
        // Posting first lets a successful call set `bookmark.id` before the bookmark is stored.
        // The local save runs even when the post fails, and the null return then reports that
        // failure.
        val postResponse = postBookmark(bookmark, settings)
        saveOfflineBookmark(bookmark)
        return postResponse
    }

    override fun setBaseUrl(url: String?) {
        dataSource.setBaseUrl(url)
    }

    override fun removeBookmark(bookmark: Bookmark) {
        // Deletes the bookmark on the server and removes it from the stored list.
        userService?.currentUser?.let {
            try {
                // The server's answer is ignored, and local removal runs regardless of the server
                // outcome or the user state.
                dataSource.deleteBookmarkById(bookmark.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        synchronized(this) {
            offlineBookmarks?.let {
                // Entries are removed by object identity or equal non-null id. A bookmark with a
                // null id removes only the very same object.
                it.removeAll { stored -> stored === bookmark || (bookmark.id != null && stored.id == bookmark.id) }
                serializer.save(it, OfflineBookmarks)
            }
        }
    }

    @Synchronized
    override fun loadFromCache() {
        // A null load keeps the current list instead of clearing it.
        serializer.load(OfflineBookmarks)?.let {
            offlineBookmarks = ArrayList(Collections.synchronizedList(it))
        }
    }

    override fun onUserRemoved(user: User) {
        dataSource.onUserRemoved(user)
    }
}
