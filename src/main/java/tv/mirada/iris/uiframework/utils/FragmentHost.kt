package tv.mirada.iris.uiframework.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The fragment whose view holds this view, or null when the view is in no fragment.
 */
fun findHost(view: View): Fragment? =
    try {
        FragmentManager.findFragment<Fragment>(view)
    } catch (e: IllegalStateException) {
        null
    }
