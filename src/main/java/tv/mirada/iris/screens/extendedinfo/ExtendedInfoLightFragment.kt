/*
 * Shows the extended info screen for one item. On phones it loads a snapshot image; on other
 * devices it loads a background image. On tablets it cross-fades the header layers as the page
 * scrolls, and it can auto-play a trailer in a handheld mini player. scheduleTrailer, onResume and
 * updateToolbar each follow the same path: a lifecycle-gated coroutine skips when
 * isLiveTvInBackStack is true or no trailer is set, requires the network monitor to report Wi-Fi
 * or Ethernet, builds the mini player, then starts a delayed trailerJob. The fields trailer,
 * showingTrailer, trailerDismissed, elapsedTime and trailerJob carry playback state between these
 * paths and the lifecycle callbacks. onSaveInstanceState and onViewCreated carry that state across
 * recreation.
 */
package tv.mirada.iris.screens.extendedinfo

import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack
import tv.mirada.iris.android.androidcomponents.player.MiniPlayerViewHandheld
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoLightViewLayoutBinding
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.core.image.ImageRequestManager
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.isWidescreen
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.viewBindingNullable

/**
 * Overrides the base fragment's hooks for images, trailer scheduling, scrolling, description
 * folding and connectivity, and binds the light layout.
 */
class ExtendedInfoLightFragment : ExtendedInfoFragment(R.layout.extended_info_light_view_layout) {

    companion object {
        /**
         * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
         */
        private const val TRAILER_KEY = "TRAILER"
        private const val ELAPSED_TIME_KEY = "ELAPSEDTIME"
        private const val SHOWING_TRAILER_KEY = "SHOWINGTRAILER"
    }

    /**
     * Declared nullable, so every access goes through a safe call and silently does nothing when
     * the binding is null.
     */
    private val binding by viewBindingNullable(ExtendedInfoLightViewLayoutBinding::bind)

    /**
     * Kept in a field because ImageDownloader receives only a WeakReference to it; without this
     * strong reference the callback could be collected before the image finishes loading.
     */
    private var loadCallback: ImageRequestManager.OnLoadCallback? = null

    private var errorCallback: ImageRequestManager.OnErrorCallback? = null

    /**
     * Counts scheduled retries of the background image; the error callback stops retrying once it
     * reaches 3.
     */
    private var retryCount: Int = 0

    /**
     * Set by the mini player's state change listener; once true, updateToolbar no longer schedules
     * the trailer again.
     */
    private var trailerDismissed = false

    /**
     * Created lazily by buildMiniplayer and set to null in onStop, so the next build makes a new
     * player.
     */
    private var miniPlayer: MiniPlayerViewHandheld? = null

    /**
     * Set by the mini player's close listener and saved across recreation; clearTrailer and
     * onConnectionLost reset it, and onResume uses it to resume playback at once instead of
     * waiting.
     */
    private var showingTrailer: Boolean = false

    /**
     * Gates the background image alpha changes in updateImageAlpha, onResume and onConnectionLost.
     */
    private var trailerEnabled: Boolean = false

    /**
     * Pending delayed start of the trailer; it is cancelled before a new one is assigned and in
     * onPause, clearTrailer, onConnectionLost and updateToolbar.
     */
    private var trailerJob: Job? = null

    private var trailer: Playable? = null

    /**
     * Milliseconds to wait before the trailer starts, as passed to scheduleTrailer.
     */
    private var trailerDelay: Long? = null

    /**
     * Trailer position captured in onPause while the trailer is showing; each playContent call
     * uses it as startTime, falling back to 0 when null.
     */
    private var elapsedTime: Long? = null

    /**
     * Held strongly for the same WeakReference reason as loadCallback, and dropped in
     * onDestroyView.
     */
    private var backgroundCallback: ImageRequestManager.OnLoadCallback? = null

    private var backgroundErrorCallback: ImageRequestManager.OnErrorCallback? = null

