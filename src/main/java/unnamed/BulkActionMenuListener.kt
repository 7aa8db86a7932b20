package unnamed

import android.view.MenuItem
import android.widget.PopupMenu
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * The bulk selection menu of the downloads screen: "select all" selects every download.
 */
class BulkActionMenuListener(
    private val fragment: MyDownloadsFragment
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        R.id.recordings_menu_select_all -> {
            fragment.presenter.selectAll()
            true
        }
        else -> false
    }
}
