/*
 * A PreferenceCategory for preference XML; @JvmOverloads produces the (Context, AttributeSet)
 * constructor that inflation calls, with both default styles zero.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory

class IrisCategoryTreePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PreferenceCategory(context, attrs, 0, 0)
