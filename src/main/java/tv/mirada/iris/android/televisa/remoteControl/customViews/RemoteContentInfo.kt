/*
 * Shows what is playing on the remote: a logo, a title, a channel line, an info button and a
 * progress bar with start and end times. Callers push state in through updateContentInfo, which
 * first hands logo and title to updateLogo and then fills the channel line, the info button and
 * the progress. Button taps and seek gestures go out through mListener. The inner
 * SeekBarOnTouchListener shares the progress bar with updateContentInfo through its blocked flag.
 * While a finger is down, the bar is blocked and updateContentInfo leaves progress untouched; on
 * release, the touch position becomes a percentage seek.
 */
package tv.mirada.iris.android.televisa.remoteControl.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Date
import tv.mirada.iris.android.androidcomponents.utility.ConsumableHelper
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.RecordingNamingHelper
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.TimeshiftStatus
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.consumable.ConsumableModule
import tv.mirada.iris.android.shared.image.ProductImages
import tv.mirada.iris.android.shared.util.TimeUtil
import tv.mirada.iris.android.televisa.databinding.RemoteControlFullLayoutInfoChannelBinding
import tv.mirada.iris.domain.remote.RemoteControlStatusManager
import tv.mirada.iris.uiframework.core.image.CoilRequestManager
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.formatDuration
import tv.mirada.iris.uiframework.utils.isTimeshiftActive
import tv.mirada.iris.uiframework.view.IrisTristateProgressBar

/**
 * The playback info management view in the Remote Control Panel.
 */
