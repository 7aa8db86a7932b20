/*
 * Hosts the toolbar's search, voice search, remote control, settings, profile and extra buttons,
 * and serves as the view side of the toolbar contract for ToolbarButtonsPresenter. While attached,
 * it observes the assigned lifecycle and forwards start and stop to the presenter, so the
 * presenter must be set first. A sticky hide flag overrides later profile-visibility requests.
 */
package tv.mirada.iris.screens.toolbar

import android.content.Context
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import tv.mirada.iris.android.androidcomponents.utility.showPopup
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ToolbarButtonsViewBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.toolbar.ToolbarButtonsContract
import tv.mirada.iris.presenters.toolbar.ToolbarButtonsPresenter
import tv.mirada.iris.uiframework.utils.findActivity
import tv.mirada.iris.uiframework.utils.runOnMainWhenCreated
import tv.mirada.iris.uiframework.utils.visible

class ToolbarButtonsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0), ToolbarButtonsContract.View, DefaultLifecycleObserver {

    /**
     * Must be set before the view is attached; otherwise no observer is registered and the
     * presenter never gets start or stop.
     */
    var lifecycle: Lifecycle? = null

    lateinit var presenter: ToolbarButtonsPresenter

    lateinit var profile: Profile

    /**
     * Once hideProfileButton sets this, both profile setters keep the button hidden; nothing here
     * resets it.
     */
    var profileButtonHidden = false

    val binding: ToolbarButtonsViewBinding

    init {
        val mInflater = LayoutInflater.from(context)
        // Inflated without attaching and then added explicitly, so the binding wraps the inflated
        // child rather than this FrameLayout.
        val view = mInflater.inflate(R.layout.toolbar_buttons_view, this, false)
        addView(view)

        binding = ToolbarButtonsViewBinding.bind(view)
    }

    override fun onStop(owner: LifecycleOwner) {
        presenter.onStop()
    }

    override fun onStart(owner: LifecycleOwner) {
        presenter.onStart()
    }

    override fun setVoiceSearchVisible(value: Boolean) {
        binding.voiceSearchButton.visible = value
    }

    override fun isVoiceSearchAvailable(): Boolean {
        return SpeechRecognizer.isRecognitionAvailable(context)
    }

    override fun setSearchVisible(visible: Boolean) {
        binding.searchButton.visible = visible
    }

    override fun showStbNotAvailableError() {
        this.context.findActivity()?.supportFragmentManager.showPopup(R.string.subscription_error_stb_not_available, requestKey = "stb_not_available")
    }

    override fun hideProfileButton() {
        profileButtonHidden = true
        binding.profileButton.visible = false
    }

    override fun setProfileVisibleOnUiThread(visible: Boolean) {
        // The change goes through runOnMainWhenCreated on the observed lifecycle; for example,
        // visible true with profileButtonHidden true still hides the button.
        lifecycle.runOnMainWhenCreated {
            binding.profileButton.visible = visible && !profileButtonHidden
        }
    }

    fun setProfileVisible(visible: Boolean) {
        binding.profileButton.visible = visible && !profileButtonHidden
        // The local profile is read on the background executor, so profile stays uninitialized
        // until that task has run.
        Assemblers.backgroundExecutor.execute {
            profile = Assemblers.userRepository.getProfileLocal()
        }

    }

    override fun onAttachedToWindow() {
        lifecycle?.addObserver(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        lifecycle?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * Disabling the parent alone does not disable its children, so each of the six buttons is set
     * individually.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.voiceSearchButton.isEnabled = enabled
        binding.searchButton.isEnabled = enabled
        binding.remoteControlButton.isEnabled = enabled
        binding.settingsButton.isEnabled = enabled
        binding.profileButton.isEnabled = enabled
        binding.extraButton.isEnabled = enabled
    }
}
