/*
 * Builds a preference row that holds a label and a text view, both chosen by the value of the
 * textCaption XML attribute. The attributes are read once, during construction: five recognised
 * values each pick a label string, and "username" and "subscriber_id" also copy the current user's
 * field into the caption. At bind time the label is always set from the resource id, while the
 * text view is overwritten only when a caption was captured.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.UserService
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * A preference with a label and an associated text view. The text view can be updated by setting the
 * textCaption attribute to an allowable value.
 */
class TextViewPreference : Preference {
    /**
     * Stays null when AndroidIrisInterface throws IllegalStateException while the service is
     * fetched.
     */
    private var userService: UserService? = null
    /**
     * Stays 0 when textCaption is absent or holds an unrecognised value.
     */
    private var captionResId: Int = 0
    /**
     * Remains empty for terms_of_use, privacy_policy and software_licenses, so those rows keep the
     * text view's layout text.
     */
    private var caption = ""

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        layoutResource = R.layout.preference_text_view
        // If the lookup fails, the stack trace is printed and construction continues; the username
        // and subscriber_id captions then become "ERROR".
        try {
            userService = AndroidIrisInterface.userService
        } catch (ie: IllegalStateException) {
            ie.printStackTrace()
        }


        if (attrs != null) {
            // The attribute name is matched without regard to case, but its value must match
            // exactly; an unmatched value leaves both fields unchanged.
            for (i in 0 until attrs.attributeCount) {
                val attrName = attrs.getAttributeName(i)
                val attrValue = attrs.getAttributeValue(i)

                if (attrName.equals("textCaption", ignoreCase = true)) {
                    if ("username" == attrValue) {
                        caption = userService?.currentUser?.username ?: "ERROR"
                        captionResId = R.string.pref_account_user_name
                    }
                    if ("subscriber_id" == attrValue) {
                        caption = userService?.currentUser?.subscriberId ?: "ERROR"
                        captionResId = R.string.pref_account_subscriber
                    }

                    if ("terms_of_use" == attrValue) {
                        captionResId = R.string.pref_terms_of_use
                    }

                    if ("privacy_policy" == attrValue) {
                        captionResId = R.string.pref_privacy_policy
                    }

                    if ("software_licenses" == attrValue) {
                        captionResId = R.string.pref_software_licenses
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Both views must exist in preference_text_view; the casts throw if either id is missing.
        val textView = holder.findViewById(R.id.text_view_preference_text) as TextView
        val labelView = holder.findViewById(R.id.text_view_preference_label) as TextView
        if ("" != caption) {
            textView.text = caption
        }
        labelView.setText(captionResId)
    }
}
