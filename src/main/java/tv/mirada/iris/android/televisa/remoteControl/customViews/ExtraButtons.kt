/*
 * A horizontal row of extra remote buttons that inflates its own layout and forwards taps on
 * go-to-live, start-over and transfer-back to the GoogleRemoteFragmentRight attached through
 * setExtraButtonsListener. Until a fragment is attached, taps do nothing, because each handler
 * calls through the nullable field. The companion's updateButtonState is a static helper that
 * shows, hides, dims or enables any ImageView.
 */
package tv.mirada.iris.android.televisa.remoteControl.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.NewRemoteExtraButtonsBinding
import tv.mirada.iris.android.televisa.remoteControl.googleRemote.views.GoogleRemoteFragmentRight

class ExtraButtons @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0, 0) {
    val binding: NewRemoteExtraButtonsBinding
    var googleRemoteFragment: GoogleRemoteFragmentRight? = null
    init {
        // Inflating with attachToRoot false and then calling addView nests the layout's root under
        // this LinearLayout, and bind receives that root.
        val view = LayoutInflater.from(context).inflate(R.layout.new_remote_extra_buttons, this, false)
        addView(view)
        binding = NewRemoteExtraButtonsBinding.bind(view)
        orientation = HORIZONTAL
        isClickable = true
        binding.newRemoteGoToLive.setOnClickListener{
            googleRemoteFragment?.onGoToLiveTapped()
        }
        // The start-over button only exists in some layout variants
        binding.newRemoteStartover?.setOnClickListener{
            googleRemoteFragment?.onStartOverTapped()
        }
        binding.newRemoteTransferBack.setOnClickListener {
            googleRemoteFragment?.onTransferBackTapped()
        }
    }

    /**
     * Only replaces the target used by the click handlers set in init; no listeners are
     * re-registered.
     */
    fun setExtraButtonsListener(googleRemoteFragment: GoogleRemoteFragmentRight) {
        this.googleRemoteFragment = googleRemoteFragment
    }

    interface ExtraButtonsListener
    companion object {
        @JvmStatic
        fun updateButtonState(
            visible: Boolean,
            enabled: Boolean,
            button: ImageView?) {
            // A null button, such as one absent from a layout variant, is ignored. Hiding changes
            // only visibility, so a hidden button keeps its earlier alpha and enabled state.
            button?.let {
                if (visible) {
                    button.visibility = View.VISIBLE
                    if (enabled) {
                        button.alpha = 1.0f
                        button.isEnabled = true
                    } else {
                        // A visible but disabled button is drawn at 40% opacity and stops
                        // receiving clicks.
                        button.alpha = 0.4f
                        button.isEnabled = false
                    }
                } else {
                    button.visibility = View.GONE
                }
            }
        }
    }
}
