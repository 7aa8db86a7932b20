/*
 * Hands a held value to a callback once the observed lifecycle owner is destroyed, then drops the
 * reference.
 */
package tv.mirada.iris.android.shared

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.ObserverState

class ViewLifecycleOwnerObserver(val state: ObserverState) : DefaultLifecycleObserver {
    /**
     * The value is checked only when a callback is set, and a null value then throws
     * IllegalArgumentException.
     */
    override fun onDestroy(owner: LifecycleOwner) {

        // Invoke the callback
        state.callback?.invoke(requireNotNull(state.value))

        // Release the held value
        state.value = null
    }
}
