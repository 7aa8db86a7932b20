package tv.mirada.iris.uiframework.components.ads

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The saved state of an ads component: the banner position and the video time, -1 for none.
 */
@Parcelize
data class AdsState(val position: Int, val time: Long) : Parcelable
