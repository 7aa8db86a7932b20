package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewUtils {

    /** Inflates layout into parent, attached to it when attach is true; returns the root. */
    @JvmStatic
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int, attach: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, attach)

    /** VISIBLE when visible, GONE otherwise; a null view is left alone. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
