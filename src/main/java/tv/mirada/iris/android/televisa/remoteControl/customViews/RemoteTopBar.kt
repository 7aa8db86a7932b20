/*
 * Declares a top-bar layout type with a nullable binding getter, a channel-bar focus setter and a
 * listener interface held in a late-initialized field.
 */
package tv.mirada.iris.android.televisa.remoteControl.customViews

import androidx.constraintlayout.widget.ConstraintLayout
import tv.mirada.iris.android.televisa.databinding.RemoteControlParentTopbarBinding

class RemoteTopBar protected constructor() : ConstraintLayout(null, null) {
    val binding: RemoteControlParentTopbarBinding?
        get() = null

    fun setChannelBarFocus(focus: Boolean) {
        if (focus) {
            throw NullPointerException()
        } else {
            throw NullPointerException()
        }
    }

    interface TopBarListener
    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mListener: TopBarListener
}
