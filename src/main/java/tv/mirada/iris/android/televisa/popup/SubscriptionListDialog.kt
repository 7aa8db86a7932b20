/*
 * Shows a dialog that checks whether a subscription type can be offered, loads upgrade packages
 * through the presenter and lists them so the user can pick one. newInstance puts the type and
 * service ids into the fragment arguments, and onCreate reads them back. Each onResume checks the
 * user features and calls one of the view callbacks through presenter.view. A confirmation step
 * may run before presenter.loadUpgrades. The presenter then reports progress, loaded upgrades, a
 * subscribed package or an error, and every final outcome dismisses this dialog.
 */
package tv.mirada.iris.android.televisa.popup

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.common.SubscribableUpgradeAdapter
import tv.mirada.iris.android.androidcomponents.utility.applyInspireStyling
import tv.mirada.iris.android.androidcomponents.utility.showPopup
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.SubscriptionOption
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.ObtainSubscribableUpgradesUseCase
import tv.mirada.iris.presenters.subscriptions.SubscriptionListContract
import tv.mirada.iris.presenters.subscriptions.SubscriptionListPresenter
import tv.mirada.iris.screens.operatorpackage.OperatorPackageFragment
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment
import unnamed.DefaultCallback

class SubscriptionListDialog : AppCompatDialogFragment(),
    MiradaLifecycle,
    SubscriptionListContract.View {
    private var recyclerView: RecyclerView? = null
    private var progressDialog: ProgressDialog? = null
    private var subscriptionType: SubscriptionType? = null
    private var coreServicesIds: String? = null
    /**
     * Starts as an empty list, but onCreate replaces it with the argument, which is null when
     * newInstance got no list.
     */
    private var channelServiceIds: ArrayList<String>? = ArrayList<String>()

    companion object {
        private const val DEFAULT_STATE = 0
        // The type is stored by enum name so onCreate can restore it with valueOf. Null ids are
        // left out of the bundle, so reading them back gives null. The key "channelServiceId" must
        // match the one read in onCreate.
        fun newInstance(
            type: SubscriptionType,
            coreServicesIds: String?,
            channelServiceIds: ArrayList<String>?
        ): SubscriptionListDialog {
            val fragment = SubscriptionListDialog()
            val args = Bundle()
            args.putString("type", type.name)
            coreServicesIds?.let { args.putString("coreServicesIds", it) }
            channelServiceIds?.let { args.putStringArrayList("channelServiceId", it) }
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Built with the fragment, and this instance is passed in both of the first two positions.
     */
    private val presenter: SubscriptionListPresenter = SubscriptionListPresenter(this, this, Assemblers.miradaExecutor,
            ObtainSubscribableUpgradesUseCase(AndroidIrisInterface.subscriptionsService), UseCaseAssembler.getUserFeaturesUseCase())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // A missing "type" leaves subscriptionType null, and then onResume does nothing. A name
        // that matches no enum constant makes valueOf throw IllegalArgumentException.
        subscriptionType = args?.getString("type")?.let { SubscriptionType.valueOf(it) }
        coreServicesIds = args?.getString("coreServicesIds")
        channelServiceIds = args?.getStringArrayList("channelServiceId")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        // Inflated with no parent because AlertDialog.Builder.setView supplies the container.
        val dialogView = (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.multi_line_popup, null, false)
        this.recyclerView = dialogView.findViewById(R.id.multi_line_popup_main_view)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
        }
        builder.setView(dialogView)
        return builder.create().apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            applyInspireStyling(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancels any progress dialog that is still showing so it does not outlive this dialog.
        progressDialog?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to the fragment repeats the feature check and
        // the dialog it leads to.
        subscriptionType?.let {
            val userFeaturesUseCase = presenter.userFeaturesUseCase
            // The hospitality check comes first. When it is enabled, the disabled warning is shown
            // whatever the type is.
            if (userFeaturesUseCase.isHospitalityEnabled()) {
                presenter.view.showDisabledError()
                return@let
            } else if (userFeaturesUseCase.isImpulseSubscriptionEnabled()) {
                val isSubscriptionEnabled = when (it) {
                    SubscriptionType.IMPULSE_NVOD -> userFeaturesUseCase.isImpulseSubscriptionEnabled()
                    SubscriptionType.IMPULSE_EVOD -> userFeaturesUseCase.isImpulseSubscriptionEnabled()
                    SubscriptionType.NPVR_QUOTA_UPGRADE -> userFeaturesUseCase.isNpvrAvailable()
                    SubscriptionType.NPVR_DYNAMIC_QUOTA_CONFIRM_UPGRADE -> userFeaturesUseCase.isNpvrAvailable()
                    SubscriptionType.IMPULSE_REPEAT_CHANNEL -> userFeaturesUseCase.isCatchupAvailable()
                    SubscriptionType.DOWNLOAD_AND_PLAY_EVOD -> userFeaturesUseCase.hasFeature("DNP_AVAILABLE", false)
                    SubscriptionType.START_OVER_EVOD -> {
                        userFeaturesUseCase.hasFeature("NSTARTOVER_AVAILABLE", false)
                    }
                    else -> false
                }
                if (isSubscriptionEnabled) { presenter.view.showConfirmationDialog() } else { presenter.view.showUnavailableError() } } else { presenter.view.showUnavailableError() }
        }
    }

    override fun showProgress() {
        // Not cancelable, so it stays up until onUpgradesLoaded or onDismiss cancels it. Each call
        // replaces the stored reference.
        progressDialog = ProgressDialog(requireContext()).apply {
            setCancelable(false)
            isIndeterminate = false
            setMessage(resources.getString(R.string.please_wait))
        }
        applyInspireStyling(progressDialog!!)
        progressDialog?.show()
    }

    override fun onUpgradesLoaded(upgrades:  List<OperatorPackage?>?) {
        progressDialog?.cancel()
        val adapter = SubscribableUpgradeAdapter(context, upgrades)
        // For NPVR_DYNAMIC_QUOTA_CONFIRM_UPGRADE the clicked value must be a SubscriptionOption
        // with a non-null subscribableId, or the cast or !! throws. Other types pass the value to
        // subscribeSubscriptionOption unchanged.
        val upgradesListener = SubscribableUpgradeAdapter.OnItemClickListener { subscriptionOption ->
            if (subscriptionType == SubscriptionType.NPVR_DYNAMIC_QUOTA_CONFIRM_UPGRADE) {
                presenter.subscribeDynamicNpvrQuota((subscriptionOption as SubscriptionOption).subscribableId!!)
            } else {
                presenter.subscribeSubscriptionOption(subscriptionOption)
            }
        }
        this.recyclerView?.run { this.adapter = adapter }
        dialog?.setTitle(requireContext().resources.getString(R.string.impulsive_subscription_subscribe_options))
        // The listener is set on the adapter class, not on this adapter instance, so the most
        // recent assignment applies.
        SubscribableUpgradeAdapter.onItemClickListener = upgradesListener
    }

    override fun showConfirmationDialog() {
        // Only START_OVER_EVOD and DOWNLOAD_AND_PLAY_EVOD get a message. For every other type,
        // pair is null and upgrades load at once.
        val message: String? = when (subscriptionType) {
            SubscriptionType.START_OVER_EVOD -> requireContext().getString(R.string.startover_popup_desc_service_not_subscribed)
            SubscriptionType.DOWNLOAD_AND_PLAY_EVOD -> requireContext().getString(R.string.dnp_popup_desc_service_not_subscribed)
            else -> null
        }
        // Only DOWNLOAD_AND_PLAY_EVOD gets button labels. START_OVER_EVOD shows its message with
        // no buttons, so loadUpgrades is not reached from that dialog.
        val buttonsString: Pair<Int, Int>? = when (subscriptionType) {
            SubscriptionType.DOWNLOAD_AND_PLAY_EVOD-> Pair(R.string.button_subscribe_download_dialog, R.string.GENERIC_CANCEL)
            else -> null
        }
        val pair = message?.let { Pair(it, buttonsString) }
        if (pair != null) {
            val (message, buttonsNames) = pair
            val positiveButtonId = buttonsNames?.first
            val onConfirm = {
                subscriptionType?.let {
                    presenter.loadUpgrades(coreServicesIds, channelServiceIds, subscriptionType!!) }
            }
            val negativeButtonId = buttonsNames?.second
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(message)
            builder.setCancelable(false)
            // The positive button loads upgrades. The negative button only lets the AlertDialog
            // close itself.
            positiveButtonId?.let { builder.setPositiveButton(it) { _, _ -> onConfirm() } }
            negativeButtonId?.let { builder.setNegativeButton(it) { _, _ -> } }
            val dialog = builder.create()
            applyInspireStyling(dialog)
            dialog.show()
            // No confirmation is needed here, so upgrades load straight away for any non-null
            // type.
            return } else subscriptionType?.let {
            presenter.loadUpgrades(coreServicesIds, channelServiceIds, subscriptionType!!)
        }
    }

    override fun showUnavailableError() {
        // Types without a dedicated message fall back to the generic "no packages" text.
        val message = when (subscriptionType) {
            SubscriptionType.NPVR_DYNAMIC_QUOTA_CONFIRM_UPGRADE -> requireContext().getString(R.string.device_npvr_not_subscribed_message)
            SubscriptionType.START_OVER_EVOD -> requireContext().getString(R.string.startover_popup_desc_service_unavailable)
            SubscriptionType.NPVR_QUOTA_UPGRADE -> requireContext().getString(R.string.iris_error_all_available_quotas_subscribed)
            else -> requireContext().getString(R.string.iris_error_subscription_not_packages)
        }
        showWarningDialog(message)
    }

    private fun showErrorDialog(operatorPackage: OperatorPackage?, error: SubscriptionsError?) {
        // The text is chosen in this order: the fixed quota text for NPVR_QUOTA_UPGRADE, then the
        // server error message, then a description-and-price text built from the package, then the
        // generic "no packages" text.
        val errorParam = if (subscriptionType == SubscriptionType.NPVR_QUOTA_UPGRADE) {
            requireContext().getString(R.string.iris_error_all_available_quotas_subscribed)
        } else if (error?.errorMessage != null) {
            error.errorMessage!!
        } else operatorPackage?.let {
            val packageContext = getContext()
            val symbols = DecimalFormatSymbols()
            // The stored price is divided by the configured currency unit. That unit falls back to
            // 100 when there is no context.
            val currencyUnit = packageContext?.resources?.getInteger(R.integer.sdp_generic_currency_unit) ?: 100
            val price = it.price!! / currencyUnit
            // A whole quotient such as 150 prints as "150", while a fractional one such as 149.5
            // prints as "149.50".
            val format = DecimalFormat(if (price % 1.0 == 0.0) "#" else "0.00")
            // The separator is forced to '.' whatever the device locale uses.
            symbols.decimalSeparator = '.'
            format.decimalFormatSymbols = symbols
            requireContext().getString(R.string.subscription_not_subscribable_msg,
                    it.description,
                    packageContext!!.getString(R.string.currency_name, format.format(price)))
        } ?: requireContext().getString(R.string.iris_error_subscription_not_packages)
        // Only the quota upgrade gets a title. Other types show the error without one.
        val title: Int? = when (subscriptionType) {
            SubscriptionType.NPVR_QUOTA_UPGRADE -> R.string.iris_error_subscription_quota_subscribed_title
            else -> null
        }

        // A null code sends the quota case to the plain popup. Otherwise the BSS code is used only
        // when there is a server message and the type is OPERATOR_BSS_GENERIC, and the generic
        // code is used in all other cases.
        val code: Int? = when (subscriptionType) {
            SubscriptionType.NPVR_QUOTA_UPGRADE -> null
            else -> {
                if (error?.errorMessage != null && error.type == SubscriptionsError.Type.OPERATOR_BSS_GENERIC) R.string.iris_error_subscription_bss_issue_error_code
                else R.string.iris_error_subscription_not_packages_code }
        }
        if (code != null) {
            val fragmentManager = childFragmentManager
            // The styling is set through the class, so it is shared by every ErrorDialogFragment.
            // Resetting it keeps a style set elsewhere from applying to this dialog.
            ErrorDialogFragment.styling = DefaultCallback(7)
            // Only one error fragment is shown at a time
            val existingFragment = fragmentManager.findFragmentByTag("errorFragment")
            if ((existingFragment as? ErrorDialogFragment) == null) {
                val errorFragment = ErrorDialogFragment.newInstanceWithMessage(title, errorParam, null, code)
                // Closing the error dialog also dismisses this subscription dialog.
                errorFragment.listener = ErrorDialogFragment.ErrorDialogInterface { dismiss() }
                errorFragment.show(fragmentManager, "errorFragment")
            }
        } else childFragmentManager.showPopup(message = errorParam, title = title?.let { getString(it) }, listener = { dismiss() })

    }

    /**
     * Both the accept button and cancelling the warning dismiss this fragment, so every warning
     * ends the flow.
     */
    private fun showWarningDialog(message: String?) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(message)
        builder.setTitle(R.string.alert_dialog_warning_title)
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.GENERIC_ACCEPT) { _, _ -> dismiss() }
        builder.setOnCancelListener { dismiss() }
        val dialog = builder.create()
        applyInspireStyling(dialog)
        dialog.show()
    }

    /**
     * Passes neither a package nor an error, so the text is the quota text or the generic one.
     */
    override fun showEmptyListError() {
        val error = getString(R.string.iris_error_subscription_not_packages_subcode_empty_list)
        showErrorDialog( null, null)
    }

    override fun showRequestError(error: SubscriptionsError?) {
        val subcode = getString(R.string.iris_error_subscription_not_packages_subcode_request_error)
        showErrorDialog( null, error)
    }

    /**
     * Passing the package lets showErrorDialog build the description-and-price message, unless the
     * type is NPVR_QUOTA_UPGRADE.
     */
    override fun onNoPackagesAvailable(operatorPackage: OperatorPackage?) {
        val subcode = getString(R.string.iris_error_subscription_not_packages_subcode_no_upgrades_available)
        showErrorDialog( operatorPackage, null)
    }

    override fun onPackageSubscribed(operatorPackage: OperatorPackage) {
        // Broadcasts the subscribed package within the app through LocalBroadcastManager, then
        // closes this dialog.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(OperatorPackageFragment.createIntent(operatorPackage))
        dismiss()
    }

    /**
     * Reached from onResume when hospitality mode is on.
     */
    override fun showDisabledError() {
        val message = requireContext().getString(R.string.IRIS_ERROR_DISABLED_OPTION)
        showWarningDialog(message)
    }
}
