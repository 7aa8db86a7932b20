/*
 * Shows one operator subscription package and drives its purchase through
 * OperatorPackagePresenter. onViewCreated builds the use cases and the presenter, then gives it
 * either a package object taken from the arguments or a package id to look up. The presenter calls
 * back into the View methods to fill in the title, price, image, services list and description,
 * and to open the confirmation, PIN, success and error dialogs. The PinPopupListener callbacks
 * send the entered PIN back to presenter.confirmSubscription. Dismissing the success dialog pops
 * the back stack to "BACK_TO_GRID", while the error and not-found dialogs pop a single entry.
 */
package tv.mirada.iris.screens.operatorpackage

import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode
import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.lockOrientation
import tv.mirada.iris.android.androidcomponents.utility.showAlertDialog
import tv.mirada.iris.android.androidcomponents.utility.createAlertDialog
import tv.mirada.iris.android.androidcomponents.utility.showConfirmationPopup
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidcomponents.utility.applyDialogDefaults
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorService
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.databinding.OperatorPackageLayoutBinding
import tv.mirada.iris.android.televisa.toolbar.ToolbarController
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ToolbarAssembler
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.FindOperatorPackageUseCase
import tv.mirada.iris.domain.PurchasesPinRequiredUseCase
import tv.mirada.iris.domain.RequestUpgradeUseCase
import tv.mirada.iris.presenters.OperatorPackageContract
import tv.mirada.iris.presenters.OperatorPackagePresenter
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isNotMobile
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.viewBinding

