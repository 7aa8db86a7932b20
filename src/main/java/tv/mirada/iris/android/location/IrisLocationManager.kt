// Device stand-in: no location service here; the location checks that playback asks for come with their screens.
package tv.mirada.iris.android.location

import android.content.Context
import tv.mirada.iris.android.androidinterface.service.PlaybackConcurrencyService

/**
 * Gives the playback checks the device's location (Assemblers.irisLocationManager).
 */
class IrisLocationManager(
    private val context: Context,
    private val playbackConcurrencyService: PlaybackConcurrencyService?
)
