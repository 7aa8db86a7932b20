/*
 * Builds the view model for the profile list by attaching a ManageProfilePresenter, made from
 * assembled use cases, to a new IrisViewModel. Like the detail factory, it ignores modelClass and
 * casts unchecked.
 */
package tv.mirada.iris.screens.profiles.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.user.GetSubscriberUseCase
import tv.mirada.iris.presenters.profiles.ManageProfilePresenter
import tv.mirada.iris.uiframework.IrisViewModel

class ProfileListViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = IrisViewModel()
        // AndroidIrisInterface.userService must be non-null when create runs; the !! throws
        // otherwise.
        val presenter = ManageProfilePresenter(
            UseCaseAssembler.getProfileListUseCase(),
            UseCaseAssembler.createProfileUseCase(),
            UseCaseAssembler.getAvatarsUseCase(),
            UseCaseAssembler.validateSubscriberPinUseCase(),
            GetSubscriberUseCase(AndroidIrisInterface.userService!!),
            UseCaseAssembler.activeProfileUseCase()
        )

        viewModel.presenter = presenter
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
