package tv.mirada.iris.android.player.exoplayer

import android.graphics.Bitmap
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.Representation
import com.google.android.exoplayer2.util.MimeTypes
import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIPresenter
import tv.mirada.iris.android.player.DashThumbnailsManager
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.ThumbnailsControl
import tv.mirada.iris.android.player.model.DashThumbnailsTile
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.StreamingPlayerAsset
import tv.mirada.iris.android.player.model.Thumbnail

/**
 * Control that is in charge of managing the dash thumbnails that we show when the user is seeking
 * on a stream.
 */
class ExoPlayerThumbnailsControl(val exoPlayer: ExoPlayer) : ThumbnailsControl, DashThumbnailsManager.ThumbnailPlayer,
    DashThumbnailsManager.Listener {

    var listener: ThumbnailsControl.Listener? = null

    val thumbnailsManager = DashThumbnailsManager(this, this)

    override fun setPresenter(listener: BasicPlayerUIPresenter) {
        this.listener = listener;
    }

    override fun hasThumbnails(): Boolean = exoPlayer.tracks.any { it.type == Player.TrackType.THUMBNAIL }

    /**
     * Gets the thumbnail image corresponding to the point in time passed as argument.<br>
     * It needs a maximum size with the width and the height that we are going to use to show it.
     *
     * @param maxWidth The width limit of the image
     * @param position The position in time in milliseconds that we want to show
     * @param maxHeight The height limit of the image
     */
    override fun getThumbnail(maxWidth: Int, position: Long, maxHeight: Int): Thumbnail? {
        val asset = exoPlayer.asset
        if (asset is StreamingPlayerAsset && asset.packaging == PlayerAsset.Packaging.DASH && hasThumbnails()) {
            // Callers pass milliseconds, but tile times are in microseconds. For example, 2500 ms
            // becomes 2,500,000 us.
            val positionInUs = position * 1000

            val thumbnailsPlayer = thumbnailsManager.thumbnailPlayer
            val tiles = thumbnailsManager.tiles

            // Get the template tile corresponding to the position, if exists.
            val tile = thumbnailsPlayer.getThumbnailTile(maxWidth, positionInUs, maxHeight)

            // The tile must already be cached. Otherwise the call below requests caching and this
            // call returns null.
            if (tile != null && tiles.containsKey(tile.uri.toString())) {
                // Get the cached tile of the image containing the received position.
                val cachedTiles = tiles[tile.uri.toString()]

                // Get the number of tiles that we have in the image.
                val numberOfTiles = cachedTiles!!.verticalTiles * cachedTiles.horizontalTiles

                // Duration of the media corresponding to the tile.
                val durationUs = cachedTiles.durationUs / numberOfTiles
                val initialPosition = cachedTiles.timeUs

                // Size of a single thumbnail inside the image.
                val tileWidth = cachedTiles.width / cachedTiles.horizontalTiles
                val tileHeight = cachedTiles.height / cachedTiles.verticalTiles

                // Calculate the position of the thumbnail that we need to show calculating the
                // tile number that we want to show.
                var numberOfTile = (((positionInUs - 1) - cachedTiles.timeUs) / durationUs).toInt()

                // Limit the tile number to the maximum number of tiles.
                val maxNumberOfTiles = numberOfTiles - 1
                // Clamping keeps positions past the sheet's end, or at or before its start, inside
                // the grid.
                if (numberOfTile > maxNumberOfTiles) {
                    numberOfTile = maxNumberOfTiles
                }

                if (numberOfTile < 0) {
                    numberOfTile = 0
                }

                // Tiles run row by row. With 5 columns of 160x90 pixels, tile 7 is at x = 2 * 160
                // = 320 and y = 1 * 90 = 90.
                val x = numberOfTile % cachedTiles.horizontalTiles * tileWidth
                val y = numberOfTile / cachedTiles.horizontalTiles * tileHeight

                // Throws if the cached entry has no bitmap.
                val croppedBitmap = Bitmap.createBitmap(cachedTiles.bitmap!!, x, y, tileWidth, tileHeight)

                val fullTileHeight = cachedTiles.height / cachedTiles.verticalTiles
                // The start time returned is the start of the chosen tile, not the requested
                // position.
                return Thumbnail(croppedBitmap, durationUs, initialPosition + numberOfTile * durationUs, tileWidth, fullTileHeight)

            } else {
                if (tile != null) {
                    thumbnailsManager.cacheTile(tile)
                }
                if (tile != null) {
                    // Prefetches neighbouring tiles on both sides while i tile durations stay
                    // under 40 s. For example, 10 s tiles give i = 1..3, which is up to 30 s
                    // either way.
                    var i = 1L
                    do {
                        // Start caching the next / previous tiles
                        val nextTile = thumbnailsPlayer.getThumbnailTile(maxWidth, positionInUs + i * tile.durationUs, maxHeight)
                        nextTile?.let {
                            if (!tiles.containsKey(nextTile.uri.toString()))
                                thumbnailsManager.cacheTile(nextTile)
                        }

                        // Earlier tiles are requested only while the target position stays above
                        // zero.
                        if ((positionInUs - i * tile.durationUs) > 0) {
                            val previousTile = thumbnailsPlayer.getThumbnailTile(maxWidth, positionInUs - i * tile.durationUs, maxHeight)
                            previousTile?.let {
                                if (!tiles.containsKey(previousTile.uri.toString()))
                                    thumbnailsManager.cacheTile(previousTile)
                            }
                        }
                        i++
                    } while (tile.durationUs * i < 40L * 1000000)
                }
            }
        }
        return null
    }

    override fun onThumbnailsUpdated() {
        listener?.onThumbnailsChanged()
    }

    /**
     * Only the listener is cleared.
     */
    override fun release() {
        listener = null
    }

    /**
     * Chooses a tiled image representation from the current period and describes the segment that
     * covers the given position.
     */
    override fun getThumbnailTile(maxWidth: Int, positionInUsTile: Long, maxHeight: Int): DashThumbnailsTile? {
        if (exoPlayer.exoPlayer != null && exoPlayer.exoPlayer!!.currentManifest is DashManifest && hasThumbnails()) {
            // Get the manifest from the dash player.
            val manifest = exoPlayer.exoPlayer!!.currentManifest as DashManifest

            // Search the adaptation set that contains the thumbnails information (image track type).
            val thumbnailsAdaptationSet: AdaptationSet? = if (exoPlayer.exoPlayer != null && exoPlayer.exoPlayer!!.currentManifest is DashManifest && hasThumbnails()) {
                val manifestTile = exoPlayer.exoPlayer!!.currentManifest as DashManifest
                val adaptationSetsTile = manifestTile.getPeriod(exoPlayer.exoPlayer!!.currentPeriodIndex).adaptationSets
                // A set qualifies only if its first representation is an image format that
                // declares both grid counts.
                adaptationSetsTile.firstOrNull { it.type == 4 && it.representations[0].format.let { format -> MimeTypes.isImage(format.sampleMimeType) && format.tileCountVertical != Format.NO_VALUE && format.tileCountHorizontal != Format.NO_VALUE } }
            } else {
                null
            }

            val list: List<Representation>? = thumbnailsAdaptationSet?.representations
            if (list != null && list.size > 0) {
                var latestRepresentationTile: Representation.MultiSegmentRepresentation? = null

                if (!list.isEmpty()) {
                    // The first MultiSegmentRepresentation becomes the candidate. After that, a
                    // representation whose single thumbnail is larger than both limits replaces it
                    // only if its bitrate is lower. Any other representation replaces it only if
                    // its bitrate is higher. Representations that are not
                    // MultiSegmentRepresentation are never chosen.
                    for (r in list) {
                        if (latestRepresentationTile == null) {
                            if (r is Representation.MultiSegmentRepresentation) {
                                latestRepresentationTile = r
                            }
                            continue
                        }
                        val formatTile = r.format
                        val thumbnailHeight = formatTile.height / formatTile.tileCountVertical
                        val thumbnailWidth = formatTile.width / formatTile.tileCountHorizontal
                        val currentTileQuality = latestRepresentationTile!!.format
                        if (thumbnailHeight > maxHeight && thumbnailWidth > maxWidth) {
                            if (currentTileQuality.bitrate > formatTile.bitrate && r is Representation.MultiSegmentRepresentation)
                                latestRepresentationTile = r

                        } else if ((currentTileQuality.bitrate < formatTile.bitrate) && r is Representation.MultiSegmentRepresentation)
                            latestRepresentationTile = r
                    }
                }

                if (latestRepresentationTile != null && latestRepresentationTile.index != null) {
                    // C.TIME_UNSET counts as 0, so the position is used on its own.
                    val availabilityStartTime = manifest.availabilityStartTimeMs.let {
                        if (it == C.TIME_UNSET) {
                            0L
                        } else {
                            it * 1000
                        }
                    }
                    val newAvailabilityStartTimeTile = availabilityStartTime + positionInUsTile
                    val segmentNumTile = latestRepresentationTile.getSegmentNum(newAvailabilityStartTimeTile, C.TIME_UNSET)
                    // The URL is resolved against the first base URL only.
                    val uriTile = latestRepresentationTile.getSegmentUrl(segmentNumTile).resolveUri(latestRepresentationTile.baseUrls[0].url)
                    val latestPositionTile = latestRepresentationTile.index.getTimeUs(segmentNumTile)
                    val latestDuration = latestRepresentationTile.index.getDurationUs(segmentNumTile, C.TIME_UNSET)

                    val tiledImageFormat = latestRepresentationTile.format

                    return DashThumbnailsTile(uriTile, latestDuration, latestPositionTile,
                        tiledImageFormat.tileCountVertical, tiledImageFormat.tileCountHorizontal,
                        tiledImageFormat.width, tiledImageFormat.height)
                }
            }
        }
        return null
    }
}
