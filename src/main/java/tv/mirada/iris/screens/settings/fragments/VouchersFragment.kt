/*
 * Shows the settings voucher list and hands loading to VouchersFragmentPresenter, which calls back
 * through the VoucherSettingsContract.View methods to show vouchers, the empty state or a detail
 * dialog. onCreateView builds the presenter from the background tasks service, the vouchers
 * service and the user service, so the presenter exists before onStart uses it. onStart then
 * creates a fresh adapter, attaches it to the list and subscribes the presenter's interactor,
 * whose first callback asks for vouchers. Voucher rows report clicks back through
 * VouchersAdapter.Callback.
 */
package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.VouchersRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.FragmentSettingsVouchersBinding
import tv.mirada.iris.domain.VouchersUseCase
import tv.mirada.iris.presenters.VoucherSettingsContract
import tv.mirada.iris.screens.settings.vouchers.VouchersAdapter
import tv.mirada.iris.screens.settings.vouchers.VouchersDetailDialog
import tv.mirada.iris.screens.settings.vouchers.VouchersFragmentPresenter
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.viewBinding

class VouchersFragment : Fragment(),
    VoucherSettingsContract.View,
    VouchersAdapter.Callback {
    private val binding by viewBinding(FragmentSettingsVouchersBinding::bind)
    /**
     * Recreated on every onStart, so showVouchers relies on onStart having run first.
     */
    private lateinit var adapter: VouchersAdapter
    private lateinit var presenter: VouchersFragmentPresenter
    /**
     * A null activeVouchers makes submitList clear the rows, and the loading and empty views are
     * hidden so only the list remains.
     */
    override fun showVouchers(activeVouchers: List<Voucher>?, expiredVouchers: List<Voucher>) {
        runOnViewLifecycle {
            binding.loadingScreens.root.setVisible(false)
            binding.errorEmptyList.setVisible(false)
            binding.lstVouchers.setVisible(true)
            adapter.submitList(activeVouchers)
        }
    }

    /**
     * Does the reverse of showVouchers: it hides the loading view and the list, then shows the
     * empty message.
     */
    override fun showEmptyState() {
        binding.apply {
            loadingScreens.root.setVisible(false)
            lstVouchers.setVisible(false)
            errorEmptyList.setVisible(true)
        }
    }

    /**
     * Shown on the activity's fragment manager under the tag vouchers-popup; requireActivity
     * throws if the fragment is detached.
     */
    override fun showVoucherDetail(voucher: Voucher) {
        val activity = requireActivity()
        val dialog = VouchersDetailDialog()
        dialog.voucher = voucher
        dialog.show(activity.supportFragmentManager, "vouchers-popup")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        presenter = VouchersFragmentPresenter(
            AndroidIrisInterface.backgroundTasksService,
            this,
            VouchersUseCase(
                AndroidIrisInterface.vouchersService as VouchersRepository,
                AndroidIrisInterface.userService
            )
        )
        return inflater.inflate(R.layout.fragment_settings_vouchers, container, false)
    }

    override fun onStart() {
        super.onStart()
        binding.btnAddVouchers.setVisible(false)
        adapter = VouchersAdapter(this@VouchersFragment)
        binding.lstVouchers.adapter = adapter
        // The list view can outlive a stop and start, so the divider is added only once instead of
        // stacking on each restart.
        if (binding.lstVouchers.itemDecorationCount == 0) {
            binding.lstVouchers.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
        // The first lambda requests vouchers from the presenter; the second and third both end in
        // onVouchersLoaded.
        presenter.interactor.subscribe(
            { presenter.getVouchers() },
            { presenter.onVouchersLoaded() },
            { presenter.onVouchersLoaded() }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isMobile()) {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_dark))
        }
    }

    companion object
}
