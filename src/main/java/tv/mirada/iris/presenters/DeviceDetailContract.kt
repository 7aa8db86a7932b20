package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.DeviceModel

/**
 * The detail screen of one of the user's devices: it stops the device's playback or unprovisions
 * it.
 */
interface DeviceDetailContract {
    interface View {
        /**
         * The device changed (its reservation was deleted, for example): show it again.
         */
        fun onDeviceRefreshed(refreshDevice: DeviceModel)

        /**
         * The device is gone: leave the screen.
         */
        fun close()
    }

    interface Presenter
}
