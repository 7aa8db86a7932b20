package unnamed

import android.view.View

/**
 * The watch button of the content details page: runs [watchAction]; [isLive] tells whether it
 * watches a live event (the button is labelled so).
 */
class WatchClickListener(
    private val isLive: Boolean,
    private val watchAction: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        watchAction()
    }
}
