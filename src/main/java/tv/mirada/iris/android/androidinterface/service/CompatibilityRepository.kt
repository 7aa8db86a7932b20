/*
 * Declares a compatibility check service with listener registration, a yes-or-no compatibility
 * query and a nested data source that runs the check for a device key and OS version.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.compatibility.CompatibilityResult

interface CompatibilityRepository {
    /**
     * The empty companion object lets extension functions be declared on CompatibilityRepository
     * itself.
     */
    companion object;

    enum class CompatibilityDeviceType(val code:String) {
        HANDHELD("A"),
        STB("S"),
        ANDROIDTV("D")
    }

    fun addListener(listener: ServiceListener): Boolean

    fun removeListener(listener: ServiceListener)

    fun isCompatible():Boolean
    interface CompatibilityDataSource: RetrofitService {
        fun init()
        fun checkCompatibility(deviceKey: String, osVersion: String): CompatibilityResult
    }
}
