/*
 * Listens to ExoPlayer and translates its events into the wrapper's state. Playback states set the
 * player State and signal status, time the buffering periods on operationalHelper's stopwatch, and
 * start or stop a MediaDrm polling check while the status reports a DRM fault. Timeline changes
 * set needsReset. Track changes rebuild the listed audio, video, subtitle and thumbnail tracks,
 * then match the selected formats back to them and notify listeners. Metadata is forwarded as user
 * text, and errors are either recovered in place or handed to errorHelper.
 */
package tv.mirada.iris.android.player.exoplayer

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.util.MimeTypes
import java.util.UUID
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.Player.SignalStatus
import tv.mirada.iris.android.player.Player.State
import tv.mirada.iris.android.player.Player.Track
import tv.mirada.iris.android.player.Player.TrackType
import tv.mirada.iris.android.player.model.OfflinePlayerAsset
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

/**
 * Holds no state of its own; every callback reads and writes fields of the wrapped player.
 */
internal class ExoPlayerListenerImpl(private val player: ExoPlayer): Player.Listener {

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * Emsg event messages and ID3 TXXX frames go to every registered videoStreamPlayerCallback,
     * each as one text string; all other entry types are ignored.
     */
    override fun onMetadata(metadata: Metadata) {
        for (i in 0 until metadata.length()) {
            val entry = metadata[i]
            entry.toString()
            if (entry is EventMessage) {
                player.videoStreamPlayerCallbacks.forEach { callback ->
                    val eventMessage: EventMessage = entry
                    // The emsg payload bytes are decoded as UTF-8 text.
                    callback.onUserTextReceived(String(eventMessage.messageData, Charsets.UTF_8))
                }
            } else if (entry is TextInformationFrame) {
                val textInformationFrame: TextInformationFrame = entry
                // Only user-defined text frames are forwarded; other ID3 text frames are skipped.
                if ("TXXX" == textInformationFrame.id) {
                    player.videoStreamPlayerCallbacks.forEach { callback ->
                        callback.onUserTextReceived(textInformationFrame.value)
                    }
                }
            }
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Listeners get only the notification; the new value and the reason are not passed on.
        player.listeners.forEach {
            it.onPlayWhenReadyChanged()
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPlayerError(error: PlaybackException) {
        error.toString()
        // Playback has fallen behind the live window, so it seeks to the default position and
        // prepares again without reporting an error.
        if (error.cause is BehindLiveWindowException) {
            player.exoPlayer?.seekToDefaultPosition()
            player.exoPlayer?.prepare()
        } else {
            //handle error
            player.errorHelper.handleError(
                error,
                ManageExoPlayerErrorHelper.PlayerErrorSource.OTHER
            )
        }
    }

    @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        PlayerLogger.debug("ExoPlayer", "onPlayerStateChanged state $playbackState")

        // UNKNOWN is the reason used for the OK status on READY; only BUFFERING replaces it.
        var reason = SignalStatus.Reason.UNKNOWN
        var drmType: UUID? = null
        // Only ENDED, READY and BUFFERING are handled here; IDLE leaves the State and signal
        // status as they are.
        when (playbackState) {
            Player.STATE_ENDED -> player.setState(State.ENDED)
            Player.STATE_READY -> {
                    player.updateSignalStatus(SignalStatus(SignalStatus.Status.OK, reason), false)
                    // Clearing drmSessionId lets ExoPlayerErrorHelperPlayer allow one more DRM
                    // restart for the same asset.
                    player.drmSessionId = null
                }
            Player.STATE_BUFFERING -> {
                val status = SignalStatus(SignalStatus.Status.NO_VIDEO, reason)
                reason = SignalStatus.Reason.BUFFERING
                status.reason = reason
                player.updateSignalStatus(status, false)
            }
        }
        // The previous state must be read before it is overwritten, because the timer checks below
        // compare the old and new states.
        val previousPlaybackState = player.lastPlaybackState
        player.lastPlaybackState = playbackState


        val operational = player.operationalHelper
        //start or resume the op timer when buffering starts from a non-idle state
        if (previousPlaybackState != Player.STATE_IDLE && playbackState == Player.STATE_BUFFERING) {
            val sw = operational.stopWatch
            if (!sw.isStarted) {
                sw.start()
            } else if (sw.isSuspended) {
                sw.resume()
            }
            operational.count++
        }

        //stop the op timer when I pop out of the buffering state
        if (previousPlaybackState == Player.STATE_BUFFERING && playbackState != Player.STATE_BUFFERING) {
            val sw = operational.stopWatch
            // Suspending rather than stopping lets the stopwatch add up the time of all buffering
            // spells.
            if (sw.isStarted && !sw.isSuspended) {
                sw.suspend()
            }
        }

        // Publishes whatever signalStatus holds now, including a status set earlier by the error
        // helper when this callback changed nothing.
        val status = player.signalStatus.status.name
        player.statusObservable.notifyObservers(status)

        val signalStatus = player.signalStatus
        // While the status is not OK and blames DRM, any running check is stopped and, if no
        // MediaDrm exists, one is created for the asset's scheme and drmCheckRunnable is posted.
        // In every other status the check is only stopped.
        if (signalStatus.status != SignalStatus.Status.OK && signalStatus.reason == SignalStatus.Reason.DRM) {
            player.stopDrmCheck()
            if (player.mediaDrm == null) {
                PlayerLogger.debug("ExoPlayer", "Start check MediaDRM")
                val drm = when (val asset = player.asset) {
                    is StreamingPlayerAsset -> asset.drm
                    is OfflinePlayerAsset -> asset.drm
                    else -> null
                }
                when (drm) {
                    // WIDEVINE_CLASSIC and assets without a DRM type leave drmType null, so no
                    // check starts.
                    PlayerAsset.DRM.WIDEVINE_CLASSIC, null -> {
                        //no MediaDrm check for this DRM type
                    }
                    else -> drmType = ExoPlayer.getDrmUuid(drm)
                }
                if (drmType != null) {
                    try {
                        // MediaDrm throws UnsupportedSchemeException when the device lacks the
                        // scheme; the exception is then printed, mediaDrm is not assigned and
                        // nothing is posted.
                        player.mediaDrm = MediaDrm(drmType)
                        player.drmCheckHandler.post(player.drmCheckRunnable)
                    } catch (e: UnsupportedSchemeException) {
                        e.printStackTrace()
                    }
                }
            }
        } else
            player.stopDrmCheck()
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // A static last window, such as on-demand content, sets needsReset; a dynamic live window
        // or an empty timeline clears it. player.window is reused as the output object.
        player.needsReset = if (timeline.windowCount > 0) {
            val window = timeline.getWindow(timeline.windowCount - 1, player.window)
            !window.isDynamic
        } else
            false
    }

    /**
     * Rebuilds the listed tracks from trackSelector's mapped info and publishes them if they
     * changed, then matches the formats ExoPlayer actually selected against that list.
     */
    override fun onTracksChanged(tracks: Tracks) {
        // With no exoPlayer the list is not rebuilt, and the selection matching below uses the
        // previous player.tracks.
        player.exoPlayer?.run {

            //re-load the VIDEO, AUDIO and TEXT tracks
            val audio = TrackType.AUDIO
            val video = TrackType.VIDEO
            val text = TrackType.SUBTITLE

            val availableTracks = ArrayList<Track>()
            player.trackSelector!!.currentMappedTrackInfo?.let { mappedTrackInfo ->
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS)
                    availableTracks.add(Track("0", video))
                for (i in 0 until mappedTrackInfo.rendererCount) {
                    // The renderer type comes from exoPlayer by the same index i used into
                    // mappedTrackInfo, so both must order renderers alike.
                    when (player.exoPlayer!!.getRendererType(i)) {
                        C.TRACK_TYPE_AUDIO -> {
                            val audioFormats = mutableListOf<Format>()

                            mappedTrackInfo.getTrackGroups(i).let { groups ->
                                for (j in 0 until groups.length) {
                                    val trackGroup = groups[j]
                                    for (k in 0 until trackGroup.length) {
                                        val trackSupport = mappedTrackInfo.getTrackSupport(i, j, k)
                                        // Only formats whose support is FORMAT_HANDLED are listed.
                                        if (trackSupport == C.FORMAT_HANDLED) {
                                            val format = trackGroup.getFormat(k)
                                            audioFormats.add(format)
                                        }
                                    }
                                }
                            }

                            //remove duplicated names with different id - keep unique languages
                            val languagesSet = HashSet<String?>()
                            val languages = mutableListOf<Format>()

                            for (format in audioFormats) {
                                // The first format for each language wins, and null languages
                                // count as one. Example: en stereo, en 5.1 and fr give track "0"
                                // en stereo and track "1" fr. Ids restart at 0 for each audio
                                // renderer.
                                val languageAvailable = languagesSet.add(format.language)
                                if (languageAvailable)
                                    languages.add(format)
                            }

                            languages.forEachIndexed { index, format ->
                                availableTracks.add(
                                    Track(
                                        index.toString(),
                                        audio,
                                        ExoPlayer.getIso3Language(format.language),
                                        format.codecs ?: "",
                                        codecChannel = format.channelCount
                                    )
                                )
                            }
                        }
                        // Text tracks are built like audio, with the same handled-only filter and
                        // first-per-language dedupe, but without a channel count.
                        C.TRACK_TYPE_TEXT -> {
                            val textFormats = mutableListOf<Format>()

                            mappedTrackInfo.getTrackGroups(i).let { groups ->
                                for (j in 0 until groups.length) {
                                    val trackGroup = groups[j]
                                    for (k in 0 until trackGroup.length) {
                                        val trackSupport = mappedTrackInfo.getTrackSupport(i, j, k)
                                        if (trackSupport == C.FORMAT_HANDLED) {
                                            val format = trackGroup.getFormat(k)
                                            textFormats.add(format)
                                        }
                                    }
                                }
                            }

                            //remove duplicated names with different id - keep unique languages
                            val languagesSet = HashSet<String?>()
                            val languages = mutableListOf<Format>()

                            for (format in textFormats) {
                                val languageAvailable = languagesSet.add(format.language)
                                if (languageAvailable)
                                    languages.add(format)
                            }

                            languages.forEachIndexed { index, format ->
                                availableTracks.add(
                                    Track(
                                        index.toString(),
                                        text,
                                        ExoPlayer.getIso3Language(format.language),
                                        format.codecs ?: ""
                                    )
                                )
                            }
                        }
                    }
                }
                val unmappedTrackGroups = mappedTrackInfo.unmappedTrackGroups
                // Thumbnails come from unmapped image groups. Their ids are numbered across all
                // unmapped groups together and count only tracks that are kept.
                if (unmappedTrackGroups != null && unmappedTrackGroups.length > 0) {
                    var thumbnailIndex = 0
                    for (unmappedIndex in 0 until unmappedTrackGroups.length) {
                        for (trackIndex in 0 until unmappedTrackGroups[unmappedIndex].length) {
                            val format = unmappedTrackGroups[unmappedIndex].getFormat(trackIndex)
                            if (MimeTypes.isImage(format.sampleMimeType)) {
                                // Only image formats with both tile counts set are listed; other
                                // images are skipped and take no id.
                                if (format.tileCountVertical != Format.NO_VALUE && format.tileCountHorizontal != Format.NO_VALUE) {
                                    availableTracks.add(
                                        Track(
                                            thumbnailIndex.toString(),
                                            TrackType.THUMBNAIL,
                                            width = format.width,
                                            height = format.height
                                        )
                                    )
                                    thumbnailIndex++
                                }
                            }
                        }
                    }
                }
            }
            // The lists are compared by equality, and each listener gets one TrackChangeNotifier
            // posted to mainHandler only when the list changed.
            if (player.tracks != availableTracks) {
                player.tracks = availableTracks
                player.listeners.forEach { listener ->
                    player.mainHandler.post(TrackChangeNotifier(listener, player, 1))
                }
            }
        }

        //gather selected tracks
        val selectedTracks: LinkedHashMap<TrackType, Boolean> = linkedMapOf(Pair(TrackType.AUDIO, false), Pair(TrackType.VIDEO, false), Pair(TrackType.SUBTITLE, false))

        // Selected formats are matched back to listed tracks. Audio and text match on ISO-3
        // language alone, and video on type alone. A selected format with
        // no matching track leaves its type marked false.
        for (group in tracks.groups) {
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    val format = group.getTrackFormat(i)
                    // Both are the player's own maps and are updated in place.
                    val selectedMap = player.currentTracks
                    val selectedIndexMap = player.selectedTrackIds
                    when (group.type) {
                        C.TRACK_TYPE_AUDIO -> {
                            val currentAudioTrack = player.tracks.find { track ->
                                track.type == TrackType.AUDIO && track.language == ExoPlayer.getIso3Language(format.language)
                            }
                            currentAudioTrack?.let { track ->
                                selectedTracks[TrackType.AUDIO] = true
                                // A listener hears only about a changed selection; the type's
                                // selectedTrackIds entry is cleared at the same time.
                                if (track != selectedMap[TrackType.AUDIO]) {
                                    selectedMap[TrackType.AUDIO] = track
                                    selectedIndexMap[TrackType.AUDIO] = null
                                    player.notifyTrackSelected(TrackType.AUDIO, track.id)
                                }
                            }
                        }
                        C.TRACK_TYPE_VIDEO -> {
                            val currentVideoTrack = player.tracks.find { track -> track.type == TrackType.VIDEO }
                            currentVideoTrack?.let { track ->
                                track.width = format.width
                                track.height = format.height
                                track.pixelWidthHeightRatio = format.pixelWidthHeightRatio
                                selectedTracks[TrackType.VIDEO] = true
                                if (track != selectedMap[TrackType.VIDEO]) {
                                    selectedMap[TrackType.VIDEO] = track
                                    selectedIndexMap[TrackType.VIDEO] = null
                                    player.notifyTrackSelected(TrackType.VIDEO, track.id)
                                }
                            }
                        }
                        C.TRACK_TYPE_TEXT -> {
                            val currentTextTrack = player.tracks.find { track -> track.type == TrackType.SUBTITLE && track.language == ExoPlayer.getIso3Language(format.language) }
                            currentTextTrack?.let { track ->
                                selectedTracks[TrackType.SUBTITLE] = true
                                if (track != selectedMap[TrackType.SUBTITLE]) {
                                    selectedTracks[TrackType.SUBTITLE] = true
                                    selectedMap[TrackType.SUBTITLE] = track
                                    selectedIndexMap[TrackType.SUBTITLE] = null
                                    player.notifyTrackSelected(TrackType.SUBTITLE, track.id)
                                }
                            }
                        }
                    }
                }
            }
        }

        //remove no-tracks
        val selectedTracksNullElements = selectedTracks.filter {
            // Keeps the types whose selected format matched no listed track.
            !it.value
        }

        // Types with no matched selection are removed from currentTracks. With no text track
        // selected, for example, the SUBTITLE entry disappears.
        selectedTracksNullElements.forEach {(type, _) ->
            type.name
            player.currentTracks.remove(type)
        }
    }
}
