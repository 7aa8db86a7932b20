package tv.mirada.iris.android.televisa.live

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * The pull to refresh of the downloads screen (MyDownloadsFragment): reads its downloads again.
 */
class CallbackFactory(
    private val fragment: MyDownloadsFragment
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        fragment.presenter.refresh()
    }
}
