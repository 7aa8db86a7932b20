package tv.mirada.iris.uiframework.utils

import android.content.Context

/**
 * Texts of filter values: a value whose id names a string resource shows that string, in the
 * device's language; any other value shows the text the platform sent.
 */
object ElementsFiltersTexts {

    /**
     * The string resource named [valueId] if there is one, else [valueText].
     */
    fun getIfExists(context: Context, valueId: String?, valueText: String?): String? {
        if (valueId.isNullOrEmpty()) return valueText
        val resId = context.resources.getIdentifier(valueId, "string", context.packageName)
        return if (resId != 0) context.getString(resId) else valueText
    }
}
