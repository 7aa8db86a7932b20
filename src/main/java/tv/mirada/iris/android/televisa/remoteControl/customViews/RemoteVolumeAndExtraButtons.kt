/*
 * A remote-control panel with a volume slider, a session-transfer button and optional extra
 * buttons (start over, go to live, languages, share). Buttons 1 to 3 are mirrored as items with
 * the same ids in a popup menu opened from a "more" button. bindPlayback is called with the
 * current playback state. It shows and enables each button together with its popup item through
 * updateMenuItem, asks the listener to pick a playable to decide whether session transfer is
 * offered, and rebinds the popup's click handling. It finishes by syncing the volume slider. Every
 * action goes back through the lateinit mListener, which must be set before use; sharing also
 * requires that listener to be a Fragment.
 */
package tv.mirada.iris.android.televisa.remoteControl.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import tv.mirada.iris.android.androidcomponents.utility.SharingHelper
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.TimeshiftStatus
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule
import tv.mirada.iris.android.televisa.databinding.RemoteControlFullLayoutVolumeBinding
import tv.mirada.iris.uiframework.domain.InfoPlayable

class RemoteVolumeAndExtraButtons @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    val binding: RemoteControlFullLayoutVolumeBinding
    lateinit var mListener: RemoteVolume
    private val popupMenu: PopupMenu

    interface RemoteVolume {
        fun isControlHidden(
            content: Content?,
            event: ContentDelivery?,
            recording: Recording?,
            status: PlaybackStatus?
        ): Boolean

        fun onVolumeSliderChanged(level: Double)
        fun onVolumeLevel(level: Int)
        fun onStatusUpdated(status: PlaybackStatus?)
        fun selectPlayable(playables: List<Playable>): InfoPlayable?
        fun onControlsUpdated()
        fun loadProgrammePlaylist(programme: VODProgramme)
        fun onHideRequested()
    }

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.remote_control_full_layout_volume, this, false)
        addView(view)
        val startIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.full_remote_control_volume_icon_start)
        val moreButton = ViewBindings.findChildViewById<ImageView>(view, R.id.newRemoteMore)
        val transferButton = ViewBindings.findChildViewById<ImageView>(view, R.id.newRemoteSessionTransfer)
        val volumeControl = ViewBindings.findChildViewById<AppCompatSeekBar>(view, R.id.newRemoteVolume)
        // Only the start icon, the transfer button and the slider are required. The more button is
        // passed on even when null, and the last five views are looked up as optional. If views
        // are missing, the exception names the first one missing, checked in the order start icon,
        // transfer, volume.
        binding = if (startIcon == null || transferButton == null || volumeControl == null)
            throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(
                    when {
                        startIcon == null -> R.id.full_remote_control_volume_icon_start
                        transferButton == null -> R.id.newRemoteSessionTransfer
                        else -> R.id.newRemoteVolume
                    }
                )}"
            )
        else RemoteControlFullLayoutVolumeBinding(
            moreButton,
            transferButton,
            volumeControl,
            ViewBindings.findChildViewById(view, R.id.remoteGoToLive), //nullable
            ViewBindings.findChildViewById(view, R.id.remoteLanguages), //nullable
            ViewBindings.findChildViewById(view, R.id.remoteShare), //nullable
            ViewBindings.findChildViewById(view, R.id.remoteShareProgress), //nullable
            ViewBindings.findChildViewById(view, R.id.remoteStartover)  //nullable
        )
        isClickable = true
        transferButton.setOnClickListener { mListener.onHideRequested() }
        volumeControl.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                p0: SeekBar?,
                p1: Int,
                p2: Boolean
            ) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            // Volume is reported only when the user releases the slider, not on every progress
            // change, so dragging produces a single onVolumeSliderChanged call with the final
            // progress as a Double.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                mListener.onVolumeSliderChanged(p0!!.progress.toDouble())
            }
        })
        popupMenu = PopupMenu(context, moreButton)
        popupMenu.menu.apply {
            // Item ids 1, 2 and 3 are the keys shared with updateMenuItem and the click listener
            // in bindPlayback, so changing them breaks the link between each button and its popup
            // item.
            add(
                0,
                1,
                0,
                context.getString(R.string.player_context_menu_reload)
            )
            add(
                0,
                2,
                0,
                context.getString(R.string.player_context_menu_go_to_live)
            )
            add(
                0,
                3,
                0,
                context.getString(R.string.player_context_menu_languages)
            )
        }
        // Without a more button the popup can never be opened, though its items are still updated.
        if (moreButton != null) {
            moreButton.setOnClickListener { popupMenu.show() }
        }
    }

    fun bindPlayback(
        status: PlaybackStatus?,
        event: ContentDelivery?,
        content: Content?,
        recording: Recording?,
        activated: Boolean
    ) {

        // Null content, image or audio content, or a listener veto skips all button updates and
        // only hides the more button. Every other button keeps whatever state the last bind left
        // it in.
        if (content != null && content.type != Content.Type.IMAGE_FILE && content.type != Content.Type.AUDIO_FILE && !mListener.isControlHidden(
                content,
                event,
                recording,
                status
            )
        ) {

            val timeshiftAvailable =
                status?.timeshiftStatus?.availability == TimeshiftStatus.TimeShiftAvailability.AVAILABLE

            binding.remoteStartover?.setOnClickListener { mListener.onVolumeLevel(1) }
            // Start over is shown for an Event when timeshift is AVAILABLE, or for any
            // VODProgramme regardless of status. For example, a VOD event with a null status still
            // shows the button.
            updateMenuItem(binding?.remoteStartover, 1, (event is Event &&
                    timeshiftAvailable) || event is VODProgramme, activated)

            // Go to live needs a status that is not live-restricted and is in TIMESHIFT state. On
            // top of that, it needs either a live Event with no recording or paused playback
            // (speed 0.0).
            updateMenuItem(binding?.remoteGoToLive, 2, (status != null &&
                    !status.isLiveRestricted &&
                    status.timeshiftStatus?.state == TimeshiftStatus.State.TIMESHIFT &&
                    ((event is Event && recording == null && status.timeshiftStatus != null) ||
                            status.speed == 0.0)
                    ), activated)

            binding.remoteGoToLive?.setOnClickListener { mListener.onVolumeLevel(2) }

            val linkedPlayables: MutableList<Playable> = mutableListOf()
            // selectablePlayables starts as the same list object as linkedPlayables, so anything
            // added to linkedPlayables below is seen here. Only the VOD branch points it at
            // another list.
            var selectablePlayables: List<Playable> = linkedPlayables
            // Recording playables are used only if the recording has a non-empty list and the
            // active PVR's type is "NPVR". The cast fails with ClassCastException if the
            // repository is of another type.
            val usesRecordingPlayables = if(recording?.playableList != null && recording.playableList!!.isNotEmpty() && (AndroidIrisInterface.deviceRepository as DeviceRepository).getActivePvr()?.type == "NPVR"){
                linkedPlayables.addAll(recording.playableList!!.toList())
                true
            }else{
               false
            }

            if(!usesRecordingPlayables){
                // Branches are tried in order. A live Event adds its channel's playable when it is
                // OTT. A non-live Event adds a catch-up playable if it has ended, otherwise a
                // start-over playable if start over is allowed. A VOD programme with an empty list
                // asks the listener to load its playlist, and the transfer button stays hidden
                // until a later bind.
                when {
                    event is Event && status?.timeshiftStatus?.state == TimeshiftStatus.State.LIVE -> {
                        if (DeliveryOTTModule.isOttPlayable(event.channel)) {
                                linkedPlayables.add(event.channel.playable)
                        }
                    }
                    event is Event && status != null -> {
                        if (event.isEnded) {
                            DeliveryOTTModule.getCatchupPlayable(event)?.let { linkedPlayables.add(it) }
                        } else if (event.startOverAvailable) {
                            DeliveryOTTModule.getStartOverPlayable(event)?.let { linkedPlayables.add(it) }
                        }
                    }
                    event is VODProgramme -> {
                        val playableList = event.playables
                        if (playableList != null) {
                            if (playableList.isEmpty()) {
                                mListener.loadProgrammePlaylist(event)
                            }
                            selectablePlayables = playableList
                        }
                    }
                }
            }

            // selectPlayable is called only with a non-empty list, and even then the chosen item's
            // playable may be null.
            val selectedPlayable: Playable? = if (selectablePlayables.isNotEmpty())
                mListener.selectPlayable(selectablePlayables)?.playable
            else null

            if (selectedPlayable != null) {
                binding.newRemoteSessionTransfer.visibility = View.VISIBLE
                applyEnabledState(binding.newRemoteSessionTransfer, activated)
            } else {
                binding.newRemoteSessionTransfer.visibility = View.GONE
            }


            //searching for subtitles and alternative audios



            val subtitlesAvailable = status?.subtitles != null && status.subtitles!!.size >= 1
            val audiosAvailable = status?.audioTracks != null && status.audioTracks!!.size >= 1

            // The handler captures the status of this bind, so a tap reports the state from the
            // last bindPlayback call.
            binding.remoteLanguages?.setOnClickListener { mListener.onStatusUpdated(status) }

            updateMenuItem(
                binding.remoteLanguages,
                3,
                subtitlesAvailable || audiosAvailable,
                activated
            )

            // The listener is replaced on every bind so it captures the current status, content
            // and event. Item 3 opens languages, and items 1 and 2 go to onVolumeLevel with their
            // id, matching the start-over and go-to-live buttons. Returning true marks the click
            // as handled.
            popupMenu.also { popup ->
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        3 -> mListener.onStatusUpdated(status)
                        4 -> startSharing(content, event)
                        else -> mListener.onVolumeLevel(item.itemId)
                    }
                    true
                }
            }
            binding.remoteShare?.setOnClickListener { startSharing(content, event) }
            applyEnabledState(binding?.remoteShare, activated)
            applyEnabledState(binding?.newRemoteMore, activated)
            // This re-checks the more button after applyEnabledState, so it is hidden whenever no
            // popup item is visible, even if it was just enabled.
            if (popupMenu.menu.hasVisibleItems()) binding?.newRemoteMore?.visibility = View.VISIBLE else binding?.newRemoteMore?.visibility =
                View.GONE
            // The listener is told only after every control in this branch has been updated.
            mListener.onControlsUpdated()
        } else {
            binding?.newRemoteMore?.visibility = View.GONE
        }

        // A volume value enables the slider according to activated and sets progress by
        // truncation, so 37.8 becomes 37. With no status or no volume, the slider is disabled and
        // its progress is left as it was.
        status?.volume?.apply {
            binding?.newRemoteVolume?.isEnabled = activated
            binding?.newRemoteVolume?.progress = this.toInt()
        } ?: run {
            binding?.newRemoteVolume?.isEnabled = false
        }
    }

    /**
     * A null element skips only the button part. The popup part runs only if an item with this id
     * exists. Hidden items are made invisible rather than disabled. Visible items are enabled or
     * disabled according to activated.
     */
    fun updateMenuItem(
        element: ImageView?,
        menuItemId: Int,
        visible: Boolean,
        activated: Boolean
    ) {
        element?.also { menuItem ->
            when (visible) {
                true -> {
                    menuItem.visibility = View.VISIBLE
                    applyEnabledState(menuItem, activated)
                }
                false -> menuItem.visibility = View.GONE
            }
        }
        popupMenu.menu.findItem(menuItemId)?.also { popupItem ->
            when (visible) {
                true -> {
                    if (activated) {
                        popupMenu.menu.findItem(menuItemId).also { it.isEnabled = true; it.isVisible = true }
                    } else {
                        popupMenu.menu.findItem(menuItemId).also { it.isEnabled = false; it.isVisible = true }
                    }
                }
                false -> popupMenu.menu.findItem(menuItemId).isVisible = false
            }
            // The more button's state is recomputed after every item update, so the last call in a
            // bind decides whether it is shown.
            if (!popupMenu.menu.hasVisibleItems()) {
                binding?.newRemoteMore?.isEnabled = false
                binding?.newRemoteMore?.visibility = View.GONE
            } else {
                binding?.newRemoteMore?.isEnabled = true
                binding?.newRemoteMore?.visibility = View.VISIBLE
            }
        }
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

    fun startSharing(content: Content?, event: ContentDelivery?) {
        // While sharing, the share button is swapped for a progress view. The callback re-shows
        // the button and hides the progress view in every case.
        binding?.remoteShare?.visibility = View.GONE
        binding?.remoteShareProgress?.visibility = View.VISIBLE
        // Item 4 is disabled until the sharing callback runs, and the ?. skips this when the menu
        // has no item with that id.
        popupMenu.menu.findItem(4)?.isEnabled = false
        // The listener is cast to Fragment for the share call, which throws ClassCastException if
        // the listener is not a Fragment.
        SharingHelper.share(
            content,
            event,
            mListener as Fragment,
            SharingHelper.SharingResultCallback {
                binding?.remoteShareProgress?.visibility = View.GONE
                binding?.remoteShare?.visibility = View.VISIBLE
                popupMenu.menu.findItem(4)?.isEnabled = true
            })
    }

    companion object {
        const val defaultIndex = 0
    }
}
