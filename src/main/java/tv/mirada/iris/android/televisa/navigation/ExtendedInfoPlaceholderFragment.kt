package tv.mirada.iris.android.televisa.navigation

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Stands where a content's details screen (screens/extendedinfo/ExtendedInfoFragment) goes until
 * that screen joins the build: it says that the details aren't there yet, and tells the screen that
 * opened it when it closes, as the details screen does.
 */
class ExtendedInfoPlaceholderFragment : Fragment() {

    /** Called when the screen closes. */
    var dismissListener: (() -> Unit)? = null

    /** Called with a request key and a result when the screen closes. */
    var fragmentResultListener: ((String, Bundle) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(R.string.extended_info_not_available)
            gravity = Gravity.CENTER
            isClickable = true
            setBackgroundResource(android.R.color.black)
            setTextColor(resources.getColor(android.R.color.white, null))
        }

    override fun onDestroy() {
        super.onDestroy()
        dismissListener?.invoke()
        fragmentResultListener?.invoke(TAG, arguments ?: Bundle())
    }

    companion object {
        const val TAG = "ExtendedInfo"
    }
}
