package tv.mirada.iris.screens.mydownloads

import android.view.View

/**
 * The clicks of the downloads screen's controls, told apart by [index]: 0, the storage tab (its
 * details); 1, the bulk selection selector (its menu); 2, delete (the selected downloads); 3, back
 * (leaves selection); 4, subscribe.
 */
class MyDownloadsClickHandler(
    private val fragment: MyDownloadsFragment,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(fragment.presenter) {
            when (index) {
                0 -> onStorageClicked()
                1 -> onBulkSelectionClicked()
                2 -> onDeleteClicked()
                3 -> setSelectionMode(false)
                4 -> onSubscribeClicked()
                else -> throw IllegalArgumentException("Unknown control $index")
            }
        }
    }
}
