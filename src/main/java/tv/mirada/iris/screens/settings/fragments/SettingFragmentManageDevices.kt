/*
 * Lists the household's devices and opens a device's detail when one is tapped. The fragment is
 * the view side of a presenter: onViewCreated wires the list to the adapter, builds the presenter
 * over the device repository and asks it to load. The presenter then calls back showLoading,
 * hideLoading, showDevices, showEmptyState or showError, and the disconnect-all button forwards
 * its click to the presenter.
 */
package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.presenters.SettingFragmentManageDevicesContract
import tv.mirada.iris.presenters.SettingFragmentManageDevicesPresenter
import tv.mirada.iris.screens.settings.interfaces.SettingsSubFragment
import tv.mirada.iris.screens.settings.views.DeviceListAdapter
import tv.mirada.iris.screens.settings.views.DisconnectAllDevicesButtonView

/**
 * The device management page of the settings: the household's devices; a tap opens one's detail.
 */
class SettingFragmentManageDevices : Fragment(), SettingFragmentManageDevicesContract.View, SettingsSubFragment {

    /**
     * This is set by attachToFragment. While it is null, showDevice does nothing.
     */
    private var host: PreferenceFragment? = null
    /**
     * The adapter is built with the fragment, so it exists before any view. Its row click hands
     * the tapped device to showDevice.
     */
    private val adapter = DeviceListAdapter { showDevice(it) }
    private lateinit var presenter: SettingFragmentManageDevicesPresenter

    override fun attachToFragment(fragment: PreferenceFragment) {
        host = fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_setting_manage_devices, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.manage_devices_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SettingFragmentManageDevices.adapter
        }
        // The as? cast yields null when the interface's repository is not a DeviceRepository, so
        // the presenter may receive null.
        presenter = SettingFragmentManageDevicesPresenter(this, AndroidIrisInterface.deviceRepository as? DeviceRepository)
        // The presenter must be assigned before the button listener below can use it, and the list
        // must be wired before loading so that results have an adapter to go into.
        presenter.loadDevices()
        (view as ViewGroup).addView(
            DisconnectAllDevicesButtonView(view.context).apply {
                // If getButton returns null, no click action is set. The button view is pinned
                // full width to the bottom of the root with FrameLayout layout params.
                getButton()?.setOnClickListener { presenter.disconnectAllDevices() }
            },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
    }

    override fun showEmptyState() {
        showMessage(R.string.manage_devices_empty)
    }

    override fun showError() {
        showMessage(R.string.manage_devices_error)
    }

    /**
     * The view lookups are null-guarded, so a presenter callback that arrives after the view is
     * gone changes nothing.
     */
    override fun showLoading() {
        view?.findViewById<ProgressBar>(R.id.manage_devices_loading)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        view?.findViewById<ProgressBar>(R.id.manage_devices_loading)?.visibility = View.GONE
    }

    override fun showDevices(devices: List<DeviceModel>) {
        // This hides any empty or error message left from an earlier result before the new list
        // appears.
        view?.findViewById<TextView>(R.id.manage_devices_message)?.visibility = View.GONE
        adapter.submitList(devices)
    }

    override fun showDevice(device: DeviceModel) {
        host?.navigateToSubFragment(DeviceDetailFragment(device), null, null)
    }

    /**
     * The empty and error states share this method. It clears the list first, so old devices do
     * not stay under the message, then sets and shows the text.
     */
    private fun showMessage(textRes: Int) {
        adapter.submitList(emptyList())
        view?.findViewById<TextView>(R.id.manage_devices_message)?.apply {
            setText(textRes)
            visibility = View.VISIBLE
        }
    }
}
