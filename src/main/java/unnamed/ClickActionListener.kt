package unnamed

import android.view.View

/**
 * A click on a button of the content details page; [index] names the button (0 download,
 * 1 bookmark, 2 remove, 3 confirm, 4 catalog, 5 series title, 6 purchase, 7 rent, 8 restart,
 * 9 secondary action, 10 log in, 11 alert, 12 history, 13 delete, 14 more options, 15 cancel
 * download, 16 save, 17 optional, 18 switch). Every one runs its [action].
 */
class ClickActionListener(
    private val index: Int,
    private val action: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (index !in 0..18) throw IllegalArgumentException("Unknown listener $index")
        action()
    }
}
