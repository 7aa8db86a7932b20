/*
 * Adds seek-preview thumbnails, a reload button, rewind and fast-forward bindings, and title
 * resolution on top of PlayerUIFragment's player controls. The thumbnail views are looked up in
 * initViews and read by showThumbnail. showThumbnail asks the presenter for a bitmap at the seek
 * position and positions the preview over the seek bar. When no bitmap is ready yet, the position
 * is kept in pendingThumbnailPosition. Once onCreateView registers this fragment as the
 * presenter's thumbnails listener, onThumbnailsRequested retries that pending position while the
 * show animation is still running.
 */
package tv.mirada.iris.android.androidcomponents.player

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.max
import kotlin.math.min

import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DownloadManagerInterface
import tv.mirada.iris.android.androidinterface.model.OfflinePlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.uiframework.utils.dp
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.roundCorners
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import unnamed.PlayerClickListener

open class SeekeablePlayerUIFragment : PlayerUIFragment(), SeekeablePlayerUIContract.View, BasicPlayerUIContract.ThumbnailsControlListener {
    var titleView: TextView? = null
    lateinit var thumbnailContainer: ConstraintLayout
    lateinit var thumbnailPositionView: TextView
    lateinit var thumbnailImageView: ImageView

    /**
     * Holds -1 when no thumbnail is waiting. Otherwise it holds the millisecond position whose
     * bitmap was missing. A null value also makes showPendingThumbnail do nothing.
     */
    var pendingThumbnailPosition: Long? = PENDING_THUMBNAIL_NONE

    /**
     * After the base class updates control visibility, the reload button is made visible again and
     * its listener is re-attached, whatever isControlsVisible is.
     */
    override fun setControlsVisible(isControlsVisible: Boolean) {
        super.setControlsVisible(isControlsVisible)

        val reloadView = findViewByIdSafe<ImageView>(R.id.media_player_player_reload_button)
        if (reloadView != null) {
            reloadView.visibility = View.VISIBLE
            reloadView.setOnClickListener(PlayerClickListener(this@SeekeablePlayerUIFragment, BUTTON_RELOAD))
        }
    }

    override fun initViews() {
        super.initViews()

        titleView = findViewByIdSafe(R.id.media_player_title_textview)

        val reloadView = findViewByIdSafe<ImageView>(R.id.media_player_player_reload_button)
        if (reloadView != null) {
            reloadView.visibility = View.VISIBLE
            reloadView.setOnClickListener(PlayerClickListener(this@SeekeablePlayerUIFragment, BUTTON_RELOAD))
        }

        // These must be found before showThumbnail or onThumbnailsRequested run, because both read
        // the lateinit properties.
        thumbnailContainer = findViewByIdSafe(R.id.thumbnail_view)
        thumbnailPositionView = findViewByIdSafe(R.id.thumbnailPosition)
        thumbnailImageView = findViewByIdSafe(R.id.thumbnailImageView)

        thumbnailContainer.roundCorners(16f.dpToPx(resources))
    }

    override fun onThumbnailPositionChanged(position: Int) {
        // Nothing to do for this one.
    }

    final override fun onThumbnailsRequested() {
        // Retries only while the preview's show animation has not ended and a position is pending.
        // A thumbnail arriving after the preview has finished appearing is not applied.
        if (thumbnailContainer.animation != null && !thumbnailContainer.animation.hasEnded() && pendingThumbnailPosition != PENDING_THUMBNAIL_NONE) {
            runOnViewLifecycle(this::showPendingThumbnail)
        }
    }

    private fun showPendingThumbnail() {
        // On success the pending marker is cleared, so later thumbnail notifications do nothing
        // until a new miss occurs.
        val position = pendingThumbnailPosition ?: return
        val thumbnail = basicPlayerFragment!!.presenter.getThumbnail(thumbnailContainer.width, position, thumbnailContainer.height)
        if (thumbnail != null) {
            thumbnailImageView.setImageBitmap(thumbnail.bitmap)
            pendingThumbnailPosition = PENDING_THUMBNAIL_NONE
        }
    }

