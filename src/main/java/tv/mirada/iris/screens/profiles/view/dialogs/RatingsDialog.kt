/*
 * Asks the user to pick one of four parental rating limits. onCreateDialog gives the four buttons
 * fixed labels. Each button gets a RatingClickListener holding this fragment, the rating list read
 * from AppConfig, and the button's position from 0 to 3. Key events on the dialog go to
 * RatingsBackKeyListener. The callback is nullable and cleared in onDestroy, so the fragment no
 * longer holds its owner after destruction.
 */
package tv.mirada.iris.screens.profiles.view.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import tv.mirada.iris.android.androidcomponents.utility.applyInspireStyling
import tv.mirada.iris.android.androidinterface.model.ParentalRating
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.SelectProfileCreateRatingsDialogBinding
import tv.mirada.iris.uiframework.core.AppConfig
import unnamed.RatingClickListener
import unnamed.RatingsBackKeyListener

class RatingsDialog: DialogFragment() {

    var callback:Callback? = null
    var binding:SelectProfileCreateRatingsDialogBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.select_profile_create_ratings_dialog, null, false)
        binding = SelectProfileCreateRatingsDialogBinding.bind(view)
        binding!!.ratingsDialogTitle.text = getString(R.string.PROFILES_RATING_LIMIT_CHOOSE_MINOR)


        return AlertDialog.Builder(requireContext()).apply {
            // Read once per dialog creation, so all four buttons share the same list.
            val ratings = AppConfig.parentalRatingsListProvider.parentalRatingList
            binding!!.buttonFirst.apply {
                this.text = getString(R.string.GENERIC_PARENTAL_AA)
                // The listener receives the whole list plus this button's position, so the fixed
                // label order here and the order of that list have to stay aligned.
                setOnClickListener(RatingClickListener(this@RatingsDialog, ratings.ratings, 0))
            }

            binding!!.buttonSecond.apply {
                text = getString(R.string.GENERIC_PARENTAL_A)
                setOnClickListener(RatingClickListener(this@RatingsDialog, ratings.ratings, 1))
            }

            binding!!.buttonThird.apply {
                text = getString(R.string.GENERIC_PARENTAL_B)
                setOnClickListener(RatingClickListener(this@RatingsDialog, ratings.ratings, 2))
            }

            binding!!.buttonFourth.apply {
                text = getString(R.string.GENERIC_PARENTAL_B15)
                setOnClickListener(RatingClickListener(this@RatingsDialog, ratings.ratings, 3))
            }

            // Key events on the dialog go to a listener built from this fragment and the value 0.
            setOnKeyListener(RatingsBackKeyListener(this@RatingsDialog, 0))
            setView(binding!!.root)
        }.create().apply {
            applyInspireStyling(this)
        }
    }

    /**
     * The callback is cleared on destroy rather than on onDestroyView, so it survives while only
     * the view is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        callback = null
    }

    interface Callback {
        fun onRatingSelected(rating: ParentalRating)
        fun onCancelled()
    }

    companion object{
        const val DEFAULT_ID = 0
    }
}
