package tv.mirada.iris.uiframework.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

/**
 * Runs [command] on the main thread while this fragment's view exists (nothing when it has none).
 */
fun Fragment.runOnViewLifecycle(command: Runnable) {
    runOnViewLifecycle(this, command)
}

/**
 * Runs [action] once this fragment has a view: at once when it has one, otherwise as soon as
 * onCreateView has given it one.
 */
fun Fragment.doAfterOnCreateView(action: () -> Unit) {
    if (view != null) {
        action()
        return
    }
    val liveData = viewLifecycleOwnerLiveData
    liveData.observeForever(object : Observer<androidx.lifecycle.LifecycleOwner?> {
        override fun onChanged(owner: androidx.lifecycle.LifecycleOwner?) {
            if (owner != null) {
                liveData.removeObserver(this)
                action()
            }
        }
    })
}
