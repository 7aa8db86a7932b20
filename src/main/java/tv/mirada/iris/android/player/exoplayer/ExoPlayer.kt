/*
 * Exposes a SimpleExoPlayer through the app's Player interface and keeps its own state machine
 * (IDLE, READY, REALIZING, REALIZED, STARTED), reporting each change to registered listeners.
 * init() must run first because it builds the DefaultTrackSelector that startPlayer needs.
 * setAsset then either requests ads through DaiAdvertisementManager or checks for an offline
 * license, and onAssetReady moves to REALIZED or starts playback. startPlayer builds or reuses the
 * underlying player, a DRM session manager and a media source chosen by packaging. stopPlayer,
 * resetPlayer and release tear this down in stages, sharing the asset, the track caches, the
 * signal status and the offline license job.
 */
package tv.mirada.iris.android.player.exoplayer

import android.content.Context
import android.graphics.Color
import android.media.MediaDrm
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util

import java.util.Date
import java.util.Locale
import java.util.MissingResourceException
import java.util.UUID

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.player.AspectRatioFrameLayout
import tv.mirada.iris.android.player.DisplayPlayerDelegate
import tv.mirada.iris.android.player.IpSnifferInterceptor
import tv.mirada.iris.android.player.LicenseURLProviderDelegate
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.PlayerControl
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.adverts.AdvertisementManager
import tv.mirada.iris.android.player.adverts.DaiAdvertisementManager
import tv.mirada.iris.android.player.downloads.IrisDownloadHelperInterface
import tv.mirada.iris.android.player.model.OfflinePlayerAsset
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.PlayerCodecQualityInfo
import tv.mirada.iris.android.player.model.PlayerOperationalUpdateInfo
import tv.mirada.iris.android.player.model.PlayerProfileInfo
import tv.mirada.iris.android.player.model.PlayerStatus
import tv.mirada.iris.android.player.model.PlayerStreamingInfo
import tv.mirada.iris.android.player.model.PlayerStreamingQualityInfo
import tv.mirada.iris.android.player.model.StreamingPlayerAsset
import tv.mirada.iris.android.player.offlineLicenses.OfflineLicenseInterface

import unnamed.ByteSource

/**
 * Also acts as a CoroutineScope whose context comes from the main-dispatcher scope below, so the
 * offline license coroutine launched here runs on the main thread.
 */
