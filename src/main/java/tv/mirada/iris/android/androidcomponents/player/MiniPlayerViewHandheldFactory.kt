package tv.mirada.iris.android.androidcomponents.player

import androidx.fragment.app.FragmentActivity
import tv.mirada.iris.uiframework.view.MiniPlayerView

/**
 * Makes the mini players of an activity, each inside the container view given by its id.
 */
class MiniPlayerViewHandheldFactory(private val activity: FragmentActivity) {

    fun create(containerId: Int): MiniPlayerView = MiniPlayerViewHandheld(activity, containerId)
}
