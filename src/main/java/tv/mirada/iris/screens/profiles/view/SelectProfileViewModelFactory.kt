/*
 * Builds the view model of the profile selection screen. Whatever class the provider asks for,
 * create returns an IrisViewModel whose presenter is a SelectProfilePresenter. That presenter is
 * wired to use cases from UseCaseAssembler, to a select-action presenter for opening content and
 * to a NodeListBuilder. The context and lifecycle given at construction back the select-action
 * presenter's views, and the notification id reaches the presenter unchanged.
 */
package tv.mirada.iris.screens.profiles.view

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidcomponents.utility.SelectActionView
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.user.GetSubscriberUseCase
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.presenters.profiles.SelectProfilePresenter
import tv.mirada.iris.uiframework.IrisViewModel

/**
 * Always builds an IrisViewModel with a profile selection presenter, whatever class is requested.
 * A notification to open once a profile is chosen is given by [notificationId]; its nodes are
 * opened through a select-action presenter that shows its prompts in [context] while [lifecycle]
 * is there.
 */
class SelectProfileViewModelFactory(
    private val context: Context,
    private val lifecycle: MiradaLifecycle,
    private val notificationId: String?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = IrisViewModel()
        // The select-action presenter's prompt view and launch helper both use the factory's
        // context and lifecycle; the second argument is passed as null.
        val selectActionPresenter = ElementsAssemblerImpl().createSelectActionPresenter(
            SelectActionView(context, lifecycle),
            null,
            LaunchContentHelper.View(context, lifecycle)
        )
        // The connection settings are passed only when AndroidIrisInterface.irisPlatform is set;
        // otherwise the builder gets null.
        val nodeListBuilder = NodeListBuilder(
            UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
            UseCaseAssembler.getResolveCoverProductImageUseCase(),
            AndroidIrisInterface.parentalControl,
            AndroidIrisInterface.irisPlatform?.connectionSettings
        )
        // GetSubscriberUseCase is built with userService through !!, so create throws a
        // NullPointerException if that service is not set yet. The service must be available
        // before the provider asks for the view model.
        viewModel.presenter = SelectProfilePresenter(
            UseCaseAssembler.getProfileListUseCase(),
            UseCaseAssembler.activeProfileUseCase(),
            UseCaseAssembler.getRememberProfileUseCase(),
            UseCaseAssembler.getIrisNotificationsUseCase(),
            UseCaseAssembler.getAvatarsUseCase(),
            GetSubscriberUseCase(AndroidIrisInterface.userService!!),
            UseCaseAssembler.createProfileUseCase(),
            UseCaseAssembler.validateSubscriberPinUseCase(),
            UseCaseAssembler.updateProfileUseCase(),
            selectActionPresenter,
            nodeListBuilder,
            notificationId
        )
        // Because of type erasure the cast does not check anything here; a caller that asked for a
        // class IrisViewModel cannot be assigned to fails with a ClassCastException where it uses
        // the result.
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
