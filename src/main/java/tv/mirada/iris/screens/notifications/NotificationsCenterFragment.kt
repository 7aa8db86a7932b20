/*
 * Shows the notification centre list. onViewCreated attaches the adapter and a divider, then
 * builds a NotificationCenterPresenter from the shared assemblers. The presenter then reports back
 * through the View methods below. Each onStart shows the loading view and asks the presenter to
 * fetch. Each onStop removes the presenter as a listener of the service registration use case.
 * This order matters because presenter is a lateinit that is set only in onViewCreated, which runs
 * before onStart. A tapped row goes through the adapter lambda to presenter.notificationSelected,
 * and click metrics are sent to the Metrix wrapper singleton.
 */
package tv.mirada.iris.screens.notifications

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidcomponents.utility.SelectActionView
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.databinding.IrisNotificationsCenterBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.SelectActionAssembler
import tv.mirada.iris.presenters.IrisNotificationMetrixContract
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.presenters.NotificationCenterContract
import tv.mirada.iris.presenters.NotificationCenterPresenter
import tv.mirada.iris.uiframework.utils.createLifecycleBinder
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.viewBinding
import tv.mirada.iris.android.inspire.izzigo.R
import unnamed.ComponentData

class NotificationsCenterFragment : Fragment(R.layout.iris_notifications_center), NotificationCenterContract.View, IrisNotificationMetrixContract.View {
    private val binding by viewBinding(IrisNotificationsCenterBinding::bind)

    /**
     * Rebuilt in every onViewCreated, so a recreated view gets a presenter tied to the new view
     * lifecycle scope. Reading it before the first onViewCreated throws.
     */
    internal lateinit var presenter: NotificationCenterPresenter
    /**
     * Bound to the view lifecycle, not the fragment's, and shared by the select action and launch
     * content views built in onViewCreated.
     */
    internal lateinit var miradaLifecycle: ComponentData

    /**
     * The lambda reads presenter only when a row is clicked, so the adapter can be created at
     * construction, before presenter exists.
     */
    private val adapter: NotificationsAdapter = NotificationsAdapter { notification ->
        presenter.notificationSelected(notification)
    }

    override fun onStart() {
        super.onStart()
        // Only showNotifications hides the loading view again; showNoResults and showGenericError
        // leave it as it is.
        binding.loadingView.isVisible = true
        presenter.fetchNotifications()
    }

    override fun onStop() {
        super.onStop()
        // Stop receiving notification service updates while not visible
        presenter.serviceListenerRegistrationUseCase.removeListener(presenter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.notificationsList.adapter = adapter
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).also {
            // The !! throws if the separator drawable cannot be resolved.
            it.setDrawable(
                ContextCompat.getDrawable(view.context, R.drawable.list_separator)!!
            )
        }

        binding.notificationsList.addItemDecoration(itemDecoration)

        // Only mobile devices get the dark background; otherwise the view keeps its own
        // background.
        if (isMobile())
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_dark))

        miradaLifecycle = viewLifecycleOwner.lifecycle.createLifecycleBinder()

        val ctx = requireContext()
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        val irisNotificationsUseCase = Assemblers.useCaseAssembler.irisNotificationsUseCase
        // The listener registered here is the one onStop removes through
        // presenter.serviceListenerRegistrationUseCase.
        val singleServiceListenerRegistrationUseCase = Assemblers.useCaseAssembler.getSingleServiceListenerRegistrationUseCase("IrisNotificationsService")
        val selectActionPresenter = SelectActionAssembler.createPresenter(
            SelectActionView(ctx, miradaLifecycle),
            LaunchContentHelper.View(ctx, miradaLifecycle)
        )
        val selectDeliveryToBeShownUseCase = Assemblers.useCaseAssembler.selectDeliveryToBeShownUseCase
        val resolveCoverProductImageUseCase = Assemblers.useCaseAssembler.resolveCoverProductImageUseCase
        // connectionSettings is passed as null when irisPlatform is null.
        val nodeListBuilder = NodeListBuilder(
            selectDeliveryToBeShownUseCase,
            resolveCoverProductImageUseCase,
            AndroidIrisInterface.parentalControl,
            AndroidIrisInterface.irisPlatform?.connectionSettings
        )
        presenter = NotificationCenterPresenter(
            lifeCycleScope = lifecycleScope,
            notificationCenterView = this,
            notificationsUseCase = irisNotificationsUseCase,
            serviceListenerRegistrationUseCase = singleServiceListenerRegistrationUseCase,
            selectActionPresenter = selectActionPresenter,
            nodeListBuilder = nodeListBuilder,
        )
    }

    override fun showNotifications(notifications: List<IrisNotification>) {
        // Submitting a list also hides both error views, so a successful fetch clears an error
        // shown by an earlier one.
        adapter.submitList(notifications)

        this.binding.errorNoResults.isVisible = false
        this.binding.errorGeneric.isVisible = false
        this.binding.loadingView.isVisible = false
    }

    /**
     * This screen ignores node lists.
     */
    override fun showNodes(nodes: List<*>) {}

    override fun showNoResults() {
        this.binding.errorNoResults.isVisible = true
    }

    override fun showGenericError() {
        this.binding.errorGeneric.isVisible = true
    }

    override fun sendNotificationMetrics(id:String, tag:String?) {
        // Marks the click as coming from origin NC before it is reported.
        val notificationInfo = MetrixServiceWrapper.createNotificationInfo(id, tag, NotificationOrigin.NC)
        MetrixServiceWrapper.getInstance().trackNotificationClicked(notificationInfo)
    }
}
