/*
 * Converts a list of bookmarks to and from a byte stream through a nested key-value map handled by
 * SerializerUtils. writeTo builds a root map holding a version number and one map per bookmark,
 * then passes it to SerializerUtils.writeMap. readFrom reads the root map back and rebuilds each
 * Bookmark from the same keys, so both methods must keep their key names in step or values written
 * by one will not be found by the other.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class BookmarkListSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<ArrayList<Bookmark>>(dataStorageService) {
    override fun readFrom(stream: DataInputStream): ArrayList<Bookmark> {
        val rootMap = SerializerUtils.readMap(stream)

        // Each element of the bookmarkList entry is taken as one bookmark's map and turned into a
        // Bookmark, and the results are wrapped in a new ArrayList.
        return ArrayList(SerializerUtils.getValue("bookmarkList", rootMap).map {
            Bookmark(
                bookmarkId = SerializerUtils.getInt("bookmarkId", it),
                scope = SerializerUtils.getString("scope", it),
                contentId = SerializerUtils.getString("contentId", it),
                onDemandId = SerializerUtils.getString("onDemandId", it),
                eventId = SerializerUtils.getString("eventId", it),
                recordingId = SerializerUtils.getString("recordingId", it),
                ufd = SerializerUtils.getString("ufd", it),
                time = SerializerUtils.getString("time", it),
                seriesCid = SerializerUtils.getString("seriesCid", it),
                season = SerializerUtils.getInt("season", it),
                episode = SerializerUtils.getInt("episode", it),
                settings = SerializerUtils.getMap("settings", it)?.let {
                    // Inside this block it refers to the settings map, not the bookmark map. When
                    // no settings map is found, the bookmark gets null settings, which matches
                    // writeTo storing null for a bookmark without settings.
                    SessionSettings().apply {
                        arc = SerializerUtils.getInteger("arc", it)
                        audLang = SerializerUtils.getString("audLang", it)
                        subLang = SerializerUtils.getString("subLang", it)
                        subEnabled = SerializerUtils.getBoolean("subEnabled", it)
                    }
                },
                disabledContinueWatching = SerializerUtils.getBoolean("disabledContinueWatching", it),
                lastModified = SerializerUtils.getDate("lastModified", it)
            )
        })
    }

    override fun writeTo(data: ArrayList<Bookmark>, stream: DataOutputStream) {
        // The version entry is written here, but readFrom does not read it.
        val rootMap = mapOf(
            "version" to 1,
            "bookmarkList" to data.map { bookmark ->
                mapOf(
                    "bookmarkId" to bookmark.bookmarkId,
                    "scope" to bookmark.scope,
                    "contentId" to bookmark.contentId,
                    "onDemandId" to bookmark.onDemandId,
                    "eventId" to bookmark.eventId,
                    "recordingId" to bookmark.recordingId,
                    "ufd" to bookmark.ufd,
                    "time" to bookmark.time,
                    "seriesCid" to bookmark.seriesCid,
                    "season" to bookmark.season,
                    "episode" to bookmark.episode,
                    "settings" to bookmark.settings?.let {
                        // A bookmark without settings is stored with a null settings entry rather
                        // than an empty map.
                        mapOf(
                            "arc" to it.arc,
                            "audLang" to it.audLang,
                            "subLang" to it.subLang,
                            "subEnabled" to it.subEnabled,
                        )
                    },
                    "disabledContinueWatching" to bookmark.disabledContinueWatching,
                    "lastModified" to bookmark.lastModified
                )
            }
        )

        SerializerUtils.writeMap(rootMap, stream, true)
    }
}
