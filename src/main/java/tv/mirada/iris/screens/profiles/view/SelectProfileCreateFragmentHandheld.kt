/*
 * Creates a new profile as the last step of its setup. The name and avatar come from the
 * fragment's arguments and are shown. The adult button confirms at once; the minor button opens
 * the ratings dialog, and a chosen rating confirms a minor profile. View-model state is collected
 * in a coroutine scope that lives from onViewCreated to onDestroyView. That state drives the
 * progress bar and an error popup, and moves to profile selection once creation is done.
 */
package tv.mirada.iris.screens.profiles.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import tv.mirada.iris.android.androidcomponents.utility.showMessagePopup
import tv.mirada.iris.android.androidinterface.model.ParentalRating
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.profiles.SelectProfileAction
import tv.mirada.iris.presenters.profiles.SelectProfileViewState
import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog
import tv.mirada.iris.uiframework.IrisViewModel
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.utils.createLifecycleBinder

/**
 * The last step of a new profile: the name and avatar chosen in the creation dialog (arguments
 * PROFILE_NAME, PROFILE_AVATAR_ID, PROFILE_AVATAR_URL) are shown, and the profile is created as an
 * adult one or, after a rating limit is chosen, as a child one. Once it is created the profile
 * selection is shown again.
 */
class SelectProfileCreateFragmentHandheld : Fragment(R.layout.select_profile_create), RatingsDialog.Callback {

    /**
     * Assigned in onViewCreated; both confirm paths use it.
     */
    private lateinit var viewModel: IrisViewModel

    /**
     * Created with each view and cancelled in onDestroyView, so state collection stops with the
     * view.
     */
    private var viewScope: CoroutineScope? = null

    /**
     * Rebuilt from the arguments on every read. A missing id becomes an empty string, while a
     * missing or other-typed avatar URL argument makes the cast throw.
     */
    private val avatar: Avatar
        get() = Avatar(
            requireArguments().getString(PROFILE_AVATAR_ID).orEmpty(),
            requireArguments().getSerializable(PROFILE_AVATAR_URL) as URLImageLocator,
            true
        )

    private val profileName: String
        get() = requireArguments().getString(PROFILE_NAME).orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(
            this,
            SelectProfileViewModelFactory(requireContext(), lifecycle.createLifecycleBinder(), null)
        ).get(IrisViewModel::class.java)

        view.findViewById<TextView>(R.id.createProfileName).text = profileName
        ImageDownloader.with(view.context).run {
            locator = avatar.imageLocator
            errorRes = R.drawable.generic_default_profile
            placeholderRes = R.drawable.generic_default_profile
            display(view.findViewById<ImageView>(R.id.createProfileAvatar))
        }
        view.findViewById<View>(R.id.createProfileAdult).setOnClickListener {
            // An adult profile: the minor flag is false and the rating is 0.
            viewModel.process(SelectProfileAction.ConfirmCreateProfile(avatar, profileName, false, 0))
        }
        view.findViewById<View>(R.id.createProfileMinor).setOnClickListener {
            RatingsDialog().apply {
                callback = this@SelectProfileCreateFragmentHandheld
            }.show(childFragmentManager, TAG_RATINGS)
        }
        val progress = view.findViewById<ProgressBar>(R.id.createProfileProgress)

        // MainScope runs on the main thread, so the collector may touch views directly.
        val scope = MainScope()
        viewScope = scope
        scope.launch {
            @Suppress("UNCHECKED_CAST")
            (viewModel.stateFlow as StateFlow<SelectProfileViewState>).collect { state ->
                progress.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                val show = state.show
                if (show is SelectProfileViewState.Show.Error) {
                    // Pressing OK sends ShowActionFinished, telling the view model that the error
                    // has been shown.
                    requireContext().showMessagePopup(null, show.errorType.toString(), R.string.popup_ok) {
                        viewModel.process(SelectProfileAction.ShowActionFinished)
                    }
                }
                // Checked on every emission, so any later state that still holds SELECT navigates
                // again.
                if (state.navigation == SelectProfileViewState.ProfileNavigation.SELECT) {
                    Assemblers.navigationManager.navigateToFragment(SelectProfileFragmentHandheld(), false, null)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling first stops the collector before the views it writes to are released.
        viewScope?.cancel()
        viewScope = null
        super.onDestroyView()
    }

    //region RatingsDialog.Callback

    override fun onRatingSelected(rating: ParentalRating) {
        // A minor profile carries the rating's ordinal; e.g. the third constant of ParentalRating
        // gives 2.
        viewModel.process(SelectProfileAction.ConfirmCreateProfile(avatar, profileName, true, rating.ordinal))
    }

    override fun onCancelled() {
        // The choice stays open: adult or child.
    }

    //endregion

    companion object {
        /**
         * These keys must match the ones used by whatever puts the arguments on this fragment.
         */
        private const val TAG_RATINGS = "RATINGS"
        private const val PROFILE_NAME = "PROFILE_NAME"
        private const val PROFILE_AVATAR_ID = "PROFILE_AVATAR_ID"
        private const val PROFILE_AVATAR_URL = "PROFILE_AVATAR_URL"
    }
}
