package tv.mirada.iris.uiframework.utils

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.assembler.Assemblers

/**
 * This many dp in pixels of the device's display, as a float.
 */
fun Int.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * The same as [dpToPx]: this many dp in pixels, as a float.
 */
fun Int.dpToPxF(): Float = dpToPx()

/**
 * This many dp (a fraction allowed) in pixels of the device's display.
 */
fun Float.floatDpToPx(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * This many dp (a fraction allowed) in whole pixels of [resources].
 */
fun Float.dpToPxInt(resources: Resources): Int = (this * resources.displayMetrics.density).roundToInt()

/**
 * This many sp in pixels of [resources] (the user's font scale applied).
 */
fun Float.spToPx(resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, resources.displayMetrics)

/**
 * Phones have the small screen: the guide shows one hour at a time there.
 */
fun isSmallScreen(): Boolean = isMobile()

/**
 * Starts playback for a screen through the app's navigation.
 */
class EventPlayer(private val navigationManager: ApplicationNavigationManager) {

    /**
     * Plays [event]: on live TV when it is on now, from its start when it has ended (catch-up);
     * an event still to come can't play yet and opens its details instead.
     */
    fun playEvent(event: Event, activity: Activity?) {
        if (event.isLive()) {
            navigationManager.openLiveTv(event)
            return
        }
        val contentId = event.content?.id ?: event.id ?: return
        if (!event.hasEnded()) {
            navigationManager.openDetails(contentId, event.content?.title, event.id, null, null)
            return
        }
        navigationManager.openPlayer(contentId, "EVENT", true, false, true)
    }
}

/**
 * Runs [action] with the player while the fragment is attached to its activity.
 */
fun Fragment.runWithPlayer(action: (EventPlayer) -> Unit) {
    if (!isAdded) return
    action(EventPlayer(Assemblers.navigationManager))
}

/**
 * Makes this text field a search field: suggestions from the first letter, a search key that
 * closes the keyboard and the suggestions.
 */
fun AutoCompleteTextView?.setupSearchView() {
    val field = this ?: return
    field.threshold = 1
    field.imeOptions = EditorInfo.IME_ACTION_SEARCH
    field.setOnEditorActionListener { view, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
            field.dismissDropDown()
            true
        } else {
            false
        }
    }
}
