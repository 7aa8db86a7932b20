package tv.mirada.iris.android.televisa.toolbar

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.toolbar.ToolbarView

/**
 * Lets a screen ([fragment]) drive the toolbar it is shown under: the ToolbarView in its own view,
 * or else the one of its activity. Nothing happens while there is none.
 */
class ToolbarController(private val fragment: Fragment) {

    private val toolbar: ToolbarView?
        get() = fragment.view?.findViewById(R.id.toolbarView)
            ?: fragment.activity?.findViewById(R.id.toolbarView)

    /**
     * A tablet starts with a see-through toolbar background (it fades in as the page scrolls);
     * other devices start with it opaque.
     */
    fun setupBackground(isTablet: Boolean) {
        setBackgroundAlpha(if (isTablet) 0f else 1f)
    }

    fun setBackgroundAlpha(alpha: Float) {
        toolbar?.setOpacity(alpha)
    }

    fun setTitle(title: String?) {
        toolbar?.setCustomTitle(title)
    }

    fun showBackButton(show: Boolean) {
        toolbar?.setBackButtonVisible(show)
    }
}