class OperatorPackageFragment : Fragment(R.layout.operator_package_layout),
    OperatorPackageContract.View, PinPopupListener {
    companion object {
        private const val ARG_OPERATOR_PACKAGE = "ARG_OPERATOR_PACKAGE"
        private const val ARG_OPERATOR_PACKAGE_ID = "ARG_OPERATOR_PACKAGE_ID"
        /**
         * Puts only the package object into the extras, under ARG_OPERATOR_PACKAGE. onViewCreated
         * reads ARG_OPERATOR_PACKAGE_ID only when no package object is found.
         */
        fun createIntent(pkg: OperatorPackage): Intent {
            return Intent("OPERATOR_SCREEN_TAG").apply {
                putExtras(
                    bundleOf(
                        ARG_OPERATOR_PACKAGE to pkg,
                    ),
                )
            }
        }
    }

    /**
     * Binds the layout passed to the Fragment constructor. Every View callback below writes to the
     * screen through it.
     */
    private val binding by viewBinding(OperatorPackageLayoutBinding::bind)
    /**
     * Assigned in onViewCreated before any click listener is set. A callback that runs before that
     * point would throw UninitializedPropertyAccessException.
     */
    private lateinit var presenter: OperatorPackagePresenter
    /**
     * Created at the end of onViewCreated, which is why the description click handler reaches it
     * through a safe call.
     */
    private var toolbarController: ToolbarController? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.lockOrientation(OrientationMode.DEVICE_TYPE)
        val purchasesPinRequiredUseCase =
            PurchasesPinRequiredUseCase(UseCaseAssembler.activeProfileUseCase())
        val requestUpgradeUseCase = RequestUpgradeUseCase(AndroidIrisInterface.subscriptionsService)
        val validateSubscriberPinUseCase = UseCaseAssembler.validateSubscriberPinUseCase()
        val userFeaturesUseCase = UseCaseAssembler.getUserFeaturesUseCase()
        val findOperatorPackageUseCase = FindOperatorPackageUseCase(
            AndroidIrisInterface.subscriptionsService,
            AndroidIrisInterface.purchaseService as PurchaseRepository,
        )
        // Passing viewLifecycleOwner.lifecycleScope ties any coroutines the presenter launches to
        // the view's lifecycle, so they are cancelled when the view is destroyed.
        presenter = OperatorPackagePresenter(
            this,
            viewLifecycleOwner.lifecycleScope,
            requestUpgradeUseCase,
            purchasesPinRequiredUseCase,
            validateSubscriberPinUseCase,
            userFeaturesUseCase,
            findOperatorPackageUseCase
        )

        // The is-check also covers missing arguments. If there is neither a package nor an id
        // string, the presenter is given nothing to load.
        val operatorPackage = arguments?.get(ARG_OPERATOR_PACKAGE)
        if (operatorPackage is OperatorPackage) {
            presenter.bindPackage(operatorPackage)
        } else {
            arguments?.getString(ARG_OPERATOR_PACKAGE_ID)?.let {
                presenter.start(it)
            }
        }

        binding.subscribeButton.setOnClickListener {
            presenter.initSubscription()
        }

        // Tapping expands the description. It removes the fade shader that collapseDescription set
        // and raises the line limit from 3 to 9 on mobile, or from 4 to 6 elsewhere.
        binding.descriptionTextView.setOnClickListener {
            toolbarController?.showBackButton(!isNotMobile())
            binding.descriptionTextView.paint.shader = null
            when (isMobile()) {
                true -> {
                    binding.descriptionTextView.maxLines = 9
                }
                false -> {
                    binding.descriptionTextView.maxLines = 6
                }
            }
        }

        toolbarController = ToolbarAssembler.createToolbarController(this)
        toolbarController?.showBackButton(isNotMobile())
        // The toolbar is 40% opaque on non-mobile devices and fully opaque on mobile.
        toolbarController?.setBackgroundAlpha(if (isNotMobile()) 0.4f else 1f)
    }

    override fun showMessage(message: String?) {
        // Every new description is collapsed again, which also resets the fade after an earlier
        // expand.
        binding.descriptionTextView.text = message
        binding.collapseDescription()
    }

    /**
     * The loading view and the content container are never visible at the same time.
     */
    override fun setLoading(isLoading: Boolean) {
        binding.loadingView.setVisible(isLoading)
        binding.container.setVisible(!isLoading)
    }

    override fun showPackages(packages: List<OperatorService>, type: SubscriptionType?) {
        // With no services, a VOD package gets the on-demand text and any other type clears the
        // subtitle. Otherwise the count is formatted into the string, so 12 services pass "12".
        binding.subtitleTextView.text = if (packages.isEmpty()) {
            if (type == SubscriptionType.VOD) {
                getString(R.string.impulsive_subscription_ondemand_content)
            } else {
                null
            }
        } else {
            getString(
                R.string.impulse_subscription_channel_number,
                packages.count().toString()
            )
        }
        // A new adapter is built on each call. The channels title and list are hidden when the
        // list is empty.
        binding.channelsRecyclerView.adapter = ServicesAdapter(requireContext(), packages)
        binding.channelsTitle.setVisible(packages.isNotEmpty())
        binding.channelsRecyclerView.setVisible(packages.isNotEmpty())
    }

    override fun showImages(images: Images?) {
        val requestManager = ImageDownloader.with(context)
        // Uses the package's background image.
        requestManager.locator = ImageHelper.getImageLocator(images, Images.Type.BACKGROUND, context)
        requestManager.display(binding.subscriptionImage)
    }

    /**
     * Reuses the error dialog with no error code, so dismissing it leaves this screen through
     * popBackStack.
     */
    override fun showEmpty() {
        showSubscriptionMessage(
            null,
            requireContext().getString(R.string.iris_warning_purchases_network_package_not_found)
        )
    }

    /**
     * Cancelling does nothing, so the user stays on the package screen.
     */
    override fun onPinCancelled() {
    }

    override fun onPinEntered(pin: String?) {
        // A null PIN becomes an empty string, so this path never sends null, unlike the
        // non-upgrade path in showPriceDetails.
        presenter.confirmSubscription(pin ?: "")
    }

    override fun showTitle(title: String?) {
        binding.subscriptionTitle.text = title
    }

    override fun hideLoading() {
        val context = requireContext()
        val message = context.resources.getString(R.string.iris_error_reintroduce_password)
        // Shows the password re-entry prompt on childFragmentManager with this fragment as
        // listener, so the answer arrives in onPinEntered or onPinCancelled.
        showConfirmationPopup(
            context,
            childFragmentManager,
            message,
            false,
            this,
            R.string.purchase_popup_purchase_button,
            true
        )
    }

    override fun showPriceDetails(name: String?, price: Double?, isUpgrade: Boolean) {
        // A null price is formatted as 0.0.
        val message = getString(
            R.string.subscription_confirmation_popup_msg,
            name,
            CoreDeliveryHelper.formatPrice(price ?: 0.0, requireContext())
        )
        // Only upgrades ask for confirmation; other purchases go straight to confirmSubscription
        // with a null PIN. The popup is hosted on parentFragmentManager, unlike the one in
        // hideLoading.
        if (isUpgrade) {
            showConfirmationPopup(
                context,
                parentFragmentManager,
                message,
                false,
                this,
                R.string.impulsive_subscription_confirm_subscription,
                false
            )
        } else {
            presenter.confirmSubscription(null)
        }
    }

    override fun showOperatorPackage(operatorPackage: OperatorPackage) {
        val alert = requireContext().createAlertDialog(
            null,
            null,
            getString(R.string.impulsive_subscription_confirmation_message),
            R.string.GENERIC_ACCEPT,
            { dialog, _ -> dialog.dismiss() },
            null,
            null,
            null,
            null,
        ).create()
        // Dismissal pops back to the "BACK_TO_GRID" entry and, because of
        // POP_BACK_STACK_INCLUSIVE, removes that entry too.
        alert.setOnDismissListener {
            parentFragmentManager.popBackStack(
                "BACK_TO_GRID",
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
        alert.applyDialogDefaults()
        alert.show()

        // The purchase is tracked as soon as the dialog is shown, without waiting for it to be
        // dismissed.
        val info = MetrixServiceWrapper.createPurchaseEventInfo(null, null, operatorPackage)
        MetrixServiceWrapper.getInstance().trackPurchase(info)
    }

    override fun showPrice(price: Double?) {
        val formatedPrice = CoreDeliveryHelper.formatPrice(price ?: 0.0, requireContext())
        binding.subscribeButton.text = getString(
            R.string.impulsive_subscription_price,
            formatedPrice
        )
    }

    override fun showUpgradeError(
        error: SubscriptionsError?,
        response: SubscriptionUpgrade?,
        operatorPackage: OperatorPackage,
    ) {
        // getErrorMessage returns the text to show and an optional string resource id for the
        // error code.
        val (message, errorCode) = UpgradeResponseErrorHelper.getErrorMessage(
            requireContext(), response, error
        )
        childFragmentManager.showErrorPopup(message, errorCode)
        val info = MetrixServiceWrapper.createPurchaseEventInfo(null, null, operatorPackage)
        // The tracked event's purchaseReference is the error code text, or null when there is no
        // code.
        info.purchaseReference = errorCode?.let { getString(errorCode) }
        MetrixServiceWrapper.getInstance().trackPurchase(info)
    }

    override fun close() {
        val message = getString(R.string.IRIS_ERROR_DISABLED_OPTION)
        // Accept only dismisses the alert; nothing here removes the fragment or changes the back
        // stack.
        requireActivity()
            .showAlertDialog(
                R.string.alert_dialog_error_title,
                null,
                message,
                R.string.GENERIC_ACCEPT,
                { dialog, _ -> dialog.dismiss() },
                null,
                null,
            )
    }

    override fun showSubscriptionError(
        error: SubscriptionsError?,
        payload: SubscriptionUpgrade?,
    ) {
        // Resolved the same way as in showUpgradeError, but it is shown through
        // showSubscriptionMessage, so dismissing it pops this screen and nothing is tracked.
        val (message, errorCode) = UpgradeResponseErrorHelper.getErrorMessage(
            requireContext(), payload, error
        )
        showSubscriptionMessage(errorCode, message)
    }

    // Limits the description and fades out its last lines when the text overflows.
    private fun OperatorPackageLayoutBinding.collapseDescription() {
        // The collapsed limit is 3 lines on mobile and 4 elsewhere.
        when (isMobile()) {
            true -> {
                descriptionTextView.maxLines = 3
            }
            false -> {
                descriptionTextView.maxLines = 4
            }
        }
        // lineCount and height can be trusted only after a finished layout. Otherwise the check
        // waits for the next layout pass.
        if (descriptionTextView.isLaidOut && !descriptionTextView.isLayoutRequested) {
            // For example, 6 laid-out lines against a limit of 3 means text is hidden, so the fade
            // is applied.
            if (descriptionTextView.maxLines < descriptionTextView.lineCount) {
                // An alpha of 30 out of 255 leaves the text colour faint at the bottom edge.
                val transparent = ColorUtils.setAlphaComponent(descriptionTextView.currentTextColor, 30)
                // The vertical gradient runs over the bottom 34dp, from the full text colour to
                // the faint one. CLAMP keeps the lines above it at full colour.
                descriptionTextView.paint.shader = LinearGradient(
                    0f,
                    descriptionTextView.height.toFloat() - 34.dpToPx(resources), 0f, descriptionTextView.height.toFloat(),
                    descriptionTextView.currentTextColor, transparent, Shader.TileMode.CLAMP,
                )
                // The view can take focus only while there is hidden text to expand.
                descriptionTextView.isFocusable = true
            } else {
                descriptionTextView.paint.shader = null
                descriptionTextView.isFocusable = false
            }
        } else {
            descriptionTextView.addOnLayoutChangeListener(object :
                View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Removing the listener first makes the check run once, rather than again on
                    // every later layout.
                    v.removeOnLayoutChangeListener(this)
                    if (descriptionTextView.maxLines < descriptionTextView.lineCount) {
                        val transparent = ColorUtils.setAlphaComponent(descriptionTextView.currentTextColor, 30)
                        descriptionTextView.paint.shader = LinearGradient(
                            0f,
                            descriptionTextView.height.toFloat() - 34.dpToPx(resources), 0f, descriptionTextView.height.toFloat(),
                            descriptionTextView.currentTextColor, transparent, Shader.TileMode.CLAMP,
                        )
                        descriptionTextView.isFocusable = true
                    } else {
                        descriptionTextView.paint.shader = null
                        descriptionTextView.isFocusable = false
                    }
                }
            },
            )
        }
    }

    /**
     * Shows an alert with the error title, the optional error code text and the message.
     * Dismissing it pops one back stack entry, which leaves this screen.
     */
    private fun showSubscriptionMessage(errorCodeId: Int?, message: String) {
        val upgradeDialog = requireContext().createAlertDialog(
            requireContext().getString(R.string.alert_dialog_error_title),
            errorCodeId?.let { getString(it) },
            message,
            R.string.GENERIC_ACCEPT,
            { dialog, _ -> dialog.dismiss() },
            null,
            null,
            null,
            null,
        ).create()
        upgradeDialog.setOnDismissListener {
            parentFragmentManager.popBackStack()
        }
        upgradeDialog.applyDialogDefaults()
        upgradeDialog.show()
    }
}
