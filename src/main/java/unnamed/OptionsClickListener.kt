package unnamed

import android.view.View
import android.widget.AdapterView
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * A pick in a list of options, chosen by [index]:
 * 0, the downloads screen's subscription options (MyDownloadsFragment): opens the picked package.
 */
class OptionsClickListener(
    private val target: Any,
    private val index: Int
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (index) {
            0 -> (target as MyDownloadsFragment).presenter.onSubscriptionOptionClicked(position)
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
