package tv.mirada.iris.android.televisa.framescreens.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * A secondary screen's frame: a toolbar showing [title] above the screen's content.
 */
class SecondaryFrameScreenFragment : Fragment() {

    var title: String? = null

    lateinit var toolbar: FrameToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_secondary_frame_screen, container, false)
        toolbar = FrameToolbar(view.findViewById(R.id.secondary_frame_toolbar), view.findViewById(R.id.secondary_frame_title))
        title?.let {
            toolbar.title = it
            toolbar.titleView?.text = it
        }
        return view
    }

    /** The frame's toolbar and its title text. */
    class FrameToolbar(private val view: Toolbar, val titleView: TextView?) {
        var title: CharSequence?
            get() = view.title
            set(value) {
                view.title = value
            }
    }
}
