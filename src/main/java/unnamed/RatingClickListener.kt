package unnamed

import android.view.View

import tv.mirada.iris.android.androidinterface.model.ParentalRating
import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog

/**
 * A rating button of [target] about [data]; [index] is the button's position:
 * a RatingsDialog with the rating list: the rating at that position goes to the callback and the
 * dialog closes (nothing when the list is shorter).
 */
class RatingClickListener(
    private val target: Any?,
    private val data: Any?,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (target) {
            is RatingsDialog -> {
                @Suppress("UNCHECKED_CAST")
                val rating = (data as List<ParentalRating>).getOrNull(index) ?: return
                target.callback?.onRatingSelected(rating)
                target.dismiss()
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