class ExoPlayer (
    private val context: Context,
    private val downloadHelper: IrisDownloadHelperInterface,
    internal val offlineLicenseManager: OfflineLicenseInterface,
    private val displayDelegate: DisplayPlayerDelegate?,
    private val licenseUrlProvider: LicenseURLProviderDelegate?
) : Player, CoroutineScope{
    /**
     * Every launch inside this class uses this scope's context, so coroutine work is confined to
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Callbacks registered for the ad stream player; resetPlayer empties the list so callbacks
     * from one asset are not called for the next.
     */
    internal val videoStreamPlayerCallbacks = mutableListOf<com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer.VideoStreamPlayerCallback>()

    /**
     * Guards the one-time setup in init(); release() clears it so the next init() builds a fresh
     * track selector.
     */
    private var initialized = false

    /**
     * Built per underlying player in startPlayer for streaming assets and nulled in stopPlayer, so
     * each new player starts with empty buffer settings.
     */
    internal var loadControl: DefaultLoadControl? = null
    /**
     * A set, so adding the same listener twice registers it only once, and removing it once is
     * enough.
     */
    internal val listeners = mutableSetOf<Player.Listener>()

    /**
     * Outer container that attachView places into the host layout; playerView is added to it in
     * the init block.
     */
    val aspectRatioLayout: AspectRatioFrameLayout = AspectRatioFrameLayout(context)
    val playerView: ExoPlayerView = ExoPlayerView(this, context)

    private val customDataSourceListener = CustomDataSourceListenerImpl()

    /**
     * Created on first use and then reused for every streaming asset; createMediaSource2
     * overwrites its headers each time, so the current asset's headers always win.
     */
    private val dataSourceFactory by lazy { CustomDataSourceFactory(context, customDataSourceListener) }

    /**
     * stopDrmCheck treats a non-null value as "a DRM check is running" and clears it together with
     * the pending runnable.
     */
    internal var mediaDrm: MediaDrm? = null

    internal var drmSessionId: String? = null
    /**
     * Rebuilt on every startPlayer call; createMediaSource2 hands it to the HLS and DASH factories
     * through providers that read the field.
     */
    internal var drmSessionManager: DrmSessionManager? = null
    internal val daiManager: DaiAdvertisementManager = DaiAdvertisementManager(context, VideoStreamPlayerImpl())
    /**
     * Used to post listener callbacks to the main thread, so notifications arrive after the
     * current call returns.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal var bandwidthMeter: DefaultBandwidthMeter? = null
    internal var trackSelector: DefaultTrackSelector? = null
    /**
     * Written only through setState, which also notifies listeners.
     */
    override var state: Player.State = Player.State.IDLE
        private set
    internal val ipSnifferInterceptor = IpSnifferInterceptor()

    //Storing values for reuse
    internal val window = Timeline.Window()
    /**
     * Replaced with an empty list in stopPlayer; selectTrack looks ids up in this list.
     */
    override var tracks = emptyList<Player.Track>()
        internal set
    /**
     * Tracks currently reported by the player; getSelectedTrackId falls back to this map when no
     * explicit selection is stored.
     */
    internal val currentTracks = mutableMapOf<Player.TrackType, Player.Track>()
    /**
     * Explicit choices made through selectTrack, keyed by track type; cleared on reset, stop and
     * release.
     */
    internal val selectedTrackIds = mutableMapOf<Player.TrackType, String?>()
    /**
     * Starts as IDLE with reason UNKNOWN and error code 0; replaced only through
     * updateSignalStatus.
     */
    override var signalStatus: Player.SignalStatus = Player.SignalStatus(
        Player.SignalStatus.Status.IDLE,
        Player.SignalStatus.Reason.UNKNOWN,
        0,
        null
    )
        internal set

    /**
     * Returned to STATE_IDLE whenever stopPlayer fully releases the underlying player.
     */
    var lastPlaybackState = com.google.android.exoplayer2.Player.STATE_IDLE
    /**
     * Remembers enable/disable requests, including those made before playback starts; startPlayer
     * replays them once the state is STARTED, and release() clears them.
     */
    private val trackEnabled = mutableMapOf<Player.TrackType, Boolean>()
    /**
     * Kept in registration order (ads, then thumbnails); getControl returns the first entry of the
     * requested class.
     */
    private val playerControls = mutableListOf<PlayerControl>()

    internal var lastHdcpLevel = 0

    /**
     * At most one offline license check is kept; a new check, resetPlayer and release() all cancel
     * the previous job.
     */
    private var offlineLicenseJob: Job? = null
    internal val drmCheckHandler = Handler(Looper.getMainLooper())
    /**
     * stopDrmCheck removes this runnable from drmCheckHandler, so both must stay paired to the
     * same handler.
     */
    internal val drmCheckRunnable: Runnable = HdcpTestRunnable(this)

    /**
     * The error helper is registered as an observer of this in the init block.
     */
    val statusObservable = PlayerStatusObservable()
    internal val errorHelper = ManageExoPlayerErrorHelper(ExoPlayerErrorHelperPlayer(this))
    /**
     * Passed negated as the resetPosition flag of setMediaSource: while false, a new media source
     * resets the position. stopPlayer sets it back to false.
     */
    internal var needsReset = false
    internal val operationalHelper = PlayerOperationalHelper(ExoPlayerOperationalInterface(this))

    /**
     * Observes ExoPlayer state and other events and maps them to our own [Player.State]
     */
    internal val exoPlayerListener = ExoPlayerListenerImpl(this)

    /**
     * Used for mapping thumbnails events with the video playback
     */
    internal val thumbnailsControl = ExoPlayerThumbnailsControl(this)

    /**
     * Provides advertisement information and controls
     */
    internal val advertisementControl = AdvertisementControlImpl()

    /**
     * Null until startPlayer builds it and again after a full stopPlayer; methods that use !! on
     * it require a started player.
     */
    internal var exoPlayer: SimpleExoPlayer? = null

    internal val licenseMutex = Mutex()

    /**
     * Set to null at the start of resetPlayer, then assigned by setAsset; startPlayer and
     * createMediaSource2 read it.
     */
    override var asset: PlayerAsset? = null
        internal set

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        Util.getUserAgent(
            context, context.getString(context.applicationInfo.labelRes)
        )
        playerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Both layouts start with the same value that setResizeMode assigns for ZOOM.
        playerView.resizeMode = 3
        aspectRatioLayout.resizeMode = 3
        aspectRatioLayout.addView(playerView)
        // Lets the error helper react to status updates published on statusObservable.
        statusObservable.addObserver(errorHelper)
        operationalHelper.byteSource = ByteSource(15)

        //Adds the controls
        playerControls += advertisementControl
        playerControls += thumbnailsControl
    }

    /**
     * Cancels a queued ad request and releases the ad stream if one exists. When the ads loader
     * exists but no stream manager yet, the release cannot run now, so releaseRequested is set;
     * setAsset checks that flag and queues its new request as pending instead of issuing it. The
     * ad period index is reset in every case.
     */
    internal fun releaseAdvertisements() {
        if (daiManager.requestPending) {
            PlayerLogger.log("DaiAdvertisementManager", "Cancelling the pending request")
            daiManager.requestPending = false
            daiManager.asset = null
            daiManager.assetType = null
        }
        if (daiManager.adsLoader != null) {
            if (daiManager.streamManager != null) {
                daiManager.releaseInternal()
            } else {
                PlayerLogger.log("DaiAdvertisementManager", "release pending to be processed")
                daiManager.releaseRequested = true
            }
        }
        advertisementControl.periodIndex = 0
    }

    /**
     * Reports (0, 0) when no player exists or the size is unknown.
     */
    override val videoSize get() = Pair(exoPlayer?.videoSize?.width ?: 0, exoPlayer?.videoSize?.height ?: 0)

    override val bufferedPosition: Long get() = exoPlayer?.bufferedPosition ?: 0L

    override val duration: Long get() = exoPlayer?.duration ?: 0L

    override val position: Long get() = exoPlayer?.currentPosition ?: 0L

    /**
     * Builds a fresh diagnostic snapshot on every read by querying the player through the
     * operational helper's interface: streaming URL, available bitrates and resolutions, audio and
     * video profiles, decoder counters and buffer, retry, stall and bandwidth figures. Fields
     * whose source values are missing keep the defaults of the info objects.
     */
    override val status: PlayerStatus get() {
        val helper = operationalHelper
        val info = PlayerOperationalUpdateInfo()
        val streamingInfo = PlayerStreamingInfo()
        val playerInterface = helper.playerInterface

        val streamingAsset = playerInterface.getStreamingAsset()
        if (streamingAsset != null) {
            // Falls back to the title when the asset has no URL, matching how createMediaSource2
            // picks the URI.
            streamingInfo.url = streamingAsset.url ?: streamingAsset.title
        }

        val trackSelector = playerInterface.getTrackSelector()

        //Bitrates available for the video renderer
        val bitrates = ArrayList<Int>()
        // Lists every format of every track group on the video renderer, in kbps by integer
        // division: 2500000 bps gives 2500, and an unknown bitrate (Format.NO_VALUE, -1) gives 0.
        if (trackSelector != null && trackSelector.currentMappedTrackInfo != null) {
            val trackGroups = trackSelector.currentMappedTrackInfo!!.getTrackGroups(playerInterface.videoRendererIndex)
            if (trackGroups.length > 0) {
                for (groupIndex in 0 until trackGroups.length) {
                    val group = trackGroups.get(groupIndex)
                    for (formatIndex in 0 until group.length) {
                        bitrates.add(group.getFormat(formatIndex).bitrate / 1000)
                    }
                }
            }
        }
        streamingInfo.bitrates = bitrates

        val audioProfile = PlayerProfileInfo()
        val player = playerInterface.getPlayer()
        // The safe cast leaves the audio profile empty when the selection is not an
        // ExoTrackSelection or no player exists.
        val audioSelection = player?.currentTrackSelections?.get(playerInterface.audioRendererIndex)
        val audioFormat = (audioSelection as? ExoTrackSelection)?.selectedFormat
        if (audioFormat != null) {
            val sampleMimeType = audioFormat.sampleMimeType
            if (sampleMimeType != null) {
                audioProfile.mimeType = sampleMimeType
            }
            // Format.NO_VALUE marks unknown values, so they are skipped rather than reported as
            // -1.
            if (audioFormat.sampleRate != Format.NO_VALUE) {
                audioProfile.sampleRate = audioFormat.sampleRate
            }
            if (audioFormat.channelCount != Format.NO_VALUE) {
                audioProfile.channelCount = audioFormat.channelCount
            }
        }
        streamingInfo.audioProfile = audioProfile

        val videoProfile = PlayerProfileInfo()
        var videoFormat: Format? = null
        if (player != null) {
            val videoSelection = player.currentTrackSelections.get(playerInterface.videoRendererIndex)
            if (videoSelection is ExoTrackSelection) {
                videoFormat = videoSelection.selectedFormat
            }
        }
        if (videoFormat != null) {
            // Converted to kbps the same way as the bitrate list.
            videoProfile.bitrate = videoFormat.bitrate / 1000
            if (videoFormat.width != Format.NO_VALUE && videoFormat.height != Format.NO_VALUE) {
                videoProfile.resolution = "${videoFormat.width}x${videoFormat.height}"
            }
            val frameRate = videoFormat.frameRate
            // -1.0f is the unknown marker for the frame rate; toInt truncates, so 29.97 is
            // reported as 29.
            if (frameRate != -1.0f) {
                videoProfile.frameRate = frameRate.toInt()
            }
            val sampleMimeType = videoFormat.sampleMimeType
            if (sampleMimeType != null) {
                videoProfile.mimeType = sampleMimeType
            }
            val pixelWidthHeightRatio = videoFormat.pixelWidthHeightRatio
            // Reported only when known and not square: 1.3333 becomes "1.33", formatted with
            // Locale.US so the decimal separator is always a dot.
            if (pixelWidthHeightRatio != -1.0f && pixelWidthHeightRatio != 1.0f) {
                videoProfile.pixelAspectRatio = String.format(Locale.US, "%.02f", pixelWidthHeightRatio)
            }
        }
        streamingInfo.videoProfile = videoProfile

        //Resolutions available for the video renderer
        val resolutions = ArrayList<String>()
        // Collects "WxH" strings for every video format with both dimensions known; equal sizes at
        // different bitrates appear more than once.
        if (trackSelector != null && trackSelector.currentMappedTrackInfo != null) {
            val trackGroups = trackSelector.currentMappedTrackInfo!!.getTrackGroups(playerInterface.videoRendererIndex)
            if (trackGroups.length > 0) {
                for (groupIndex in 0 until trackGroups.length) {
                    val group = trackGroups.get(groupIndex)
                    for (formatIndex in 0 until group.length) {
                        val format = group.getFormat(formatIndex)
                        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                            resolutions.add("${format.width}x${format.height}")
                        }
                    }
                }
            }
        }
        streamingInfo.resolutions = resolutions
        info.streamingInfo = streamingInfo

        val codecQuality = PlayerCodecQualityInfo()
        // Counters are copied only for decoders that exist, and each group's available flag shows
        // which ones were filled.
        if (player != null) {
            val videoDecoderCounters = player.videoDecoderCounters
            val audioDecoderCounters = player.audioDecoderCounters
            if (videoDecoderCounters != null) {
                val counters = codecQuality.videoCounters
                counters.available = true
                counters.renderedOutputBufferCount = videoDecoderCounters.renderedOutputBufferCount
                counters.droppedBufferCount = videoDecoderCounters.droppedBufferCount
                counters.skippedInputBufferCount = videoDecoderCounters.skippedInputBufferCount
                counters.skippedOutputBufferCount = videoDecoderCounters.skippedOutputBufferCount
            }
            if (audioDecoderCounters != null) {
                val counters = codecQuality.audioCounters
                counters.available = true
                counters.renderedOutputBufferCount = audioDecoderCounters.renderedOutputBufferCount
                counters.droppedBufferCount = audioDecoderCounters.droppedBufferCount
                counters.skippedInputBufferCount = audioDecoderCounters.skippedInputBufferCount
                counters.skippedOutputBufferCount = audioDecoderCounters.skippedOutputBufferCount
            }
        }
        info.codecQuality = codecQuality

        val streamingQuality = PlayerStreamingQualityInfo()
        playerInterface.getLoadControl()
        // Matches the bufferForPlaybackMs value given to the load control in startPlayer.
        streamingQuality.bufferForPlaybackMs = 2500
        // Clamped at zero: buffered 12000 and position 10000 give 2000, while a buffered position
        // behind the playhead gives 0.
        streamingQuality.bufferLengthMs = Math.max(0L, playerInterface.getBufferedPosition() - playerInterface.getPosition())
        streamingQuality.retryCount = helper.retryCount
        streamingQuality.stallCount = helper.stallMonitor.getStallCount()
        streamingQuality.estimatedBandwidth = playerInterface.bandwidthEstimate
        streamingQuality.currentBitrate = playerInterface.getCurrentBitrate()
        info.streamingQuality = streamingQuality
        return info
    }

    /**
     * AUTO with a display delegate follows its aspect ratio (4:3 uses the FIT value, 16:9 the FILL
     * value) and leaves the mode unchanged for any other ratio. Without a delegate, AUTO sets 0.
     */
    override fun setResizeMode(mode: Player.MediaResizeMode) {
        when (mode) {
            Player.MediaResizeMode.AUTO -> {
                if (displayDelegate != null) {
                    when (displayDelegate.getAspectRatio()) {
                        DisplayPlayerDelegate.AspectRatio.AR_4_3 -> aspectRatioLayout.resizeMode = 1
                        DisplayPlayerDelegate.AspectRatio.AR_16_9 -> aspectRatioLayout.resizeMode = 2
                        else -> {}
                    }
                } else
                    aspectRatioLayout.resizeMode = 0
            }
            Player.MediaResizeMode.FIT -> aspectRatioLayout.resizeMode = 1
            Player.MediaResizeMode.FILL -> aspectRatioLayout.resizeMode = 2
            Player.MediaResizeMode.ORIGINAL -> aspectRatioLayout.resizeMode = 4
            Player.MediaResizeMode.ZOOM -> aspectRatioLayout.resizeMode = 3
            else -> {}
        }
    }

    /**
     * Helper method to get the renderer that gives access to the current audio track
     */
    internal fun getAudioRendererIndex() : Int {
        // Returns the first audio renderer index, or 0 when there is none; requires a player
        // instance.
        var audioRendererIndex = 0
        for (i in 0 until exoPlayer!!.rendererCount) {
            if (exoPlayer!!.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                audioRendererIndex = i
                break
            }
        }
        return audioRendererIndex
    }

    /**
     * Does the setup only once until release(), but moves to READY on every call; setState ignores
     * the call when already READY.
     */
    override fun init() {
        if (!initialized) {
            PlayerLogger.log(LOG_TAG, "Initializing the player , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}")
            val style = CaptionStyleCompat(
                ContextCompat.getColor(context, R.color.subtitle_foreground_color),
                ContextCompat.getColor(context, R.color.subtitle_background_color),
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                Color.TRANSPARENT,null
            )
            playerView.subtitleView?.apply {
                setApplyEmbeddedStyles(false)
                setStyle(style)
            }

            // The delegate is prepared and initialised here; release() runs deinit and release on
            // it in the reverse order.
            displayDelegate?.prepare()
            displayDelegate?.init()
            // False when there is no delegate, so the layout then treats the display as not 4:3.
            val fourThree = displayDelegate?.getAspectRatio() == DisplayPlayerDelegate.AspectRatio.AR_4_3

            // A relayout is requested only when the flag actually changes.
            if (aspectRatioLayout.fourThreeDisplay != fourThree) {
                aspectRatioLayout.fourThreeDisplay = fourThree
                aspectRatioLayout.requestLayout()
            }

            (playerView.videoSurfaceView as SurfaceView).setSecure(true)
            playerView.useController = false

            // The builder collects constraints for either branch and is applied to the selector
            // created below.
            val trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(context)

            //Apply some specific config if we are playing offline contents.
            //Force the highest video quality available
            if (asset is OfflinePlayerAsset) {
                trackSelectorParameters.setForceHighestSupportedBitrate(true)
                trackSelectorParameters.setMaxVideoSize(Int.MAX_VALUE,(asset as OfflinePlayerAsset).maxHeight)

                trackSelector = DefaultTrackSelector(context)
            } else {
                trackSelector = DefaultTrackSelector(
                    context,
                    AdaptiveTrackSelection.Factory(
                        /* minDurationForQualityIncreaseMs= */10_000,
                        /* maxDurationForQualityDecreaseMs= */ 60_000,
                        /* minDurationToRetainAfterDiscardMs= */ 25_000,

                        /* bandwidthFraction= */ 0.75f,
                        /* bufferedFractionToLiveEdgeForQualityIncrease= */ 0.75f,
                        Clock.DEFAULT
                    )
                )
            }

            trackSelector?.setParameters(trackSelectorParameters.build())

            val viewportSize = displayDelegate?.getViewportSize()
            if (viewportSize != null) {
                trackSelector?.apply {
                    PlayerLogger.log(LOG_TAG, "Setting viewport size to ${viewportSize.first}x${viewportSize.second}")
                    // The viewport size is applied on top of the parameters just set; false tells
                    // the selector that the viewport orientation may not change.
                    parameters = parameters.buildUpon().setViewportSize(viewportSize.first, viewportSize.second, false).build()
                }
            }

            initialized = true
        }
        setState(Player.State.READY)
    }

    /**
     * Any non-zero rate means play: 0.5 and 2.0 both set playWhenReady to true.
     */
    override fun setPlaying(playing: Float) {
        exoPlayer?.playWhenReady = playing != 0.0f
    }

    fun isLive(): Boolean = exoPlayer?.isCurrentWindowDynamic ?: false

    /**
     * Without a player the comparison is null == 0.0f, so it reports false.
     */
    override val isMuted: Boolean get() = exoPlayer?.volume == 0.0f

    override fun getPlaybackRate(): Float {
        // Reports play intent as a rate of 1 or 0. Requires a player instance.
        return if (exoPlayer!!.playWhenReady) {
            1.0f
        } else {
            0.0f
        }
    }

    /**
     * Both the ads URL and the ads site id are required; offline assets never qualify.
     */
    fun hasAdvertisementInfo(): Boolean {
        val streamingPlayerAsset = asset as? StreamingPlayerAsset
        if (streamingPlayerAsset != null &&
            streamingPlayerAsset.adsUrl != null &&
            streamingPlayerAsset.adsSiteId != null) {
            return true
        }
        return false
    }

    /**
     * Notifies registered listeners about a new state
     */
    internal fun setState(state: Player.State) {
        // Listeners are called synchronously on the caller's thread, unlike signal status and
        // track notifications, which are posted to the main handler.
        val prevState = this.state
        if (prevState != state) {
            this.state = state
            PlayerLogger.log(
                LOG_TAG,
                "switching the player state ${prevState.name} to ${state.name} , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}"
            )
            listeners.forEach { it.onStateChanged(prevState, state) }
        }
    }

    /**
     * Checks the first renderer of the requested type and reports whether the track selector has
     * it enabled. Returns false when no player exists or no renderer has that type; a matching
     * renderer requires a track selector.
     */
    override fun isTrackEnabled(type: Player.TrackType): Boolean {
        for (rendererIndex in 0 until (exoPlayer?.rendererCount ?: 0)) {
            val trackType = when (exoPlayer!!.getRendererType(rendererIndex)) {
                C.TRACK_TYPE_AUDIO -> Player.TrackType.AUDIO
                C.TRACK_TYPE_VIDEO -> Player.TrackType.VIDEO
                C.TRACK_TYPE_TEXT -> Player.TrackType.SUBTITLE
                else -> null
            }

            if (trackType == type) {
                return !trackSelector!!.parameters.getRendererDisabled(rendererIndex)
            }
        }

        return false
    }

    /**
     * One post per listener, so each callback runs later on the main thread in iteration order.
     */
    internal fun notifyTrackSelected(type: Player.TrackType, id: String?) {
        PlayerLogger.log(LOG_TAG, "notifying track selected: ${type.name} id: $id")
        for (listener in listeners) {
            mainHandler.post {
                listener.onTrackSelected(type, id)
            }
        }
    }

    override fun enableTrack(type: Player.TrackType, enabled: Boolean) =
        setTrackEnabled(type, enabled)

    /**
     * Takes effect on the player only in STARTED; in other states the request is just stored in
     * trackEnabled for startPlayer to replay. fromCache skips storing, so replays and
     * selectTrack(null) do not overwrite the user's stored choice.
     */
    private fun setTrackEnabled(type: Player.TrackType, enabled: Boolean, fromCache: Boolean = false) {
        if (state == Player.State.STARTED) {
            //Audio doesn't work like the other track types so the approach is different
            if (type != Player.TrackType.AUDIO) {
                for (rendererIndex in 0 until exoPlayer!!.rendererCount) {
                    val trackType = when (exoPlayer!!.getRendererType(rendererIndex)) {
                        C.TRACK_TYPE_AUDIO -> Player.TrackType.AUDIO
                        C.TRACK_TYPE_VIDEO -> Player.TrackType.VIDEO
                        C.TRACK_TYPE_TEXT -> Player.TrackType.SUBTITLE
                        else -> null
                    }

                    if (trackType == type) {
                        // Only the first renderer of the matching type is switched.
                        trackSelector!!.parameters = trackSelector!!.parameters.buildUpon()
                            .setRendererDisabled(rendererIndex, !enabled).build()
                        break
                    }
                }
            } else {
                // Audio is toggled through the volume, so a disabled audio track is muted rather
                // than deselected.
                exoPlayer!!.volume = if (enabled) 1.0f else 0.0f
            }
        }

        if (!fromCache) {
            trackEnabled[type] = enabled
        }
    }

    /**
     * Only audio and subtitle selections are handled. The id is stored even if no track matches
     * it, and the method then returns without changing the selector. Selection works through the
     * preferred language, so tracks sharing a language are not told apart. Subtitles keep the
     * stored enabled flag (default true), while audio forces its renderer on. A null id disables
     * the type without updating the stored flag.
     */
    override fun selectTrack(type: Player.TrackType, id: String?) {
        if (type == Player.TrackType.AUDIO || type == Player.TrackType.SUBTITLE) {
            selectedTrackIds[type] = id

            if (id != null) {
                val track = this.tracks.find { it.type == type && it.id == id } ?: return

                trackSelector!!.apply {
                    val currentParams = parameters
                    val enabled = trackEnabled[type] ?: true

                    parameters = if (type != Player.TrackType.AUDIO) {
                        var textRendererIndex = 0
                        for (i in 0 until exoPlayer!!.rendererCount) {
                            if (exoPlayer!!.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                                textRendererIndex = i
                                break
                            }
                        }
                        currentParams.buildUpon()
                            .setPreferredTextLanguage(track.language)
                            .setRendererDisabled(textRendererIndex, !enabled)
                            .build()
                    } else {
                        currentParams.buildUpon()
                            .setPreferredAudioLanguage(track.language)
                            .setRendererDisabled(getAudioRendererIndex(), false)
                            .build()
                    }
                }
            } else {
                setTrackEnabled(type, false, true)
            }
        }
    }

    /**
     * An explicit selection wins; a stored null falls through to the player's current track
     * because of the elvis operator.
     */
    override fun getSelectedTrackId(type: Player.TrackType): String? =
        selectedTrackIds[type] ?: currentTracks[type]?.id

    /**
     * Only for live content: the first window's start time plus the playback position. A window
     * start of 1000000 ms and a position of 5000 ms give a Date at 1005000 ms since the epoch.
     * Returns null when the window index or start time is unset.
     */
    override val date: Date? get() {
        if (isLive()) {
            val firstWindowIndex = exoPlayer?.currentTimeline?.getFirstWindowIndex(false)
            if (firstWindowIndex != null && firstWindowIndex != C.INDEX_UNSET) {
                val currentWindow = Timeline.Window()
                exoPlayer?.currentTimeline?.getWindow(firstWindowIndex, currentWindow)
                val windowStartTimeMs = currentWindow.windowStartTimeMs
                if (windowStartTimeMs != C.TIME_UNSET) {
                    return Date(currentWindow.windowStartTimeMs + position)
                }
            }
        }
        return null
    }

    override fun clearAsset() {
        resetPlayer(null)
    }

    /**
     * needDrmReset is true only when both old and new assets are streaming with the same DRM type;
     * it is passed to stopPlayer as "keep the DRM session manager". In STARTED with a different
     * DRM, stopPlayer moves to READY, release() to REALIZED and then the state becomes IDLE. With
     * the same DRM, stopPlayer keeps the player and the state stays STARTED. In REALIZING with no
     * player the state is left as it is.
     */
    private fun resetPlayer(assetSetByUser: PlayerAsset?) {
        var needDrmReset = false
        if (assetSetByUser != null) {
            val newAsset = assetSetByUser as? StreamingPlayerAsset
            val currentAsset = asset as? StreamingPlayerAsset

            //Stopping the player should keep the DRM session until the asset changes
            needDrmReset = newAsset != null && currentAsset != null && newAsset.drm === currentAsset.drm
        }
        // Cleared before teardown so that anything reading the asset during the stop sees no
        // asset.
        this.asset = null

        offlineLicenseJob?.apply {
            if (isActive) {
                PlayerLogger.log(LOG_TAG, "Cancelling offline license coroutine...")
            }
        }?.cancel()

        releaseAdvertisements()

        videoStreamPlayerCallbacks.clear()
        selectedTrackIds.clear()
        errorHelper.errors.clear()
        // READY with a DRM reason only resets the signal status, which notifies listeners because
        // the silent flag is false; every other state drops straight to IDLE.
        if (state == Player.State.STARTED || (state == Player.State.REALIZING) ) {
            if (exoPlayer != null)
                stopPlayer(needDrmReset)

            if (state == Player.State.READY)
                release()
            if (state == Player.State.REALIZED)
                setState(Player.State.IDLE)
        } else if (state == Player.State.READY && signalStatus.reason == Player.SignalStatus.Reason.DRM) {
            // change the signal status to IDLE only
            updateSignalStatus(Player.SignalStatus(Player.SignalStatus.Status.IDLE,Player.SignalStatus.Reason.UNKNOWN, 0, null), false)
        } else {
            setState(Player.State.IDLE)
        }
    }

    /**
     * Resets first only when an asset is already set, passing the new asset so resetPlayer can
     * decide whether to keep the DRM session.
     */
    override fun setAsset(asset: PlayerAsset) {
        if (this.asset != null) {
            resetPlayer(asset)
        }

        PlayerLogger.log(LOG_TAG, "Setting the asset: ${(asset as? StreamingPlayerAsset)?.title ?: (asset as? OfflinePlayerAsset)?.title}(${asset::class.simpleName}), player state: ${state.name} , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}")
        this.asset = asset
        // Streaming assets with ad information wait in REALIZING for the ad request; all other
        // assets go through the offline license check.
        if (asset is StreamingPlayerAsset && hasAdvertisementInfo()) {
            PlayerLogger.log(LOG_TAG, "New asset has advertisement information")
            setState(Player.State.REALIZING)
            val streamingAsset = this.asset as StreamingPlayerAsset
            val assetType = advertisementControl.assetType
            daiManager.asset = streamingAsset
            daiManager.assetType = assetType
            if (daiManager.adsLoader != null) {
                // A release still in progress means the request is queued as pending; otherwise
                // any existing ad session is released and a new request is made at once.
                if (daiManager.releaseRequested) {
                    PlayerLogger.log("DaiAdvertisementManager", "requestAdvertisementsUrl pending to be processed")
                    daiManager.requestPending = true
                } else {
                    PlayerLogger.warn("DaiAdvertisementManager", "WARNING!!! requesting ads without release the previous request")
                    daiManager.releaseInternal()
                    daiManager.requestAdvertisements()
                }
            } else {
                PlayerLogger.log("DaiAdvertisementManager", "requestAdvertisementsUrl ready to run")
                daiManager.requestAdvertisements()
            }
        } else {
            checkOfflineLicense()
        }
    }

    /**
     * If the player was already started, playback begins as soon as the asset is ready; from IDLE
     * or READY it only moves to REALIZED, and in any other state nothing happens.
     */
    fun onAssetReady() {
        PlayerLogger.log(LOG_TAG, "Player asset ready, current player state: ${state.name}")
        when(state) {
            Player.State.IDLE, Player.State.READY -> setState(Player.State.REALIZED)
            Player.State.STARTED -> startPlayer()
            else -> {

            }
        }
    }

    /**
     * Only Widevine streaming assets that use an offline license and have a license URL run the
     * license coroutine, with the state set to REALIZING. Any earlier job is cancelled first so
     * only one check is active. Every other asset is reported ready immediately.
     */
    internal fun checkOfflineLicense() {
        //These are the only cases where we might have a stored offline license
        val streamingAsset = asset as? StreamingPlayerAsset
        if (streamingAsset != null && streamingAsset.usesOfflineLicense && streamingAsset.drm == PlayerAsset.DRM.WV && streamingAsset.licenseUrl != null) {
            PlayerLogger.log(LOG_TAG, "The asset admits an offline license")
            val asset = asset as StreamingPlayerAsset
            setState(Player.State.REALIZING)

            offlineLicenseJob?.apply {
                if(isActive) {
                    PlayerLogger.log(LOG_TAG, "Cancelling offline license coroutine...")
                }
            }?.cancel() //Cancel any previous job
            offlineLicenseJob = launch {
                checkOfflineLicense(this, asset)
            }.apply {
                // CheckOfflineLicenseCompletion is attached to the job, so it runs whether the
                // check finishes or is cancelled.
                invokeOnCompletion(CheckOfflineLicenseCompletion)
            }
        } else {
            PlayerLogger.log(LOG_TAG, "The asset does not support offline license")
            onAssetReady()
        }
    }

    /**
     * Returns null for clear content. For offline licenses the URL is dropped, and the keys come
     * from asset.keySetId passed to setMode; for online licenses keySetId may be null and keys
     * come from the license URL. Multi-session is enabled, and license load errors use
     * LicenseLoadErrorHandlingPolicy.
     */
    fun createDrmSessionManager(
        asset: StreamingPlayerAsset
    ) : DefaultDrmSessionManager? {
        if (asset.drm == PlayerAsset.DRM.CLEAR)
            return null

        val drmUuid = getDrmUuid(asset.drm)
        var url = asset.licenseUrl

        if (asset.usesOfflineLicense) {
            url = null
            PlayerLogger.log(LOG_TAG, "Starting the player with the offline license, keySetId=${asset.keySetId != null}")
        }

        val callback = CustomHttpMediaDrmCallback(url, DataSourceFactoryProvider.getDataSourceFactory(context), asset.licenseHeaders)

        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .setMultiSession(true)
            .setLoadErrorHandlingPolicy(LicenseLoadErrorHandlingPolicy())
            .build(callback)
            .apply {
                setMode(DefaultDrmSessionManager.MODE_PLAYBACK, asset.keySetId)
            }
    }

    /**
     * Reuses an existing player and only resets the stall counter and retry count; otherwise
     * builds one, which requires the track selector created by init(). The DRM session manager and
     * media source are rebuilt on every call. Only UnsupportedDrmException is caught here and
     * reported to the error helper; other exceptions reach the caller.
     */
    private fun startPlayer() {
        PlayerLogger.log(LOG_TAG, "Starting the player , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}")
        try {
            if (exoPlayer != null) {
                with(operationalHelper){
                    stallMonitor.reset()
                    retryCount = 0
                }
            } else {
                val streamingPlayerAsset = asset as? StreamingPlayerAsset
                if (streamingPlayerAsset != null) {
                    // Only Widevine and PlayReady assets make the surface secure; clear streams
                    // allow capture.
                    val isHdcpSupported = when (streamingPlayerAsset.drm) {
                        PlayerAsset.DRM.WV, PlayerAsset.DRM.PR -> true
                        else -> false
                    }

                    PlayerLogger.log(LOG_TAG, "New asset drm type ${streamingPlayerAsset.drm.name} - surface capture blocked? ${isHdcpSupported}")
                    (playerView.videoSurfaceView as SurfaceView).setSecure(isHdcpSupported)

                    // Seeds the bandwidth estimate at 3400000 bps for ethernet before any
                    // measurement exists.
                    bandwidthMeter =
                        DefaultBandwidthMeter.Builder(context.applicationContext)
                            .setInitialBitrateEstimate(C.NETWORK_TYPE_ETHERNET, 3400000L)
                            .build()

                    /**
                     *  This load control determines how much data ExoPlayer requests
                     *  from the MediaSource to buffer ahead of the current position.
                     *  Set the minBufferMs and maxBufferMs in Milliseconds
                     */
                    loadControl = DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                            /*minBufferMs=*/DEFAULT_MAX_BUFFER,
                            /*maxBufferMs =*/DEFAULT_MAX_BUFFER,
                            /*bufferForPlayBackMs=*/2500,
                            /*bufferForPlaybackAfterRebufferMs=*/5000)
                        .setTargetBufferBytes(1024 * 1024 * 50)
                        .setPrioritizeTimeOverSizeThresholds(false)
                        .build()


                    exoPlayer = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
                        .setTrackSelector(trackSelector!!)
                        .setLoadControl(loadControl!!)
                        .setBandwidthMeter(bandwidthMeter!!)
                        .build()
                } else if (asset is OfflinePlayerAsset) {
                    // Downloaded content uses the library's default load control and bandwidth
                    // meter.
                    exoPlayer = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
                        .setTrackSelector(trackSelector!!)
                        .build()
                }
            }

            drmSessionManager = if (asset is StreamingPlayerAsset)
                createDrmSessionManager(asset as StreamingPlayerAsset)
            else if (asset is OfflinePlayerAsset)
                downloadHelper.h(asset as OfflinePlayerAsset)
            else
                null

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build()

            exoPlayer!!.setAudioAttributes(audioAttributes, true)
            playerView.player = exoPlayer

            // One specific provider id uses exact seeking; all other assets snap to the nearest
            // sync frame.
            if (asset is StreamingPlayerAsset) {
                if ((asset as StreamingPlayerAsset).providerId == "foxplay") {
                    exoPlayer!!.setSeekParameters(SeekParameters.DEFAULT)
                } else {
                    exoPlayer!!.setSeekParameters(SeekParameters.CLOSEST_SYNC)
                }
            } else {
                exoPlayer!!.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            }

            exoPlayer!!.playWhenReady = true

            exoPlayer!!.addListener(exoPlayerListener)
            //Pass to the player our media source
            exoPlayer!!.setMediaSource(createMediaSource2(asset!!), !needsReset)
            exoPlayer!!.prepare()

            // STARTED must be set before the replay, because setTrackEnabled only acts on the
            // player in that state.
            setState(Player.State.STARTED)
            for ((key, value) in trackEnabled) {
                setTrackEnabled(key, value, fromCache = true)
            }
        } catch (e : UnsupportedDrmException) {
            errorHelper.reportError(e, ManageExoPlayerErrorHelper.PlayerErrorSource.DRMSESSIONMANAGER)
            e.printStackTrace()
        }
    }

    /**
     * Keeping the DRM session manager only detaches the listener and clears track and signal
     * state, and the state stays as it was. Otherwise the player is stopped and released, its
     * buffer settings and DRM manager are dropped, and the state goes to READY.
     */
    internal fun stopPlayer(keepDrmSessionManager: Boolean) {
        PlayerLogger.log(LOG_TAG, "Stopping the player , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}")
        exoPlayer!!.removeListener(exoPlayerListener)
        if (!keepDrmSessionManager) {
            exoPlayer!!.stop()
            exoPlayer!!.release()
            playerView.player = null

            exoPlayer = null

            //Setting these parameters to null helps reset the buffer state when changing item
            loadControl = null
            bandwidthMeter = null

            drmSessionManager = null
            lastPlaybackState = com.google.android.exoplayer2.Player.STATE_IDLE
        }

        tracks = listOf()
        currentTracks.clear()
        selectedTrackIds.clear()
        needsReset = false
        updateSignalStatus(Player.SignalStatus(Player.SignalStatus.Status.IDLE,Player.SignalStatus.Reason.UNKNOWN, 0, null), false)
        if (!keepDrmSessionManager)
            setState(Player.State.READY)
    }

    /**
     * Does nothing unless a check is running, shown by a non-null mediaDrm.
     */
    fun stopDrmCheck() {
        if (mediaDrm != null) {
            PlayerLogger.log(LOG_TAG, "Stop check MediaDRM")
            mediaDrm = null
            drmCheckHandler.removeCallbacks(drmCheckRunnable)
        }
    }

    override fun start() = startPlayer()

    override fun stop() = stopPlayer(false)

    /**
     * Resets controls, caches and the delegate and moves to REALIZED, but does not release the
     * underlying player. Because trackSelector becomes null and initialized false, init() must run
     * again before startPlayer.
     */
    override fun release() {
        offlineLicenseJob?.apply {
            if (isActive) {
                PlayerLogger.log(LOG_TAG, "Cancelling offline license coroutine...")
            }
        }?.cancel()   //At this state any offline license coroutine should be cancelled

        val thumbnailsManager = thumbnailsControl.thumbnailsManager
        thumbnailsManager.thumbnails.clear()
        thumbnailsManager.segments.clear()
        thumbnailsManager.lastUpdateMs = 0L
        initialized = false
        PlayerLogger.log(LOG_TAG, "Releasing the player , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}")
        advertisementControl.periodIndex = 0
        trackEnabled.clear()
        setState(Player.State.REALIZED)
        displayDelegate?.deinit()
        displayDelegate?.release()
        trackSelector = null
        selectedTrackIds.clear()
        advertisementControl.assetType = AdvertisementManager.AssetType.LIVE
    }

    override val controls: List<PlayerControl> get() = playerControls

    /**
     * The cast is unchecked: the first control that is an instance of klass is returned as T, or
     * null when none matches.
     */
    override fun <T : PlayerControl> getControl(klass: KClass<*>) =
        playerControls.find { klass.java.isInstance(it) } as? T

    /**
     * Seeking at or past the end is pulled back 500 ms: duration 60000 and target 70000 give
     * 59500, and a duration of 300 gives 0. Without a player the seek is dropped.
     */
    override fun seek(position: Long) {
        var target = position
        if (duration != C.TIME_UNSET && target >= duration) {
            target = maxOf(0L, duration - 500)
        }
        exoPlayer?.seekTo(target)
    }

    override fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    override fun removeListener(listener: Player.Listener) {
        listeners -= listener
    }

    /**
     * Detaching first keeps the layout in at most one parent. params must be
     * FrameLayout.LayoutParams or the cast throws, and they are centred.
     */
    override fun attachView(layout: ViewGroup, params: ViewGroup.LayoutParams) {
        detachView()

        (params as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        layout.addView(aspectRatioLayout, params)
    }

    override fun detachView() {
        (aspectRatioLayout.parent as? ViewGroup)?.removeView(aspectRatioLayout)
    }

    /**
     * This method updates our local copy of the signal status and notifies observers
     * only if the new status differs from the previous one
     */
    internal fun updateSignalStatus(
        newSignalStatus: Player.SignalStatus,
        updateSilently: Boolean
    ) {
        // The comparison uses the incoming status before its ipAddress is filled in from the
        // sniffer. A silent update stores the status without notifying, and listeners receive both
        // the old and the new status through the main handler.
        if (signalStatus != newSignalStatus) {
            val oldSignalStatus = signalStatus

            signalStatus = newSignalStatus
            newSignalStatus.ipAddress = ipSnifferInterceptor.ipAddress
            if (!updateSilently) {
                PlayerLogger.log(LOG_TAG, "notifying new signal status: ${oldSignalStatus.status.name} -> ${newSignalStatus.status.name} ${newSignalStatus.reason.name} (${newSignalStatus.errorCode}) , thread : ${Thread.currentThread().id}_${Thread.currentThread().name} , ExoPlayer instance: ${Integer.toHexString(System.identityHashCode(this))}")
                for (listener in listeners) {
                    mainHandler.post {
                        listener.onSignalStatusChanged(oldSignalStatus, newSignalStatus)
                    }
                }
            }
        }
    }

    /**
     * Streaming assets use the shared data source factory with the asset's headers and a MediaItem
     * carrying the DRM configuration: keySetId for offline licenses, license URI and headers
     * otherwise. Downloaded assets get both from the download helper. Packaging picks the HLS,
     * DASH or progressive factory, and any other packaging throws IllegalStateException.
     */
    private fun createMediaSource2(asset: PlayerAsset): BaseMediaSource {
        PlayerLogger.log(LOG_TAG, "Building MediaSource with PlayerAsset $asset")

        //Obtain the data source factory depending on the type of asset
        val isStream = asset is StreamingPlayerAsset
        val factory: DataSource.Factory = if (isStream) {
            dataSourceFactory.apply {
                headers = (asset as StreamingPlayerAsset).dataSourceHeaders
            }
        } else {
            downloadHelper.u()
        }

        val mediaItem = if (isStream) {
            (asset as StreamingPlayerAsset).let {
                val url = it.url ?: it.title
                PlayerLogger.log(
                    LOG_TAG,
                    "Building MediaItem with StreamingPlayerAsset: $url"
                )

                MediaItem.Builder()
                    .setUri(url)
                    .setDrmUuid(getDrmUuid(it.drm))
                    .apply {
                        if (it.usesOfflineLicense)
                            setDrmKeySetId(it.keySetId)
                        else {
                            setDrmLicenseUri(it.licenseUrl)
                            setDrmLicenseRequestHeaders(it.licenseHeaders)
                        }

                        setDrmMultiSession(true)
                        setMediaMetadata(MediaMetadata.EMPTY)
                    }
                    .build()
            }
        } else {
            downloadHelper.e(asset as OfflinePlayerAsset)
        }

        val mediaSource: BaseMediaSource =
            with(if (isStream) DefaultLoadErrorHandlingPolicy() else DownloadsLoadErrorHandlingPolicy()) {
                when (((asset as? StreamingPlayerAsset)?.packaging ?: (asset as? OfflinePlayerAsset)?.packaging)) {
                    PlayerAsset.Packaging.HLS -> {
                        // The DRM manager is wired in only when one exists; clear content keeps
                        // the factories' default DRM handling.
                        if (drmSessionManager != null) {
                            HlsMediaSource.Factory(factory)
                                .setDrmSessionManagerProvider { drmSessionManager!! }
                                .setLoadErrorHandlingPolicy(this)
                                .createMediaSource(mediaItem)
                        } else {
                            HlsMediaSource.Factory(factory)
                                .setLoadErrorHandlingPolicy(this)
                                .createMediaSource(mediaItem)
                        }
                    }
                    PlayerAsset.Packaging.DASH -> {
                        val dashChunkFactory1 = DefaultDashChunkSource.Factory(
                            factory
                        )
                        if (drmSessionManager != null) {
                            DashMediaSource.Factory(
                                dashChunkFactory1,
                                factory
                            )
                                .setDrmSessionManagerProvider { drmSessionManager!! }
                                .setLoadErrorHandlingPolicy(this)
                                .createMediaSource(mediaItem)

                        } else {
                            DashMediaSource.Factory(
                                dashChunkFactory1,
                                factory
                            )
                                .setLoadErrorHandlingPolicy(this)
                                .createMediaSource(mediaItem)
                        }
                    }

                    PlayerAsset.Packaging.LOCAL -> {
                        // Streaming items always have a URI set, so playback properties exist
                        // here.
                        val uri = mediaItem.playbackProperties!!.uri
                        val dataSpec = DataSpec(uri)
                        val assetDataSource = AssetDataSource(context)
                        try {
                            // Opens and closes the app asset once as a check; a failure is only
                            // printed and the source is still built with the same data source
                            // instance.
                            assetDataSource.open(dataSpec)
                            assetDataSource.close()
                        } catch (e: AssetDataSource.AssetDataSourceException) {
                            e.printStackTrace()
                        }

                        ProgressiveMediaSource.Factory(
                            { assetDataSource }
                        ).createMediaSource(mediaItem)
                    }
                    else -> {
                        throw IllegalStateException("Unsupported type: ${(asset as? StreamingPlayerAsset)?.packaging ?: (asset as? OfflinePlayerAsset)?.packaging}")
                    }
                }
            }

        return mediaSource
    }

    companion object {
        private const val LOG_TAG = "ExoPlayer"

        private const val DEFAULT_MAX_BUFFER = 60000

        /**
         * Returns the [UUID] for the given [PlayerAsset.DRM] type.
         */
        internal fun getDrmUuid(drm: PlayerAsset.DRM?): UUID =
                when (drm) {
                    PlayerAsset.DRM.PR -> C.PLAYREADY_UUID
                    else -> C.WIDEVINE_UUID
                }

        /**
         * Helper method to translate a two-letter ISO 639-1 code into a three-letter ISO 639-2
         * code.
         *
         * @param iso A two-letter ISO 639-1 code.
         * @return The three-letter ISO 639-2 code, or "und" when it cannot be resolved.
         */
        fun getIso3Language(iso: String?): String {
            return try {
                val locale = if (iso != null) Locale(iso) else Locale("UND")
                locale.isO3Language
            } catch (e: MissingResourceException) {
                if (iso != null && iso.length == 3) iso else "und"
            }
        }
    }
}
