package tv.mirada.iris.android.player.exoplayer

import android.content.Context
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Extends the [PlayerView] and overrides the method onContentAspectRatioChanged.
 * With this method AspectRatioFrameLayout will resize correctly when the aspect ratio of the
 * stream changes.
 */
class ExoPlayerView(val exoPlayer: ExoPlayer, context: Context) : PlayerView(context) {

    /**
     * PlayerView calls this when the video's ratio changes. The same ratio is passed on unchanged
     * to the player's outer container, so both layouts keep one shape.
     */
    override fun onContentAspectRatioChanged(layout: AspectRatioFrameLayout?, aspectRatio: Float) {
        // Just invoke the parent method and also call in the container to update the size of
        // itself to match with the AspectRatioFrameLayout.
        super.onContentAspectRatioChanged(layout, aspectRatio)
        exoPlayer.aspectRatioLayout.setAspectRatio(aspectRatio)
    }
}
