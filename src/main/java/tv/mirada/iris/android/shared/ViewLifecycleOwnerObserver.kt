package tv.mirada.iris.android.shared

import unnamed.LifecycleOwner
import unnamed.ObserverState
import unnamed.ne

class ViewLifecycleOwnerObserver(val state: ObserverState) : ne {
    /**
     * Throws if a callback is set while value is null, for example on a second call after release.
     */
    override fun l(owner: LifecycleOwner) {

        // Invoke the callback
        state.callback?.invoke(requireNotNull(state.value))

        // Release the held value
        state.value = null
    }
}
