package tv.mirada.iris.uiframework.permissions.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.telephony.TelephonyManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import tv.mirada.iris.assembler.Assemblers

import unnamed.PresenterCallback3

/**
 * The device's location as far as the app needs it: whether it may read it and the country the
 * device is in. Listeners hear the country code once it is known.
 */
class IrisLocation private constructor() {

    /**
     * Told about the location settings check, the country found, or a failure to find one.
     */
    interface IrisLocationListener {

        fun onLocationSettingsResult(status: Int)

        fun onLocationReceived(countryCode: String)

        fun onLocationError()
    }

    /**
     * A screen that can ask the user for the location permissions that playback needs.
     */
    interface IrisLocationPermissionsPopup {

        fun showLocationPermissionFor(callback: PresenterCallback3)

        fun showGpsLocationPermission()

        fun showWifiLocationPermission()
    }

    private val listeners = LinkedHashSet<IrisLocationListener>()

    private val context: Context
        get() = Assemblers.applicationContext

    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    fun requestLocationPermission(context: Context) {
        if (context is Activity) {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                1001
            )
        }
    }

    /**
     * Tells the listeners 1 when a location provider is on, 0 when none is.
     */
    fun checkLocationSettings(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val enabled = manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        listeners.toList().forEach { it.onLocationSettingsResult(if (enabled) 1 else 0) }
    }

    /**
     * The upper-case ISO country code of the network the device is on, "" while unknown.
     */
    fun getCountryCode(): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephony?.networkCountryIso?.uppercase() ?: ""
    }

    fun startListening(listener: IrisLocationListener) {
        listeners.add(listener)
        val countryCode = getCountryCode()
        if (countryCode.isNotEmpty()) listener.onLocationReceived(countryCode) else listener.onLocationError()
    }

    fun stopListening(listener: IrisLocationListener) {
        listeners.remove(listener)
    }

    companion object {

        private val shared by lazy { IrisLocation() }

        @JvmStatic
        fun getInstance(): IrisLocation = shared
    }
}
