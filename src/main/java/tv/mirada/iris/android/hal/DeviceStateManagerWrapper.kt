/*
 * Lets non-suspending callers start service.setDeviceEnabled on GlobalScope; it returns at once
 * and discards the result.
 */
package tv.mirada.iris.android.hal

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceStateManagerWrapper(private val service: DeviceStateService) {

    fun setDeviceEnabled(
        enabled: Boolean
    ) {
        GlobalScope.launch {
            service.setDeviceEnabled(enabled)
        }
    }

}
