// Device stand-in: no location service here; the location checks that playback asks for come with their screens.
package tv.mirada.iris.android.location

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.androidinterface.service.PlaybackConcurrencyService

/**
 * Gives the playback checks the device's location (Assemblers.irisLocationManager).
 */
class IrisLocationManager(
    private val context: Context,
    private val playbackConcurrencyService: PlaybackConcurrencyService?
) {

    /**
     * A popup asking the user to let the app use the device's location for playback; [callback]
     * hears whether it was allowed.
     */
    fun locationPermissionPopup(context: Context, callback: (Boolean) -> Unit): Dialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.location_permission_popup_title)
            .setMessage(R.string.location_permission_popup_message)
            .setPositiveButton(R.string.location_permission_allow) { _, _ -> callback(true) }
            .setNegativeButton(R.string.location_permission_deny) { _, _ -> callback(false) }
            .create()

    /**
     * A popup telling the user to turn on the device's location; its button opens the location
     * settings.
     */
    fun gpsPermissionPopup(context: Context): Dialog =
        settingsPopup(context, R.string.gps_disabled_popup_title, R.string.gps_disabled_popup_message,
            Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    /**
     * A popup telling the user to connect to Wi-Fi; its button opens the Wi-Fi settings.
     */
    fun wifiPermissionPopup(context: Context): Dialog =
        settingsPopup(context, R.string.wifi_required_popup_title, R.string.wifi_required_popup_message,
            Settings.ACTION_WIFI_SETTINGS)

    private fun settingsPopup(context: Context, titleRes: Int, messageRes: Int, action: String): Dialog =
        AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(R.string.go_to_settings_action) { _, _ ->
                context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
