/*
 * Drives one banner cell through bind, visibility changes and clear. A SHOWING state launches a
 * timer coroutine in the caller's scope. That coroutine may wait the pre-run time and start the
 * video on a lazily created player controller, then waits the show time, marks the item played and
 * reports its index through onEnded. Any other state cancels the timer and pauses the player.
 * clear also releases the controller, and bind calls it first, so a reused holder never keeps the
 * previous banner's timer or player.
 */
package tv.mirada.iris.uiframework.components.ads

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.load
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.domain.TvAdsAnalyticsUseCase
import tv.mirada.iris.domain.VideoBannersConfigurationUseCase
import tv.mirada.iris.uiframework.utils.setVisible

/**
 * Shows one banner: its image and title, and its video when autoplay is on. While the banner is
 * SHOWING its time runs (durationMillis, or until its video ends); PARTIAL and HIDDEN stop the
 * time and the video.
 */
class AdViewHolder(
    val itemView: View,
    private val playerControllerFactory: () -> AdsPlayerController,
    private val videoBannersConfigurationUseCase: VideoBannersConfigurationUseCase,
    private val adsAnalyticsUseCase: TvAdsAnalyticsUseCase,
    private val onEnded: (Int) -> Unit,
    private val onClicked: (Int) -> Unit
) {

    enum class VisibilityState {
        SHOWING,
        PARTIAL,
        HIDDEN
    }

    private val imageView: ImageView = itemView.findViewById(R.id.adsBannerImage)
    private val titleView: TextView = itemView.findViewById(R.id.adsBannerTitle)
    private val videoContainer: FrameLayout = itemView.findViewById(R.id.adsBannerVideo)

    private var item: BannerItem? = null
    private var index = 0
    private var visibility = VisibilityState.HIDDEN
    private var timer: Job? = null
    private var playerController: AdsPlayerController? = null
    private var startTime: Long? = null
    private var autoPlay = true

    init {
        // A tap on the banner is reported by its reference and launches what it carries.
        itemView.setOnClickListener {
            // Taps before the first bind are ignored.
            val item = item ?: return@setOnClickListener
            item.label?.let { adsAnalyticsUseCase.trackBannerClicked(it) }
            onClicked(index)
        }
    }

    /** The video's position, null when no video plays. */
    val playbackPosition: Long?
        get() = playerController?.currentPosition()?.takeIf { it >= 0 }

    fun bind(item: BannerItem, index: Int) {
        clear()
        this.item = item
        this.index = index
        imageView.load(item.image?.url)
        titleView.text = item.title
        titleView.setVisible(!item.title.isNullOrEmpty())
        videoContainer.setVisible(false)
        // Resetting to HIDDEN lets the next SHOWING pass the equality check in updateVisibility
        // and start a fresh timer.
        visibility = VisibilityState.HIDDEN
    }

    /**
     * The next showing starts its video at [time] (when given) and plays it when [autoPlay].
     */
    fun setPlayback(autoPlay: Boolean, time: Long?) {
        this.autoPlay = autoPlay
        time?.let { startTime = it }
    }

    fun updateVisibility(scope: CoroutineScope, state: VisibilityState) {
        // A repeated state does nothing, so a second SHOWING neither restarts the timer nor tracks
        // the banner as shown again.
        if (state == visibility) return
        visibility = state
        if (state == VisibilityState.SHOWING) {
            show(scope)
        } else {
            timer?.cancel()
            timer = null
            playerController?.pause()
            playerController?.onHide()
        }
    }

    private fun show(scope: CoroutineScope) {
        val item = item ?: return
        item.label?.let { adsAnalyticsUseCase.trackBannerShown(it) }
        // The video path needs both a playable and autoplay enabled in the configuration;
        // otherwise only the image shows for durationMillis.
        val video = item.video?.takeIf { it.playable != null && videoBannersConfigurationUseCase.isAutoplayEnabled() }
        timer?.cancel()
        timer = scope.launch {
            if (video != null) {
                delay(item.preRunTimeMillis.toLong())
                playVideo(video)
                // A showTimeMillis of zero or less falls back to durationMillis; e.g.
                // showTimeMillis 0 and durationMillis 8000 wait 8000 ms after playVideo returns.
                delay(video.showTimeMillis.takeIf { it > 0 }?.toLong() ?: item.durationMillis.toLong())
            } else {
                delay(item.durationMillis.toLong())
            }
            // Reached only when no delay was cancelled, so a banner hidden early stays unplayed
            // and does not call onEnded.
            item.played = true
            onEnded(index)
        }
    }

    private fun playVideo(video: BannerVideoItem) {
        val playable = video.playable ?: return
        // One controller is built on first play and reused across showings until clear releases
        // it.
        val controller = playerController ?: playerControllerFactory().also { playerController = it }
        videoContainer.setVisible(true)
        val position = startTime ?: 0L
        // The start position is used once; later showings start at 0 unless setPlayback supplies a
        // new time.
        startTime = null
        controller.setup({
            // Plays only when both the holder and the video allow autoplay; otherwise it preloads
            // at the same position.
            if (autoPlay && video.autoPlay) controller.play(playable, position) else controller.preload(playable, position)
        }, { _, newState ->
            if (newState == AdsPlayerController.State.ERROR) videoContainer.setVisible(false)
        }, videoContainer, false)
        controller.onShow()
    }

    /** Stops the banner's time and lets its player go. */
    fun clear() {
        timer?.cancel()
        timer = null
        playerController?.release()
        // Dropping the reference makes the next playVideo build a new controller.
        playerController = null
        videoContainer.setVisible(false)
    }
}