    /**
     * Cross-fades the two protector layers against each other. For example, alpha 0.25 gives layer
     * 0 an alpha of 191 and layer 1 an alpha of 63, and the header becomes 0.75 opaque. The cast
     * requires the protector drawable to be a LayerDrawable with at least two layers.
     */
    private fun updateImageAlpha(alpha: Float) {
        if(isTablet()) { // tablets only
            val protectorLayers = binding?.foregroundProtector?.drawable as LayerDrawable
            protectorLayers.getDrawable(0).alpha = ((1.0f - alpha) * 255).toInt()
            protectorLayers.getDrawable(1).alpha = (alpha * 255).toInt()
            protectorLayers.invalidateSelf()
            binding?.foregroundHeader?.alpha = 1f - alpha
            // While a trailer is showing, the background alpha follows the scroll alpha; otherwise
            // the background stays fully opaque.
            if (trailerEnabled) {
                binding?.backgroundImage?.alpha = if (showingTrailer) alpha else 1f
            }
        }
    }

    /**
     * Phones load the snapshot into contentImage; every other device loads the background image
     * with retries and starts the postponed enter transition.
     */
    override fun displayImages(images: Images?, genre: Genre?) {
        if(isMobile()) {
            binding?.contentImage?.let { imageView ->
                val loadCallback = object : ImageRequestManager.OnLoadCallback {
                    override fun onLoad() {
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
                this.loadCallback = loadCallback
                val errorCallback = object : ImageRequestManager.OnErrorCallback {
                    override fun onError() {
                        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                }
                this.errorCallback = errorCallback
                ImageDownloader.with(this@ExtendedInfoLightFragment.context).apply {
                    locator = ImageHelper.getImageLocator(
                        images, Images.Type.SNAPSHOT, this@ExtendedInfoLightFragment.context
                    )
                    firstScaleType = ImageView.ScaleType.CENTER_INSIDE
                    placeholderRes = R.drawable.snapshot_generic
                    errorRes = R.drawable.snapshot_generic
                    secondaryScaleType = ImageView.ScaleType.CENTER_INSIDE

                    this.loadCallback = WeakReference(loadCallback)
                    this.errorCallback = WeakReference(errorCallback)
                }.display(imageView)
            }
        } else {
            // Enter transition waits for the background image and is started through
            // runOnViewLifecycle when it loads.
            val loadCallback = object : ImageRequestManager.OnLoadCallback {
                override fun onLoad() {
                    runOnViewLifecycle { startPostponedEnterTransition() }
                }
            }
            backgroundCallback = loadCallback
            val errorCallback = object : ImageRequestManager.OnErrorCallback {
                override fun onError() {
                    // Retries happen 1 second apart, each by calling displayImages again with new
                    // callbacks. retryCount values 0, 1 and 2 each schedule a retry; at 3 a
                    // further error does nothing.
                    if(retryCount < 3) { // retry loading the background image after an error
                        binding?.backgroundImage?.let {
                            it.postDelayed({
                                displayImages(images, genre)
                            }, 1000L)
                        }
                        retryCount++
                    }
                }
            }
            backgroundErrorCallback = errorCallback

            binding?.backgroundImage?.let {
                ImageDownloader.with(this@ExtendedInfoLightFragment.context).apply {
                    locator = ImageHelper.getImageLocator(
                        images, Images.Type.BACKGROUND, this@ExtendedInfoLightFragment.context
                    )
                    this.loadCallback = WeakReference(loadCallback)
                    this.errorCallback = WeakReference(errorCallback)
                }.display(it)

                // Scale type is chosen after display is requested: CENTER_CROP when a portrait
                // background is wanted, otherwise FIT_CENTER.
                it.scaleType = if (CapabilityDecisions.getInstance().shouldSetPortraitBackground()) {
                    ImageView.ScaleType.CENTER_CROP
                } else {
                    ImageView.ScaleType.FIT_CENTER
                }
            }
        }
    }

    /**
     * Does nothing while a player already exists, so repeated calls from the scheduling paths keep
     * one instance and one set of listeners.
     */
    private fun buildMiniplayer() {
        if(miniPlayer == null) {
            val handheld = MiniPlayerViewHandheld(requireActivity(), R.id.basic_player_fragment)
            miniPlayer = handheld
            // The header alpha holds 1 minus the scroll alpha, so 1 minus it recovers the scroll
            // alpha; a missing header reads as 1, giving 0. If the content is still visible and
            // there is either no monitor or a Wi-Fi or Ethernet connection, the background is
            // hidden and the player collapsed; otherwise the player is unmuted.
            handheld.closeListener = {
                showingTrailer = true

                val contentStillCollapsed =
                    isContentCollapsed(1f - (binding?.foregroundHeader?.alpha ?: 1f))
                val monitor = extendedInfoPresenter?.connectivityAwarePresenter?.networkMonitor
                if (!contentStillCollapsed && (monitor == null || (monitor.isConnected() &&
                        setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)
                            .contains(monitor.getActiveInterfaceType())))
                ) {
                    binding?.backgroundImage?.alpha = 0f
                    miniPlayer?.collapse()
                } else {
                    miniPlayer?.setMuted(false)
                }
            }
            // Any state change counts as dismissal and makes the background image fully visible
            // again.
            handheld.stateChangedListener = {
                trailerDismissed = true
                binding?.backgroundImage?.alpha = 1f
            }
        }
    }

    /**
     * On phones, the content counts as collapsed when its container is scrolled above the screen
     * or less than half of it is visible. For example, a 400 px container with 150 px visible is
     * under 200, so it is collapsed. Other devices use the scroll alpha, collapsing above 0.99.
     */
    private fun isContentCollapsed(alpha: Float): Boolean = if (isMobile()) {
        val rect = Rect()
        binding?.contentImageContainer?.getGlobalVisibleRect(rect)

        (rect.bottom < 0) || (rect.height() < ((binding?.contentImageContainer?.height ?: 0) / 2f))
    } else {
        alpha > 0.99f
    }

    /**
     * Stores the playable and delay first so that onResume and updateToolbar can replay the same
     * schedule later.
     */
    override fun scheduleTrailer(playable: Playable?, timeMillis: Long) {
        this@ExtendedInfoLightFragment.trailer = playable
        trailerDelay = timeMillis

        // The block suspends until the lifecycle is at least CREATED, so the checks below may run
        // well after this call.
        lifecycleScope.launchWhenCreated {
            if (isLiveTvInBackStack()) {
                return@launchWhenCreated
            }
            // Read the field again because launchWhenCreated may run the block later, and
            // clearTrailer may have cleared the trailer by then.
            val trailer = this@ExtendedInfoLightFragment.trailer
            if (trailer == null) {
                return@launchWhenCreated
            }
            // With no monitor, the trailer is not started from here.
            val monitor = extendedInfoPresenter?.connectivityAwarePresenter?.networkMonitor
            val onWifiOrEthernet: Boolean = monitor != null && monitor.isConnected() &&
                setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)
                    .contains(monitor.getActiveInterfaceType())

            if (onWifiOrEthernet) {
                // Cancelling first keeps at most one pending start. On the first call miniPlayer
                // is still null, so setMuted does nothing.
                trailerJob?.cancel()
                miniPlayer?.setMuted(false)
                buildMiniplayer()

                // Play video
                trailerJob = lifecycleScope.launch {
                    trailerDelay?.let {
                        delay(it)
                    }
                    binding?.foregroundProtector?.setVisible(true)
                    binding?.foregroundHeader?.setVisible(true)

                    miniPlayer?.playContent(
                        playable = trailer,
                        expand = false,
                        dvr = false,
                        cc = false,
                        startTime = elapsedTime ?: 0
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tells the navigation stack that a screen was created.
        NavigationStack.getInstance().onScreenCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the strong references so the downloader's weak references can clear once the
        // view is gone.
        backgroundCallback = null
        backgroundErrorCallback = null
    }

    override fun onPause() {
        super.onPause()

        // Records the trailer position before the player is un-expanded so that onResume can
        // restart from it; the pending start is cancelled so it cannot fire while paused.
        if(showingTrailer) {
            elapsedTime = miniPlayer?.getPosition()
            miniPlayer?.setExpanded(false)
        }

        trailerJob?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // With trailers enabled but none showing, the static background, protector and header are
        // restored at full opacity.
        if(trailerEnabled && !showingTrailer) {
            binding?.backgroundImage?.setVisible(true)
            binding?.foregroundProtector?.setVisible(true)
            binding?.foregroundHeader?.setVisible(true)
            binding?.backgroundImage?.alpha = 1f
        }

        if (isLiveTvInBackStack()) {
            return
        }

        trailer?.let { trailer ->
            if (showingTrailer) {
                buildMiniplayer()
                binding?.foregroundProtector?.setVisible(true)
                binding?.foregroundHeader?.setVisible(true)

                miniPlayer?.playContent(
                    playable = trailer,
                    expand = false,
                    dvr = false,
                    cc = false,
                    startTime = elapsedTime ?: 0
                )
            } else lifecycleScope.launchWhenCreated {
                if (isLiveTvInBackStack()) {
                    return@launchWhenCreated
                }
                val trailer = this@ExtendedInfoLightFragment.trailer
                if (trailer == null) {
                    return@launchWhenCreated
                }
                val monitor = extendedInfoPresenter?.connectivityAwarePresenter?.networkMonitor
                val onWifiOrEthernet: Boolean = monitor != null && monitor.isConnected() &&
                    setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)
                        .contains(monitor.getActiveInterfaceType())

                if (onWifiOrEthernet) {
                    trailerJob?.cancel()
                    miniPlayer?.setMuted(false)
                    buildMiniplayer()

                    // Play video
                    trailerJob = lifecycleScope.launch {
                        trailerDelay?.let {
                            delay(it)
                        }
                        binding?.foregroundProtector?.setVisible(true)
                        binding?.foregroundHeader?.setVisible(true)

                        miniPlayer?.playContent(
                            playable = trailer,
                            expand = false,
                            dvr = false,
                            cc = false,
                            startTime = elapsedTime ?: 0
                        )
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(TRAILER_KEY, trailer)
        // A null elapsedTime is stored as 0.
        outState.putLong(ELAPSED_TIME_KEY, elapsedTime ?: 0)
        outState.putBoolean(SHOWING_TRAILER_KEY, showingTrailer)
        super.onSaveInstanceState(outState)
    }

    /**
     * Sets the fake fade image's content scroll to the negative of the page scroll. For example, a
     * page scroll of 120 gives -120, which draws the image 120 px lower.
     */
    override fun onScrollChanged() {
        super.onScrollChanged()

        binding?.let { binding ->
            if(isResumed && isVisible) {
                if ((view?.height ?: 0) > 0) {
                    binding.fakeFadeBackgroundImageView?.let {
                        val scrollY: Int = 0 - binding.scrollView.scrollY
                        it.scrollY = scrollY
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses playback and drops the player, so buildMiniplayer creates a fresh one after the
        // next start.
        miniPlayer?.pause()
        miniPlayer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts from scroll alpha 0: header fully opaque, protector layer 0 fully shown.
        updateImageAlpha(0f)

        // Without a saved state the current field values are kept; with one, the saved values
        // replace them.
        elapsedTime = savedInstanceState?.getLong(ELAPSED_TIME_KEY) ?: elapsedTime
        trailer = savedInstanceState?.getSerializable(TRAILER_KEY) as Playable? ?: trailer
        showingTrailer = savedInstanceState?.getBoolean(SHOWING_TRAILER_KEY) ?: showingTrailer

        // Scales the fake fade image to the screen width; a 1080 px screen and a 540 px drawable
        // give a scale of 2. This requires the image view to have a drawable.
        binding?.fakeFadeBackgroundImageView?.let {
            val matrix = it.imageMatrix
            val scale: Float = resources.displayMetrics.widthPixels.toFloat() / it.drawable.intrinsicWidth
            matrix.postScale(scale, scale)
            it.imageMatrix = matrix
        }

        binding?.contentImageContainer?.visibility = View.VISIBLE

        // Places the guideline 120 dp above the bottom of the screen by using the screen height
        // minus 120 dp as its top margin.
        binding?.imageGuideline?.let {
            it.layoutParams = (it.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                topMargin = resources.displayMetrics.heightPixels - dpToPx(120, resources)
            }
        }

        // Horizontal padding is 0 on phones, 64 dp on widescreen devices and 80 dp otherwise.
        val horizontalPadding = if(isMobile()) 0 else {
            if(requireContext().isWidescreen()) {
                dpToPx(64, resources)
            } else {
                dpToPx(80, resources)
            }
        }

        binding?.container?.setPadding(horizontalPadding, 0, horizontalPadding, 0)
    }

    /**
     * Limits the text to 3 lines and fades the last visible line when text is cut off. If the view
     * is not laid out yet, the work waits for its next layout.
     */
    override fun collapseDescription() {
        binding?.let { binding ->
            val textView = binding.descriptionText
            textView.maxLines = 3
            if (textView.isLaidOut && !textView.isLayoutRequested) {
                // When the text is taller than the view, the line limit shrinks to what fits: a
                // 100 px view with 40 px lines gives min(3, 2) = 2.
                if ((textView.lineCount * textView.lineHeight) > textView.height) {
                    textView.maxLines = Math.min(3, textView.height / textView.lineHeight)
                }
                if (textView.maxLines < textView.lineCount) {
                    val bottom = textView.maxLines.toFloat() * textView.lineHeight
                    // The fade runs from the text colour down to alpha 30 out of 255, over the 38
                    // dp above the bottom of the last visible line. The view is focusable only
                    // while text is truncated.
                    val colorToFade = ColorUtils.setAlphaComponent(textView.currentTextColor, 30)
                    textView.paint.shader =
                        LinearGradient(
                            0f, bottom - dpToPx(38, resources), 0f, bottom,
                            textView.currentTextColor, colorToFade, Shader.TileMode.CLAMP
                        )
                    textView.isFocusable = true
                } else {
                    textView.paint.shader = null
                    textView.isFocusable = false
                }
            } else {
                // One-shot listener: it removes itself first and then repeats the same fitting and
                // fade logic once a layout is known.
                textView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        if ((binding.descriptionText.lineCount * binding.descriptionText.lineHeight) > v.height) {
                            binding.descriptionText.maxLines = Math.min(3, v.height / binding.descriptionText.lineHeight)
                        }
                        if (binding.descriptionText.maxLines < binding.descriptionText.lineCount) {
                            val bottom = binding.descriptionText.maxLines.toFloat() * binding.descriptionText.lineHeight
                            val colorToFade = ColorUtils.setAlphaComponent(binding.descriptionText.currentTextColor, 30)
                            binding.descriptionText.paint.shader =
                                LinearGradient(
                                    0f, bottom - dpToPx(38, resources), 0f, bottom,
                                    binding.descriptionText.currentTextColor, colorToFade, Shader.TileMode.CLAMP
                                )
                            binding.descriptionText.isFocusable = true
                        } else {
                            binding.descriptionText.paint.shader = null
                            binding.descriptionText.isFocusable = false
                        }
                    }
                })
            }
        }
    }

    /**
     * Lifts the line limit and removes the fade shader that collapseDescription set.
     */
    override fun expandDescription() {
        binding?.let { binding ->
            val textView = binding.descriptionText
            textView.maxLines = Int.MAX_VALUE
            textView.paint.shader = null
        }
    }

    /**
     * Acts only when a monitor exists and reports neither a Wi-Fi nor an Ethernet connection: it
     * restores the background, mutes the player, marks no trailer as showing and cancels any
     * pending start.
     */
    override fun onConnectionLost() {
        super.onConnectionLost()
        val monitor = extendedInfoPresenter?.connectivityAwarePresenter?.networkMonitor
        val offWifiAndEthernet: Boolean = monitor != null && !(monitor.isConnected() &&
            setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)
                .contains(monitor.getActiveInterfaceType()))

        if (offWifiAndEthernet) {
            if (trailerEnabled) {
                binding?.backgroundImage?.alpha = 1f
            }
            miniPlayer?.setMuted(true)
            showingTrailer = false
            trailerJob?.cancel()
        }
    }

    /**
     * Pending launchWhenCreated blocks re-read the trailer field and return early once it is null.
     */
    override fun clearTrailer() {
        trailer = null
        showingTrailer = false
        trailerJob?.cancel()
    }

    /**
     * Runs only while the fragment is resumed, visible and laid out; alpha is the scroll fade
     * value also passed to updateImageAlpha.
     */
    override fun updateToolbar(alpha: Float) {
        super.updateToolbar(alpha)
        if(isResumed && isVisible) {
            if ((view?.height ?: 0) > 0) {
                updateImageAlpha(alpha)

                val contentCollapsed = isContentCollapsed(alpha)
                // When collapsed, a showing trailer is unmuted, and a trailer not yet showing has
                // its pending start cancelled.
                if (contentCollapsed) {
                    if (showingTrailer) {
                        miniPlayer?.setMuted(false)
                    } else {
                        trailerJob?.cancel()
                    }
                } else {
                    val monitor = extendedInfoPresenter?.connectivityAwarePresenter?.networkMonitor
                    val onWifiOrEthernet: Boolean = monitor != null && monitor.isConnected() &&
                        setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)
                            .contains(monitor.getActiveInterfaceType())

                    // On Wi-Fi or Ethernet with the content visible, a showing trailer's player is
                    // shown again; otherwise the trailer is rescheduled unless the user dismissed
                    // it.
                    if (onWifiOrEthernet) {
                        if (showingTrailer) {
                            miniPlayer?.showPlayer()
                        } else if (!trailerDismissed) {
                            lifecycleScope.launchWhenCreated {
                                if (isLiveTvInBackStack()) {
                                    return@launchWhenCreated
                                }
                                val trailer = this@ExtendedInfoLightFragment.trailer
                                if (trailer == null) {
                                    return@launchWhenCreated
                                }
                                // The network is checked again inside the block, because the block
                                // may run later than the check that launched it.
                                val monitor = extendedInfoPresenter?.connectivityAwarePresenter?.networkMonitor
                                val onWifiOrEthernet: Boolean = monitor != null && monitor.isConnected() &&
                                    setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)
                                        .contains(monitor.getActiveInterfaceType())

                                if (onWifiOrEthernet) {
                                    trailerJob?.cancel()
                                    miniPlayer?.setMuted(false)
                                    buildMiniplayer()

                                    // Play video
                                    trailerJob = lifecycleScope.launch {
                                        trailerDelay?.let {
                                            delay(it)
                                        }
                                        binding?.foregroundProtector?.setVisible(true)
                                        binding?.foregroundHeader?.setVisible(true)

                                        miniPlayer?.playContent(
                                            playable = trailer,
                                            expand = false,
                                            dvr = false,
                                            cc = false,
                                            startTime = elapsedTime ?: 0
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