    fun showThumbnail(positionX: Int, positionMilliseconds: Long) {
        // The label shows negative positions as 0, but the thumbnail lookup below uses the
        // unclamped value.
        thumbnailPositionView.text = formatTime(positionMilliseconds.coerceAtLeast(0))

        val thumbnail = basicPlayerFragment!!.presenter.getThumbnail(thumbnailContainer.width, positionMilliseconds, thumbnailContainer.height)
        if (thumbnail != null) {
            thumbnailImageView.setImageBitmap(thumbnail.bitmap)
            pendingThumbnailPosition = PENDING_THUMBNAIL_NONE
        } else {
            // Thumbnail not available yet; remember the position so it can be shown once it is.
            pendingThumbnailPosition = positionMilliseconds
            // Clears the image so a stale preview from another position is not shown while
            // waiting.
            thumbnailImageView.setImageBitmap(null)
        }

        thumbnailContainer.visibility = View.VISIBLE

        val halfThumbWidths = thumbnailContainer.width / 2.0f

        // Centres the preview over the touch point, offset by the right edge of the current-time
        // label. Example: right 100, positionX 900, width 160 gives 100 + 900 - 80 = 920. If 8.dp
        // is 24 and the display is 1080 wide, endEdge is 1080 - 24 - 160 = 896, so the preview is
        // clamped to 896.
        var translationX = currentTimeView!!.right + positionX - halfThumbWidths
        val startEdge = 8.dp

        val displaySize = Point()
        activity!!.windowManager.defaultDisplay.getSize(displaySize)
        val endEdge = displaySize.x - 8.dp - thumbnailContainer.width

        // Keep the thumbnail horizontally within the screen.
        translationX = min(max(translationX, startEdge.toFloat()), endEdge.toFloat())

        thumbnailContainer.translationX = translationX

        // Restarts the existing animation on every call after the first. That keeps the animation
        // from ending during continuous seeking, which is the condition onThumbnailsRequested
        // depends on.
        if (thumbnailContainer.animation != null) {
            thumbnailContainer.animation.reset()
            thumbnailContainer.animation.start()
        } else {
            val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.smooth_show_animation)
            thumbnailContainer.startAnimation(animation)
        }
    }

    final override fun closePlayer() {
        // Running pending transactions makes the pop take effect immediately instead of on a later
        // frame.
        NavigationStack.getInstance().pop()
        parentFragmentManager.executePendingTransactions()
    }

    final override fun updateTitle(content: Content?, delivery: ContentDelivery?, playable: Playable?) {
        if (titleView != null) {
            // The title is resolved in order: the content's title, then the delivery's content,
            // then the download title for an offline playable. Each fallback is tried only when
            // the previous result is empty, and the view gets an empty string if all of them fail.
            var titleString: String = if (content != null) {
                DeliveryHelper.getContentTitle(content, context)
            } else ""

            if (titleString.isEmpty() && delivery != null) {
                delivery.content?.apply {
                    titleString = DeliveryHelper.getContentTitle(this, context)
                }
            }

            if (titleString.isEmpty() && playable is OfflinePlayable) {
                val downloadManager: DownloadManagerInterface? = Assemblers.downloadManager
                titleString = downloadManager!!.getDownloadTitle(playable.downloadId)
            }


            titleView?.text = titleString
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // This fragment hears about seek thumbnails as soon as the view exists. It is skipped if
        // basicPlayerFragment or its presenter is null.
        basicPlayerFragment?.presenter?.setThumbnailsListener(this@SeekeablePlayerUIFragment)

        return view
    }

    final override fun rebindControls() {
        // Only play/pause, rewind and fast-forward are bound here. The reload button is wired in
        // initViews and setControlsVisible.
        bindPlayPauseButton()

        findViewByIdSafe<Button>(R.id.media_player_rewind_button).setOnClickListener(PlayerClickListener(this@SeekeablePlayerUIFragment, BUTTON_REWIND))
        findViewByIdSafe<Button>(R.id.media_player_fastforward_button).setOnClickListener(PlayerClickListener(this@SeekeablePlayerUIFragment, BUTTON_FASTFORWARD))
    }

    companion object {
        /**
         * -1 marks "no pending thumbnail". The button constants identify which control a
         * PlayerClickListener was created for.
         */
        private const val PENDING_THUMBNAIL_NONE = -1L

        private const val BUTTON_RELOAD = 0
        private const val BUTTON_FASTFORWARD = 1
        private const val BUTTON_REWIND = 2
    }
}
