/*
 * Shows the onboarding-complete screen for a profile. onCreate reads the name and avatar locator
 * from the arguments under the companion keys, and takes the host activity as a DrawerInterface.
 * onViewCreated then fills in the name and loads the avatar through Coil, using the default
 * profile image as both placeholder and error image. Finally it hides the drawer.
 */
package tv.mirada.iris.screens.onboarding.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.view.DrawerInterface
import tv.mirada.iris.android.televisa.databinding.ProfileOnboardingDoneBinding
import tv.mirada.iris.uiframework.core.image.CoilRequestManager
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.utils.viewBinding
import unnamed.OnClickHandler

class OnBoardingDoneFragmentHandheld : Fragment(R.layout.profile_onboarding_done) {

    private val binding by viewBinding(ProfileOnboardingDoneBinding::bind)
    var drawerInterface: DrawerInterface? = null
    lateinit var profileName: String
    lateinit var profileAvatarURL: URLImageLocator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no arguments are set, both lateinit fields stay unset, and onViewCreated throws when
        // it reads profileName.
        if (arguments != null) {
            // A missing name becomes an empty string through orEmpty.
            profileName = arguments?.getString(PROFILE_NAME).orEmpty()
            // The cast throws if the avatar entry is missing or is not a URLImageLocator.
            profileAvatarURL = arguments?.getSerializable(PROFILE_AVATAR_URL) as URLImageLocator
        }
        // Throws ClassCastException if the host activity does not implement DrawerInterface.
        drawerInterface = activity as DrawerInterface
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.startButton.setOnClickListener(OnClickHandler(2))
        binding.profileName.text = profileName
        CoilRequestManager(requireActivity(), ImageDownloader.imageLoader, ImageDownloader.requestOptions).apply {
            locator = profileAvatarURL
            placeholderRes = R.drawable.generic_default_profile
            errorRes = R.drawable.generic_default_profile
        }.display(binding.profileAvatar)
        drawerInterface?.hideDrawer()
    }
    companion object {
        const val PROFILE_NAME = "PROFILE_NAME"
        const val PROFILE_AVATAR_URL = "PROFILE_AVATAR_URL"
    }
}
