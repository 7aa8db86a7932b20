/*
 * Keeps all of IrisPreference's title, summary, click and background behaviour and only swaps in
 * the notifications layout. Its init runs after the parent's, so this layout replaces the default
 * one.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.util.AttributeSet
import tv.mirada.iris.android.inspire.izzigo.R

class IrisNotificationsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : IrisPreference(context, attrs, defStyleAttr, defStyleRes) {
    init {
        layoutResource = R.layout.preference_iris_notifications
    }
}
