package tv.mirada.iris.android.televisa.framescreens.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.utility.InspireKeyEvent
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * A secondary screen's frame: a toolbar showing [title] above the screen's content ([content]),
 * whose back button goes back as the back key does (the content takes the key first). In the
 * settings, the title is that of the row that opened the sub-screen shown.
 */
class SecondaryFrameScreenFragment : Fragment(), InspireKeyEvent {

    var title: String? = null

    /** The screen shown under the toolbar. */
    var content: Fragment? = null

    lateinit var toolbar: FrameToolbar

    /** The settings' title and, for each sub-screen on their back stack, the title of its row. */
    private val titles = ArrayList<String?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_secondary_frame_screen, container, false)
        toolbar = FrameToolbar(view.findViewById(R.id.secondary_frame_toolbar), view.findViewById(R.id.secondary_frame_title))
        toolbar.view.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        toolbar.title = titles.lastOrNull() ?: title
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val shown = content ?: return
        if (childFragmentManager.findFragmentById(R.id.secondary_frame_content) != null) return
        childFragmentManager.beginTransaction().replace(R.id.secondary_frame_content, shown).commitNow()
        (shown as? SettingsFragment)?.childFragmentManager?.let { settings ->
            settings.addOnBackStackChangedListener {
                val depth = settings.backStackEntryCount
                while (titles.size > depth) titles.removeAt(titles.size - 1)
                while (titles.size < depth) titles.add(if (titles.isEmpty()) title else shown.lastPreference.let { it.defaultTitle ?: it.title }?.toString())
                toolbar.title = titles.lastOrNull() ?: title
            }
        }
    }

    /** Shows [title] as the title of the sub-screen on top (a profile's page, its profile renamed). */
    fun retitle(title: String?) {
        if (titles.isNotEmpty()) titles[titles.size - 1] = title
        toolbar.title = title
    }

    override fun handleBackKey(event: KeyEvent?): Boolean =
        (childFragmentManager.findFragmentById(R.id.secondary_frame_content) as? InspireKeyEvent)?.handleBackKey(event) == true

    /** The frame's toolbar (its back button) and its title text. */
    class FrameToolbar(val view: Toolbar, val titleView: TextView?) {
        var title: CharSequence?
            get() = titleView?.text
            set(value) {
                titleView?.text = value
            }
    }
}
