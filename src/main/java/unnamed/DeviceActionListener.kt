package unnamed

import android.content.DialogInterface

import tv.mirada.iris.screens.settings.fragments.DeviceDetailFragment

/**
 * The confirm button of a device detail dialog: [action] 0 unprovisions the fragment's device,
 * 1 stops its playback (deletes its reservation).
 */
class DeviceActionListener(
    private val fragment: DeviceDetailFragment,
    private val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> fragment.presenter.unprovisionDevice(fragment.device)
            1 -> fragment.presenter.deleteReservation(fragment.device)
        }
    }
}
