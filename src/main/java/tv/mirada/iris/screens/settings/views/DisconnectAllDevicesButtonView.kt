/*
 * Wraps the disconnect-all-devices button layout in a LinearLayout so callers can reach the button
 * and set its label.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import tv.mirada.iris.android.inspire.izzigo.R

class DisconnectAllDevicesButtonView : LinearLayout {
    constructor(context: Context) : super(context, null)

    /**
     * Inflated with no parent; its size comes from the MATCH_PARENT params that addView in init
     * applies.
     */
    private val buttonView: View? = View.inflate(context, R.layout.pref_disconnect_devices_button_view, null)

    init {
        addView(buttonView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun getButton(): Button?{
        return  buttonView?.findViewById<Button>(R.id.disconnect_devices_button)
    }

    /**
     * Null or empty text leaves the label from the layout unchanged.
     */
    fun setButtonText(text: String?){
        if (text != null && text != "") buttonView?.let { it.findViewById<Button>(R.id.disconnect_devices_button).text = text }
    }
}