class RemoteContentInfo @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {
    val binding: RemoteControlFullLayoutInfoChannelBinding
    /**
     * Locator of the logo last requested from the network. loadLogoImage skips a download when the
     * same locator comes again, and showLogoResource clears it.
     */
    private var currentImageLocator: ImageLocator? = null
    /**
     * Nullable, so button, content and seek events are dropped until a listener is set.
     */
    var mListener: ContentInfoListener? = null
    /**
     * Keeps the latest playback status for touch handling; it is created in init once the binding
     * exists.
     */
    private val seekBarTouchListener: SeekBarOnTouchListener

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.remote_control_full_layout_info_channel, this, false)
        addView(view)

        binding = RemoteControlFullLayoutInfoChannelBinding.bind(view)

        isClickable = true

        seekBarTouchListener = SeekBarOnTouchListener(binding.remoteProgressBar)

        binding.remoteNextEpisode.setOnClickListener { mListener?.onButtonClicked(NewRemoteContentInfoButton.NEXT) }
        binding.remotePrevEpisode.setOnClickListener { mListener?.onButtonClicked(NewRemoteContentInfoButton.PREV) }
        // This INFO handler is replaced whenever updateContentInfo gets non-null content, after
        // which a tap reports onContentClicked instead.
        binding.remoteInfo.setOnClickListener { mListener?.onButtonClicked(NewRemoteContentInfoButton.INFO) }

        binding.remoteProgressBar.setOnTouchListener(seekBarTouchListener)
    }

    /**
     * Update the View with the right content info.
     *
     * @param isRestricted [Boolean] setting the restricted content view (for restricted content).
     * @param content Holder of the content information.
     * @param channel Holder of the channel (if any) information.
     * @param recording Object holding the currently recording information.
     * @param delivery Object holding any information about current content being delivered.
     * @param playbackStatus   Object holding the real time current playback status needed to retrieve
     * various elements of information.
     * @param isInfoEnabled The info button can be disabled in certain occasions
     * @param date The current date needed to calculate various bits of useful information
     */
    fun updateContentInfo(isRestricted: Boolean, content: Content?, channel: Channel?, recording: Recording?, delivery: ContentDelivery?, playbackStatus: PlaybackStatus?, isInfoEnabled: Boolean, date: Date?) {
        // updateLogo still writes a title, which is then overwritten with the restricted title.
        // Restriction only affects the logo in the channel branch, so a recording or VOD delivery
        // still picks its own logo.
        if (isRestricted) {
            updateLogo(content, channel, recording, delivery, playbackStatus.isTimeshiftActive(), true)
            binding.fullRemoteControlContentTitle.text = resources.getString(R.string.restricted_content_title)
            binding.fullRemoteControlContentTitle.visibility = VISIBLE
        } else {
            updateLogo(content, channel, recording, delivery, playbackStatus.isTimeshiftActive(), false)
        }

        // check if content is STARTOVER
        val isStartover = playbackStatus.isTimeshiftActive()
        // Hidden first so a stale line from earlier content does not linger. It is shown again
        // only when a channel is present, with fixed text during start-over.
        binding.remoteChannelTitle.visibility = GONE
        // Channel number and name
        if (channel != null) {
            if (isStartover) {
                binding.remoteChannelTitle.text = resources.getString(R.string.remote_control_startover_text)
            } else {
                // For example, formattedNumber "101" and name "News" give "101 News".
                binding.remoteChannelTitle.text = channel.formattedNumber + " " + channel.name
            }
            binding.remoteChannelTitle.visibility = VISIBLE
        }
        val isAudioContent =
                content?.type == Content.Type.AUDIO_FILE
        val isImageContent =
                content?.type == Content.Type.IMAGE_FILE
        if (content != null) {
            // Visible only for non-file content that is not restricted. INVISIBLE rather than GONE
            // keeps the button's space in the layout.
            if (!isImageContent && !isAudioContent && content.type != Content.Type.VIDEO_FILE && !isRestricted) {
                binding.remoteInfo.visibility = View.VISIBLE
            } else {
                binding.remoteInfo.visibility = View.INVISIBLE
            }
            binding.remoteInfo.setOnClickListener {
                mListener?.onContentClicked(
                    content,
                    delivery,
                    recording
                )
            }
        }
        if (binding.remoteInfo != null) {
            // Applied whatever the visibility: when false, the button is dimmed to 40% and ignores
            // clicks.
            if (isInfoEnabled) {
                binding.remoteInfo.alpha = 1.0f
                binding.remoteInfo.isEnabled = true
            } else {
                binding.remoteInfo.alpha = 0.4f
                binding.remoteInfo.isEnabled = false
            }
        }

        // Progress bar and times
        RemoteControlStatusManager.getInstance()

        // While the user drags the bar, SeekBarOnTouchListener sets blocked, and this whole update
        // is skipped so incoming status does not fight the finger.
        if (binding.remoteProgressBar.blocked == false) {
            run {
                if (playbackStatus != null) {
                    // A null status leaves the previous one in the touch listener.
                    seekBarTouchListener.playbackStatus = playbackStatus
                }
                val progressEndTextView = binding.remoteContentEndProgress
                val progressStartTextView = binding.remoteContentStartProgress
                val nonSeekableProgressBar = binding.remoteProgressbarNonSeekable
                if (content != null) {
                    if (content.type == Content.Type.IMAGE_FILE || content.type == Content.Type.AUDIO_FILE) {
                        nonSeekableProgressBar.visibility = GONE
                        binding.remoteProgressBar.visibility = GONE
                        progressStartTextView.text = ""
                        progressEndTextView.text = ""
                        // run is inline, so this return leaves updateContentInfo entirely once
                        // both bars are hidden and the times cleared for pictures and music.
                        return
                    }
                }
                // A delivery with neither content nor recording gets placeholder times and an
                // empty non-seekable bar.
                if (content == null && delivery != null && recording == null) {
                    progressStartTextView.setText(R.string.default_empty_time_text)
                    progressEndTextView.setText(R.string.default_empty_time_text)
                    nonSeekableProgressBar.visibility = View.VISIBLE
                    nonSeekableProgressBar.progress = 0
                    binding.remoteProgressBar.visibility = View.GONE
                    return
                }
                val timeshiftState = playbackStatus?.timeshiftStatus?.state
                // Times are milliseconds measured from startTimeCatchUp. For example, a window
                // from 20:00 to 21:00 with date at 20:15 gives duration 3,600,000 and elapsed
                // 900,000. playbackStatus and date must be non-null here, or the !! throws
                // NullPointerException.
                if (timeshiftState == TimeshiftStatus.State.TIMESHIFT) {
                    binding.remoteProgressBar.visibility = View.VISIBLE
                    nonSeekableProgressBar.visibility = View.GONE
                    val start = playbackStatus!!.startTimeCatchUp.time
                    val duration = playbackStatus.endTimeCatchUp.time - start
                    val elapsed = date!!.time - start
                    // Elapsed time past the window is clamped only in the text; the primary
                    // progress still gets the raw elapsed value.
                    if (elapsed > duration) {
                        progressStartTextView.text = duration.formatDuration()
                    } else {
                        progressStartTextView.text = elapsed.formatDuration()
                    }
                    progressEndTextView.text = duration.formatDuration()
                    // For VOD, the whole window counts as reachable, so secondary progress spans
                    // the full duration. Otherwise it ends at the timeshift buffer's tsb time,
                    // measured from the same start.
                    if (delivery is VODProgramme) {
                        binding.remoteProgressBar.secondaryProgress = duration.toFloat()
                    } else {
                        binding.remoteProgressBar.secondaryProgress = (playbackStatus.timeshiftStatus.tsb.time - start).toFloat()
                    }
                    binding.remoteProgressBar.setPrimaryProgress(elapsed.toFloat())
                    binding.remoteProgressBar.max = duration.toFloat()

                    // TIMESHIFTING LIVE
                } else if (delivery is Event) {
                    // Timeshift states other than TIMESHIFT and LIVE leave the progress as it was.
                    if (timeshiftState == TimeshiftStatus.State.LIVE) {
                        nonSeekableProgressBar.visibility = View.VISIBLE
                        binding.remoteProgressBar.visibility = View.GONE
                        // This shadows the date parameter, so live progress uses the device clock.
                        // An event from 20:00 to 21:00 at 20:30 gives 50; a time before the start
                        // goes negative and is clamped to 0, and a time after the end is clamped
                        // to 100.
                        val date = Date()
                        var currentProgress = ((date.time - delivery.start.time) * 100.0f / (delivery.end.time - delivery.start.time)).toInt()
                        if (currentProgress > 100) {
                            currentProgress = 100
                        } else if (currentProgress < 0) {
                            currentProgress = 0
                        }
                        progressStartTextView.text = TimeUtil.formatEPGTime(delivery.start)
                        progressEndTextView.text = TimeUtil.formatEPGTime(delivery.end)
                        nonSeekableProgressBar.progress = currentProgress
                    }
                }
            }
        }
    }

    /**
     * Chooses the logo by priority: recording, then VOD delivery, then channel, then local file
     * content, else the generic channel logo. The title comes from the content title, falls back
     * to the recording name and then to a no-items string, and is always made visible.
     */
    fun updateLogo(content: Content?, channel: Channel?, recording: Recording?, delivery: ContentDelivery?, isStartover: Boolean, isRestrictedContent: Boolean) {
        // Icon
        if (recording != null) {
            showLogoResource(R.drawable.logo_rec)
        } else if (delivery is VODProgramme) {
            val vodContent = delivery.content
            var images = ConsumableHelper.getImages(vodContent, delivery, context)
            // Default logo for VoD content
            val genericResource = R.drawable.icon_vod
            // When no images are found but a default is allowed, a ProductImages carrying the VOD
            // icon as placeholder is used.
            if (images == null && ConsumableModule.shouldUseDefaultImage(vodContent, delivery)) {
                images = ProductImages()
                images.placeholderResId = genericResource
            }
            if (images != null) {
                val logoLocator = images.imageUrl
                val defaultImage = images.placeholderResId
                if (logoLocator != null) {
                    loadLogoImage(defaultImage, logoLocator)
                } else {
                    showLogoResource(defaultImage)
                }
            } else {
                // With no images at all, the logo is hidden.
                binding.remoteLogo.visibility = View.GONE
            }
        } else if (channel != null) {
            if (isStartover) {
                showLogoResource(R.drawable.catchup_drawable)
            } else if (isRestrictedContent) {
                showLogoResource(R.drawable.generic_channel_logo)
            } else {
                val logoLocator =ImageHelper.getImageLocator(channel.images, Images.Type.LOGO, context)
                if (logoLocator == null) {
                    showLogoResource(R.drawable.generic_channel_logo)
                } else {
                    loadLogoImage(R.drawable.generic_channel_logo, logoLocator)
                }
            }
        } else if (content != null) {
            // Content types other than the three file types leave the logo and currentImageLocator
            // unchanged.
            when (content.type) {
                Content.Type.IMAGE_FILE -> showLogoResource(R.drawable.usb_picture)
                Content.Type.AUDIO_FILE -> showLogoResource(R.drawable.usb_audio)
                Content.Type.VIDEO_FILE -> showLogoResource(R.drawable.usb_video)
                else -> {
                }
            }
        } else {
            showLogoResource(R.drawable.generic_channel_logo)
        }

        // Title
        val contentTitle =DeliveryHelper.getContentTitle(content, context)
        if (content != null && !contentTitle.isNullOrEmpty()) {
            binding.fullRemoteControlContentTitle.text = contentTitle
        } else if (recording != null && !RecordingNamingHelper.getRecordingName(context, recording)
                        .isNullOrEmpty()
        ) {
            binding.fullRemoteControlContentTitle.text = RecordingNamingHelper.getRecordingName(context, recording)
        } else {
            binding.fullRemoteControlContentTitle.text = context.getString(R.string.no_items_found)
        }
        binding.fullRemoteControlContentTitle.visibility = View.VISIBLE
    }

    /**
     * Shows the given drawable resource as the logo, or hides the logo when the resource is 0.
     */
    private fun showLogoResource(resource: Int) {
        // Clearing the locator makes a later loadLogoImage with the previous locator download
        // again instead of being skipped.
        currentImageLocator = null
        if (resource != 0) {
            binding.remoteLogo.visibility = View.VISIBLE
            binding.remoteLogo.setImageResource(resource)
        } else {
            binding.remoteLogo.visibility = View.GONE
        }
    }

    private fun loadLogoImage(resource: Int, locator: ImageLocator) {
        binding.remoteLogo.visibility = View.VISIBLE
        // An equal locator in a row is ignored, so repeated status updates do not restart the
        // download. The resource is shown at once and also serves as the placeholder and error
        // image.
        if (locator != currentImageLocator) {
            currentImageLocator = locator
            val imageView = binding.remoteLogo
            imageView.setImageResource(resource)
            val requestManager: CoilRequestManager = ImageDownloader.with(context)
            requestManager.locator = locator
            requestManager.placeholderRes = resource
            requestManager.errorRes = resource
            requestManager.display(imageView)
        }
    }

    enum class NewRemoteContentInfoButton {
        INFO, NEXT, PREV
    }

    /**
     * onSeek receives the release position as a percentage of the bar's width.
     */
    interface ContentInfoListener {
        fun onContentClicked(content: Content?, delivery: ContentDelivery?, recording: Recording?)
        fun onButtonClicked(which: NewRemoteContentInfoButton)
        fun onSeekBlocked()
        fun onSeek(seek: Double)
    }
    /**
     * Drives seeking by touch. While the finger is down, it rescales the bar to pixel units so the
     * primary progress can follow the finger directly; on release, it turns the position into a
     * percentage.
     */
    internal inner class SeekBarOnTouchListener(private val progressBar: IrisTristateProgressBar) : View.OnTouchListener {
        var playbackStatus: PlaybackStatus? = null
        override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
            // On release the bar is unblocked. With a known status, a release left of the
            // secondary progress seeks, and one beyond it reports onSeekBlocked. For example,
            // width 500 px and x 200 give 40.0.
            if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                progressBar.blocked = false
                if (playbackStatus != null) {
                    val width = progressBar.measuredWidth
                    if (motionEvent.x < progressBar.secondaryProgress) {
                        progressBar.setProgress(motionEvent.x)
                        val prog = motionEvent.x * 100 / width
                        mListener?.onSeek(prog.toDouble())
                    }else{
                        mListener?.onSeekBlocked()
                    }
                }
            } else {
                progressBar.blocked = true
                // Every other action blocks status updates. Touches beyond either edge of the bar
                // are consumed without changes.
                if (motionEvent.x < 0 || motionEvent.x > progressBar.measuredWidth) {
                    return true
                }
                if (playbackStatus != null) {
                    val width = progressBar.measuredWidth
                    val max = progressBar.max
                    val secondaryProgress = progressBar.secondaryProgress
                    // max and secondaryProgress are read before max is overwritten, converting the
                    // secondary progress from time to pixels. For example, width 500, max
                    // 3,600,000 and secondary 1,800,000 give 250.
                    val progress = width.toFloat() * secondaryProgress / max
                    progressBar.setPrimaryProgress(motionEvent.x)
                    progressBar.secondaryProgress = progress
                    progressBar.max = width.toFloat()
                }
            }
            // Returning true consumes every event, so the bar's own onTouchEvent never runs.
            return true
        }

    }
}
