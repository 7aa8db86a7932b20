/*
 * A global-layout listener tied to a button and the expanded controls activity, whose class runs
 * ClassInitializer.onInitialize on load and whose callback is bodied through JNI.
 */
package tv.mirada.iris.android.cast

import loader.ClassInitializer

import android.view.ViewTreeObserver
import android.widget.Button

class ButtonLayoutListener(private val button: Button, private val activity: ExpandedControlsActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        init {
            ClassInitializer.onInitialize(ButtonLayoutListener::class.java)
        }
    }

    external override fun onGlobalLayout()
}
