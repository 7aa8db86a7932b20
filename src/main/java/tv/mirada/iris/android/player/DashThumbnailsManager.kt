package tv.mirada.iris.android.player

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.mirada.iris.android.player.model.DashThumbnailsTile

/**
 * Fetches and caches the images of a DASH thumbnails track. [thumbnailPlayer] describes the tile
 * covering a position; [listener] hears when a new image is cached.
 */
class DashThumbnailsManager(val thumbnailPlayer: ThumbnailPlayer, private val listener: Listener) {

    interface ThumbnailPlayer {
        fun getThumbnailTile(maxWidth: Int, positionInUsTile: Long, maxHeight: Int): DashThumbnailsTile?
    }

    interface Listener {
        fun onThumbnailsUpdated()
    }

    /** Cached images by their URI. */
    val thumbnails: MutableMap<String, DashThumbnailsTile> = ConcurrentHashMap()

    /** URIs of the images being fetched. */
    val segments: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** When the last image was cached (ms since the epoch), 0 when none. */
    @Volatile
    var lastUpdateMs: Long = 0L

    val tiles: Map<String, DashThumbnailsTile>
        get() = thumbnails

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fetches the tile's image in the background unless it is cached or already being fetched.
     */
    fun cacheTile(tile: DashThumbnailsTile) {
        val key = tile.uri.toString()
        if (thumbnails.containsKey(key) || !segments.add(key)) {
            return
        }
        executor.execute {
            val bitmap = try {
                client.newCall(Request.Builder().url(key).build()).execute().use { response ->
                    val body = response.body
                    if (response.isSuccessful && body != null) BitmapFactory.decodeStream(body.byteStream()) else null
                }
            } catch (e: IOException) {
                PlayerLogger.error("DashThumbnailsManager", "Cannot fetch the thumbnails image $key: ${e.message}")
                null
            } catch (e: IllegalArgumentException) {
                PlayerLogger.error("DashThumbnailsManager", "Invalid thumbnails image url $key")
                null
            }
            mainHandler.post {
                // A release in between clears segments: the image is then dropped.
                if (segments.remove(key) && bitmap != null) {
                    tile.bitmap = bitmap
                    thumbnails[key] = tile
                    lastUpdateMs = System.currentTimeMillis()
                    listener.onThumbnailsUpdated()
                }
            }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val executor = Executors.newSingleThreadExecutor()
    }
}
