/*
 * A trickplay control row (rewind, play/pause, forward) that sends taps to a TrickplaysListener
 * and changes itself on each bindStatus call. bindStatus first sets the play/pause icon and its
 * action from the playback speed. It then decides whether the whole row is shown, lets timeshift,
 * VOD or recording playback force it back into view with the seek buttons, and finally dims or
 * enables the buttons. mListener is lateinit, so it must be assigned before any tap or bindStatus
 * call.
 */
package tv.mirada.iris.android.televisa.remoteControl.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.TimeshiftStatus
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.RemoteControlFullLayoutTrickplaysBinding
import tv.mirada.iris.uiframework.utils.isTimeshiftActive

class RemoteTrickplays @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    val binding :RemoteControlFullLayoutTrickplaysBinding
    lateinit var mListener :TrickplaysListener

    interface TrickplaysListener{
        fun onButtonClick(button: TrickplaysButtons)
        fun isControlHidden(content: Content?, event: ContentDelivery?, recording: Recording?, status: PlaybackStatus?) :Boolean
    }

    enum class TrickplaysButtons{
        PLAY,
        PAUSE,
        RW,
        FW
    }

    init{
        // The layout is inflated unattached and then added with addView, so it becomes the single
        // child of this view.
        val view = LayoutInflater.from(context).inflate(R.layout.remote_control_full_layout_trickplays, this, false)
        addView(view)
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        view as ConstraintLayout
        val fw = ViewBindings.findChildViewById<ImageView>(view, R.id.remoteTrickplayForward)
        val playPause = ViewBindings.findChildViewById<ImageView>(view, R.id.remoteTrickplayPlayPause)
        val rw = ViewBindings.findChildViewById<ImageView>(view, R.id.remoteTrickplayRewind)
        // If views are missing, the exception names the first one missing, checked in the order
        // forward, play/pause, rewind.
        binding = if(fw != null && playPause != null && rw != null)
            RemoteControlFullLayoutTrickplaysBinding(view, fw, playPause, rw)
        else
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(if(fw == null) R.id.remoteTrickplayForward else if(playPause == null) R.id.remoteTrickplayPlayPause else R.id.remoteTrickplayRewind)}"
            )
        isClickable = true

        // The forward and rewind actions never change, so they are wired once here. Play/pause is
        // wired in bindStatus, so it has no click listener until the first bind.
        fw.setOnClickListener { mListener.onButtonClick(TrickplaysButtons.FW) }
        rw.setOnClickListener { mListener.onButtonClick(TrickplaysButtons.RW) }
    }

    fun bindStatus(status: PlaybackStatus?,
                   event: ContentDelivery?,
                   content: Content?,
                   recording: Recording?,
                   channel: Channel?,
                   activated: Boolean) {

        // A null status compares as null == 0.0, which is false, so it falls to the pause branch.
        // For example, speed 0.0 shows the play icon and a tap sends PLAY, while speed 1.0 or no
        // status shows pause and a tap sends PAUSE.
        when(status?.speed == 0.0){
            true -> {
                binding.remoteTrickplayPlayPause.setImageResource(R.drawable.play)
                binding.remoteTrickplayPlayPause.setOnClickListener { mListener.onButtonClick(TrickplaysButtons.PLAY) }
            }
            false -> {
                binding.remoteTrickplayPlayPause.setImageResource(R.drawable.pause)
                binding.remoteTrickplayPlayPause.setOnClickListener { mListener.onButtonClick(TrickplaysButtons.PAUSE) }
            }
        }

        // a live channel without timeshift information, or with timeshift unavailable, hides the controls
        val hideAsTVChannel = (channel != null && recording == null && status != null &&
                (status.timeshiftStatus == null || status.timeshiftStatus?.availability == TimeshiftStatus.TimeShiftAvailability.UNAVAILABLE))

        // Image and audio content always hide the row. Other content is hidden only if the
        // listener says so. INVISIBLE keeps the row's space in the layout.
        if(!hideAsTVChannel){
            (content != null && (content.type == Content.Type.IMAGE_FILE || content.type == Content.Type.AUDIO_FILE)).also {
                if(it) binding?.root?.visibility = View.INVISIBLE
                else{
                    if(mListener.isControlHidden(content,event,recording,status)) binding?.root?.visibility = View.INVISIBLE
                    else binding?.root?.visibility = View.VISIBLE
                }
            }
        }else{
            binding.root.visibility = View.INVISIBLE
        }

        // This runs after the hiding logic, so active timeshift, a VOD event or a recording makes
        // the row visible again even if it was just hidden. In any other case the seek buttons are
        // removed with GONE and the row keeps the visibility chosen above.
        if(status.isTimeshiftActive() || (event is VODProgramme) || recording != null){
            binding.root.visibility = View.VISIBLE
            binding.remoteTrickplayRewind.visibility = View.VISIBLE
            binding.remoteTrickplayForward.visibility = View.VISIBLE
            applyEnabledState(binding.remoteTrickplayForward,activated)
            applyEnabledState(binding.remoteTrickplayRewind,activated)
        }else{
            binding.remoteTrickplayRewind.visibility = View.GONE
            binding.remoteTrickplayForward.visibility = View.GONE
        }

        // Play/pause always gets the enabled state, but the seek buttons get it only in the branch
        // where they are shown.
        applyEnabledState(binding.remoteTrickplayPlayPause, activated)
    }

    /**
     * When not activated, the view is dimmed to 40% alpha and disabled. A null view is ignored.
     */
    fun applyEnabledState(element: View?, activated: Boolean){
        element?.let {
            if (activated) {
                it.alpha = 1f
                it.isEnabled = true
            } else {
                it.alpha = 0.4f
                it.isEnabled = false
            }
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
