/*
 * Saves model objects through each serializer into a DataStorageService over a temporary folder,
 * then loads them back and checks that their fields survive the round trip. setUp gives every test
 * a fresh storage, so files never carry over from one test to the next. Profiles are written as
 * raw bytes with SerializerUtils.writeMap, to check that data in that map layout still loads. A
 * name never saved, or bytes that cannot be parsed, must load as null.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsStripComponent
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.GenreList
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.RecordingPeriod
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.ElementsPageSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.RecordingSerializer
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/** The offline cache: what a serializer saves through DataStorageService loads back the same. */
class OfflineCacheTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var storage: DataStorageService

    @Before
    fun setUp() {
        storage = DataStorageService(folder.root, "DataStorageService")
    }

    @Test
    fun bookmarksComeBackAsSaved() {
        val serializer = BookmarkListSerializer(storage)
        // Every constructor field gets a value, so the comparison below shows that each one was
        // stored.
        val saved = Bookmark(bookmarkId = 3, contentId = "vod1", time = "1200", season = 1, episode = 2,
            disabledContinueWatching = false, lastModified = Date(1_700_000_000_000))
        serializer.save(arrayListOf(saved), "bookmarks")

        val loaded = serializer.load("bookmarks")!!.single()
        // The fields are compared as one list, so a failure shows every mismatching field at once.
        assertEquals(listOf(3, "vod1", "1200", 1, 2, false, saved.lastModified),
            listOf(loaded.id, loaded.contentId, loaded.time, loaded.season, loaded.episode, loaded.disabledContinueWatching, loaded.lastModified))
    }

    @Test
    fun channelListComesBackAsSaved() {
        val serializer = ChannelListSerializer(storage)
        val saved = ChannelList("fav", "Favourites", "My list", "USER", listOf("c1", "c2"), Date(1_700_000_000_000))
        serializer.save(saved, "channels")

        val loaded = serializer.load("channels")!!
        // The list is checked by id, name, label and type, then by its channel ids in their order.
        assertEquals(listOf("fav", "Favourites", "My list", "USER"), listOf(loaded.id, loaded.name, loaded.label, loaded.type))
        assertEquals(listOf("c1", "c2"), loaded.channelIds)
    }

    @Test
    fun genreTreeComesBackAsSaved() {
        val serializer = GenreListSerializer(storage)
        // The tree has a child under Sport, and the whole genre set must compare equal after
        // loading.
        val sport = Genre("1", "Sport").apply { children = mutableSetOf(Genre("11", "Football")) }
        val saved = GenreList(setOf(sport, Genre("2", "News")))
        serializer.save(saved, "genres")

        assertEquals(saved.genres, serializer.load("genres")!!.genres)
    }

    @Test
    fun legacyProfilesLoadWithTheirStoredFields() {
        // The stored map uses the key audioLang, and loading must surface that value as
        // audioTrack.
        val profile = mapOf("id" to "p1", "name" to "Ana", "audioLang" to "spa", "lastModified" to "2026-01-01",
            "avatar" to mapOf("id" to "a1", "imageUrl" to "http://localhost/a1.png", "isSelected" to true))
        // The bytes are written directly instead of through a serializer, because the test is
        // about reading this stored layout.
        storage.writeBytes("profiles", bytesOf(mapOf("maxProfiles" to 4, "profilesList" to listOf(profile))))

        val loaded = ProfilesSerializerImpl(storage).load("profiles")!!.profiles.single()
        assertEquals(listOf("p1", "Ana", "spa", "a1"), listOf(loaded.id, loaded.name, loaded.audioTrack, loaded.avatar!!.id))
        // Profiles loaded from this layout come back typed as LEGACY.
        assertEquals(Profile.Type.LEGACY, loaded.type)
    }

    @Test
    fun recordingsComeBackAsSaved() {
        val serializer = RecordingSerializer(storage)
        // Every field is set, including a weekly period and the protected flag, and the whole
        // Recording is compared with equals after loading.
        val recording = Recording().apply {
            id = 7L
            title = "Match"
            channelId = "c1"
            eventId = "e1"
            start = Date(1_700_000_000_000)
            duration = 5400
            recordingPeriod = RecordingPeriod.WEEKLY
            isProtected = true
        }
        serializer.save(RecordingList(listOf(recording)), "recordings")

        assertEquals(listOf(recording), serializer.load("recordings")!!.recordings)
    }

    @Test
    fun elementsPageComesBackAsSaved() {
        val serializer = ElementsPageSerializer(storage)
        // The loaded page must keep its id and title, and its component list must equal this
        // single strip.
        val strip = ElementsStripComponent("s1", null, Images.Type.POSTER, null,
            ElementsLink("home", "s1", "strips/s1", false, null, null), "Movies", 12, null, emptyList(), null)
        serializer.save(ElementsPage("home", "home", "Home", listOf(strip), Date(1_800_000_000_000)), "page-home")

        val loaded = serializer.load("page-home")!!
        assertEquals(listOf("home", "Home"), listOf(loaded.id, loaded.title))
        assertEquals(listOf(strip), loaded.components)
    }

    @Test
    fun missingOrDamagedCacheLoadsAsNothing() {
        val serializer = ChannelListSerializer(storage)
        // A name that was never written loads as null instead of throwing.
        assertNull(serializer.load("never-saved"))
        // Three arbitrary bytes cannot be parsed, so load returns null for them as well.
        storage.writeBytes("damaged", byteArrayOf(1, 2, 3))
        assertNull(serializer.load("damaged"))
    }

    /**
     * use closes the DataOutputStream, which flushes it before the bytes are taken.
     */
    private fun bytesOf(map: Map<String, Any?>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { SerializerUtils.writeMap(map, it, true) }
        return bytes.toByteArray()
    }
}
