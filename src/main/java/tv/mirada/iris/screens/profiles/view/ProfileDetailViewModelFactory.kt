/*
 * Builds the view model for the profile detail screens. It assembles a ProfileDetailPresenter from
 * use cases, services and preference storage, then attaches it to a new IrisViewModel. The
 * requested modelClass is never checked, so callers must ask for IrisViewModel or a supertype of
 * it.
 */
package tv.mirada.iris.screens.profiles.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.GetExternalAppsUseCase
import tv.mirada.iris.domain.profile.DeleteProfileUseCase
import tv.mirada.iris.presenters.profiles.ProfileDetailPresenter
import tv.mirada.iris.uiframework.IrisViewModel
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.utils.storage.ProfileStorageSharedPreferenceImpl

class ProfileDetailViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = IrisViewModel()
        // AndroidIrisInterface.externalAppsService must be set before create runs, since the !!
        // throws otherwise.
        val presenter = ProfileDetailPresenter(
            UseCaseAssembler.updateProfileUseCase(),
            UseCaseAssembler.getProfileListUseCase().let {
                // The delete use case gets the profile service cast to ProfileRepository and its
                // own profile-list use case, from a separate call to the one passed two arguments
                // later.
                DeleteProfileUseCase(AndroidIrisInterface.profileService as ProfileRepository, it)
            },
            UseCaseAssembler.activeProfileUseCase(),
            UseCaseAssembler.getProfileListUseCase(),
            UseCaseAssembler.getAvatarsUseCase(),
            getExternalAppsUseCase = GetExternalAppsUseCase(AndroidIrisInterface.externalAppsService!!),
            UseCaseAssembler.validateSubscriberPinUseCase(),
            UseCaseAssembler.getUserFeaturesUseCase(),
            AppConfig.parentalRatingsListProvider,
            ProfileStorageSharedPreferenceImpl(
                Assemblers.memoryCachedPreferencesManager
            ))
        viewModel.presenter = presenter
        // The cast is unchecked, so a wrong T fails only at the caller, not here.
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
