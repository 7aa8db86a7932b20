package tv.mirada.iris.android.shared

import tv.mirada.iris.uiframework.utils.isStb
import tv.mirada.iris.uiframework.utils.isTablet

/**
 * The target the platform's elements (pages, adverts) are served for on this device.
 */
object ElementsTargets {

    /**
     * "tablet" on a tablet, "stb" on a set-top box, "phone" otherwise.
     */
    fun deviceTarget(): String = when {
        isTablet() -> "tablet"
        isStb() -> "stb"
        else -> "phone"
    }
}
