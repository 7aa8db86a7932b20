package tv.mirada.iris.uiframework.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Whether the view shows any text: a TextView whose text is not blank, or a ViewGroup with such a
 * view among its descendants.
 */
fun View.hasText(): Boolean = when (this) {
    is TextView -> !text.isNullOrBlank()
    is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText() }
    else -> false
}
