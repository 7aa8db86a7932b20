package unnamed

import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository

import android.view.View

import tv.mirada.iris.android.androidinterface.model.ParentalRating
import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog

/**
 * A rating button of [target] about [data]; [index] is the button's position:
 * a RatingsDialog with the rating list: the rating at that position goes to the callback and the
 * dialog closes (nothing when the list is shorter).
 * or a like or dislike button (a View) of a details page, with its rating action.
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
            is View -> {
                // The like (0) and dislike (1) buttons of a details page; data is its rating action.
                val rating = when (index) {
                    0 -> PersonalRecommendationRepository.UserRating.LIKE
                    1 -> PersonalRecommendationRepository.UserRating.DISLIKE
                    else -> throw IllegalArgumentException("Unknown listener $index")
                }
                (data as (PersonalRecommendationRepository.UserRating) -> Unit).invoke(rating)
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
