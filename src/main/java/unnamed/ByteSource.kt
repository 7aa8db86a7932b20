package unnamed

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import tv.mirada.iris.android.cast.ExpandedControlLauncher

/**
 * A launcher that has no activity to open the expanded cast controls in: asked to show them, it
 * does nothing. [size] is the number its maker gave it.
 */
class ByteSource(val size: Int) : ExpandedControlLauncher {

    override fun showExpandedControl(callback: RemoteMediaClient.Callback) {
    }
}
