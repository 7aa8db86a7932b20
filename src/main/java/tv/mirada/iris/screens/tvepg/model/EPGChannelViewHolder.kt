package tv.mirada.iris.screens.tvepg.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter
import tv.mirada.iris.uiframework.core.image.CanvasImageDownloader
import tv.mirada.iris.uiframework.core.image.CanvasTarget

/**
 * What the guide draws in a channel's header: the channel, its number, whether it is a
 * favourite, its logo and its status icons. One holder is filled in again for every channel that
 * is drawn (see EPGMapWrapper).
 */
class EPGChannelViewHolder(
    val context: Context,
    val presenter: EPGPresenter
) {

    var channel: Channel? = null
    var channelNumber: String = ""
    var isFavourite: Boolean = false
    var hasTags: Boolean = false
    lateinit var logoTarget: CanvasTarget

    /**
     * Loads channel logos onto canvas targets; made on first use.
     */
    val imageRequestManager: Lazy<CanvasImageDownloader> = lazy { CanvasImageDownloader(context) }

    /**
     * The channel's name, empty before a channel is set.
     */
    val name: String
        get() = channel?.name ?: ""

    /**
     * Whether the channel has catch-up playables.
     */
    val hasCatchup: Boolean
        get() = !channel?.catchupPlayables.isNullOrEmpty()

    val statusIcons = StatusIcons()

    /**
     * Up to three status icons at the right of the header: a lock when the channel is not
     * subscribed, HD when it is high definition, a tag when it has tags. The caller places the
     * bounds before drawing.
     */
    inner class StatusIcons {
        val primaryIconBounds = Rect()
        val secondaryIconBounds = Rect()
        val tertiaryIconBounds = Rect()

        fun draw(canvas: Canvas) {
            val current = channel ?: return
            val subscribed = tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface.getInstance()
                .subscriptionsService?.isChannelSubscribed2(current.id) ?: true
            if (!subscribed) drawIcon(canvas, R.drawable.guide_status_locked, primaryIconBounds)
            if (current.hd == true) drawIcon(canvas, R.drawable.guide_status_hd, secondaryIconBounds)
            if (hasTags) drawIcon(canvas, R.drawable.guide_status_tags, tertiaryIconBounds)
        }

        private fun drawIcon(canvas: Canvas, resId: Int, bounds: Rect) {
            val icon = iconCache.getOrPut(resId) { ContextCompat.getDrawable(context, resId) ?: return }
            icon.bounds = bounds
            icon.draw(canvas)
        }
    }

    companion object {
        /**
         * Logo targets by channel id, kept across draws so a logo is requested once.
         */
        val logoTargets: MutableMap<String, CanvasTarget> = HashMap()

        /**
         * Status icon drawables by resource id; emptied when the guide is paused.
         */
        val iconCache: MutableMap<Int, Drawable> = HashMap()
    }
}
