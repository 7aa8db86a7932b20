/*
 * Dismisses every DialogFragment in a fragment manager and, recursively, in each fragment's child
 * manager, ignoring any failed dismiss.
 */
package tv.mirada.iris.uiframework.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

fun dismissAllDialogs(manager: FragmentManager) {
    manager.fragments.forEach { fragment ->
        try {
            (fragment as? DialogFragment)?.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            // A failed dismiss must not stop the others
        }
        dismissAllDialogs(fragment.childFragmentManager)
    }
}
