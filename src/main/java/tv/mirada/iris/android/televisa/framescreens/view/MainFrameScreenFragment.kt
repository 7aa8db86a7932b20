package tv.mirada.iris.android.televisa.framescreens.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

/**
 * The frame of a main section: the section's screen ([currentFragment]) in a scrolling container
 * ([fragmentContainer]), with the mini player's place ([miniPlayerContainer]) under it. A screen
 * that plays full screen turns the scrolling off while it does.
 */
class MainFrameScreenFragment : Fragment() {

    /** The screen shown in the frame; set before the frame is shown. */
    var currentFragment: Fragment? = null

    var fragmentContainer: NestedScrollView? = null

    var miniPlayerContainer: FrameLayout? = null

    private var scrollEnabled = true

    private var screenContainerId = View.NO_ID

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        if (screenContainerId == View.NO_ID) {
            screenContainerId = savedInstanceState?.getInt(STATE_SCREEN_CONTAINER_ID, View.NO_ID)
                ?.takeIf { it != View.NO_ID } ?: View.generateViewId()
        }
        val screenContainer = FrameLayout(context).apply { id = screenContainerId }
        val scrollView = NestedScrollView(context).apply {
            isFillViewport = true
            addView(screenContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // While scrolling is off, the frame takes no drag; the screen's own views still get
            // their touches.
            setOnTouchListener { _, _ -> !scrollEnabled }
        }
        val miniPlayer = FrameLayout(context).apply { id = View.generateViewId() }
        fragmentContainer = scrollView
        miniPlayerContainer = miniPlayer
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(miniPlayer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val screen = currentFragment ?: return
        val containerId = (fragmentContainer?.getChildAt(0) ?: return).id
        childFragmentManager.beginTransaction()
            .replace(containerId, screen)
            .commitNow()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SCREEN_CONTAINER_ID, screenContainerId)
    }

    override fun onDestroyView() {
        fragmentContainer = null
        miniPlayerContainer = null
        super.onDestroyView()
    }

    fun enableScroll() {
        scrollEnabled = true
        fragmentContainer?.isNestedScrollingEnabled = true
    }

    fun disableScroll() {
        scrollEnabled = false
        fragmentContainer?.run {
            isNestedScrollingEnabled = false
            scrollTo(0, 0)
        }
    }

    private companion object {
        const val STATE_SCREEN_CONTAINER_ID = "screenContainerId"
    }
}
