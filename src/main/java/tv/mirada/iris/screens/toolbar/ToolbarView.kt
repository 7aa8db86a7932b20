/*
 * Shows an app toolbar whose content is decided by a presenter: the view keeps its screen state,
 * passes it to the presenter on each render, and the presenter calls back into the view to set
 * button visibility, paddings, menu type and title. Nothing is wired until initialize supplies a
 * lifecycle, and that lifecycle also serves as the guard that makes initialize run once. The view
 * then observes the lifecycle, so onStart and onStop start and stop the presenter. Window attach
 * and detach add and remove that observer, and detach stops the presenter if it was started. The
 * embedded buttons view gets its own presenter and the same lifecycle the first time buttons are
 * shown after initialize.
 */
package tv.mirada.iris.screens.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import tv.mirada.iris.android.androidcomponents.utility.applyStatusBarInset
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.televisa.databinding.ToolbarViewBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.GetDeviceListUseCase
import tv.mirada.iris.domain.GetElementsSectionUseCase
import tv.mirada.iris.presenters.toolbar.ToolbarButtonsPresenter
import tv.mirada.iris.presenters.toolbar.ToolbarContract
import tv.mirada.iris.presenters.toolbar.ToolbarPresenter
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isShowing
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.runOnMainWhenCreated
import tv.mirada.iris.uiframework.utils.setVisible

class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs, ZERO, ZERO), ToolbarContract.View, DefaultLifecycleObserver {

    companion object {
        /**
         * Passed as both the default style attribute and the default style resource, so only attrs
         * style the frame.
         */
        private const val ZERO = 0
    }

    // Lifecycle is set in `initialize`
    private var lifecycle: Lifecycle? = null

    /**
     * Holds the inputs of every render; initialize and setCustomTitle change it, and refresh
     * replays it unchanged.
     */
    private val viewState = ViewState()

    /**
     * Built lazily on first use, which is the render inside initialize, with this view as the one
     * it drives.
     */
    private val presenter: ToolbarContract.Presenter by lazy {
        ToolbarPresenter(
            this,
            GetElementsSectionUseCase(UseCaseAssembler.getElementsMenuUseCase()),
            UseCaseAssembler.getElementsMenuUseCase(),
            Assemblers.getNetworkMonitor(),
            UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ElementsService"),
            CapabilityDecisions.getInstance().userFeaturesUseCase,
        )
    }

    /**
     * Inflated and attached to this frame during construction, so all child views exist before
     * initialize or any presenter callback.
     */
    val binding = ToolbarViewBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onStart(owner: LifecycleOwner) {
        // A missing menu component gives a null type, which is not SIDEBAR and hides the profile
        // button; setMenuType may override this after the presenter starts.
        val menuType = UseCaseAssembler.getElementsMenuUseCase().getMenuComponent()?.type
        binding.buttonsView.setProfileVisible(menuType == ElementsMenuComponent.Type.SIDEBAR)
        presenter.start()
    }

    // region [ Functions ] Rendering and Updates

    /** Renders the toolbar again from its state (a screen that showed it again). */
    fun refresh() = render()

    fun render() {
        // Touches no views itself; the presenter answers through the View callbacks below, such as
        // setTitle and updatePaddings.
        presenter.updateToolbar(
            viewState.sectionType,
            viewState.isRootScreen,
            isMobile(),
            viewState.forceBack,
            viewState.customTitle,
        )
    }

    override fun setMenuType(type: ElementsMenuComponent.Type) {
        // Deferred through the lifecycle, then applies the same SIDEBAR rule as onStart.
        lifecycle.runOnMainWhenCreated {
            binding.buttonsView.setProfileVisible(type == ElementsMenuComponent.Type.SIDEBAR)
        }
    }

    /**
     * Reads the back and menu buttons' visibility, so it reflects them only if they were set
     * before this call.
     */
    override fun updatePaddings(isMenuTrigger: Boolean) {
        // The amount of pixels to pad the edges of the logo and title in toolbar
        val endPadding = if (isTablet()) 200.dpToPx(resources) else 60.dpToPx(resources)

        // Example: on a phone with the back button shown and no menu trigger, start and end are
        // both 60dp; with a menu trigger on a tablet, both are 200dp, which keeps the content
        // centred.
        val startPadding = when {
            isMenuTrigger -> endPadding
            binding.backButton.isVisible || binding.menuButton.isVisible -> 60.dpToPx(resources)
            else -> 12.dpToPx(resources)
        }

        // A bias of 0.5 centres the logo and title between their constraints; 0 pins them to the
        // start edge.
        val horizontalBias = if (isMenuTrigger) 0.5f else 0f
        // Assigning layoutParams back, rather than only mutating them, makes the view request a
        // new layout.
        binding.appLogo.layoutParams = (binding.appLogo.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.horizontalBias = horizontalBias
        }
        binding.appLogo.setPadding(startPadding, 0, endPadding, 0)
        binding.toolbarTitle.layoutParams = (binding.toolbarTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.horizontalBias = horizontalBias
        }
        binding.toolbarTitle.setPadding(startPadding, 0, endPadding, 0)
    }

    override fun showToolbarButtons(showButtons: Boolean) {
        binding.buttonsView.apply {
            // On a tablet these four buttons always show; on a phone they show only when
            // showButtons is false.
            binding.voiceSearchButton.setVisible(!showButtons || isTablet())
            binding.searchButton.setVisible(!showButtons || isTablet())
            binding.remoteControlButton.setVisible(!showButtons || isTablet())
            binding.settingsButton.setVisible(!showButtons || isTablet())

            setProfileVisible(showButtons)

            // Nothing is wired before initialize has given this toolbar a lifecycle; the buttons
            // view's own lifecycle, null until it is set below, marks the wiring as done so it
            // happens once.
            this@ToolbarView.lifecycle?.let { lifecycle ->
                // Initialize the toolbar buttons only if it has not been done yet
                if (this.lifecycle == null) {
                    presenter = ToolbarButtonsPresenter(
                        this,
                        ToolbarButtonsWireframe(),
                        UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("DeviceService"),
                        GetDeviceListUseCase(),
                        CapabilityDecisions.getInstance().profileSelectionEnabled,
                        CapabilityDecisions.getInstance().userFeaturesUseCase,
                        UseCaseAssembler.getElementsMenuUseCase(),
                        UseCaseAssembler.getUserFeaturesUseCase(),
                    )
                    this.lifecycle = lifecycle
                    binding.voiceSearchButton.setOnClickListener { presenter.voiceSearchButtonClicked() }
                    binding.searchButton.setOnClickListener { presenter.searchButtonClicked() }
                    binding.remoteControlButton.setOnClickListener { presenter.remoteButtonClicked() }
                    binding.settingsButton.setOnClickListener { presenter.settingsButtonClicked() }
                    // The profile button stands in for the settings button beside a sidebar menu.
                    binding.profileButton.setOnClickListener { presenter.settingsButtonClicked() }
                    binding.extraButton.setOnClickListener { presenter.buttonClicked() }
                    // Registers the buttons view, not the toolbar, on the shared lifecycle.
                    lifecycle.addObserver(this)
                }
            }
        }
    }

    override fun setBackButtonVisible(show: Boolean) {
        binding.backButton.setVisible(show)
    }

    override fun setMenuButtonVisible(show: Boolean) {
        binding.menuButton.setVisible(show)
    }

    override fun setAppLogoVisible(show: Boolean) {
        binding.appLogo.setVisible(show)
    }

    override fun setTitle(title: String?) {
        // Example: on a phone with the buttons view showing, a title of Movies is cleared and the
        // title view is hidden.
        fun shouldShowTitle(): Boolean = when {
            binding.appLogo.isShowing() -> false
            binding.buttonsView.isShowing() && isMobile() -> false
            title == null -> false
            else -> true
        }
        binding.toolbarTitle.let {
            it.text = if (shouldShowTitle()) title else null
            // Visibility follows the text actually set, so an empty or blank title is hidden as
            // well.
            it.setVisible(binding.toolbarTitle.text.isNullOrBlank().not())
        }
    }

    // endregion [ Functions ] Rendering and Updates

    // Updates the toolbar title
    fun setCustomTitle(title: String?) {
        // The title stays in the state, so later refresh calls keep showing it until another value
        // replaces it.
        viewState.customTitle = title
        render()
    }

    // Runs only once; later calls are ignored
    fun initialize(
        lifecycle: Lifecycle,
        sectionType: ElementsSection.Type?,
        isSectionList: Boolean
    ) {
        // A non-null lifecycle means initialize has already run.
        if (this.lifecycle != null) return

        // Sets the status bar veil's height to the inset size passed to the callback.
        binding.statusBarVeil.applyStatusBarInset(false) { view, dimen, _ ->
            view.updateLayoutParams { height = dimen }
        }

        isSaveEnabled = true

        this.lifecycle = lifecycle
        viewState.sectionType = sectionType
        viewState.isRootScreen = isSectionList
        // This first render creates the presenter; the click listeners set afterwards only call
        // into it.
        render()

        binding.backButton.setOnClickListener {
            presenter.backButtonPressed()
        }
        binding.menuButton.setOnClickListener {
            presenter.menuButtonPressed()
        }
        // From here on, this view's onStart and onStop follow the lifecycle.
        lifecycle.addObserver(this)
    }

    // region [ Functions ] Attribute Setters
    fun setOpacity(opacity: Float) {
        binding.apply {
            toolbarBackground.alpha = opacity
            toolbarTitle.alpha = opacity
        }
    }
    // endregion [ Functions ] Attribute Setters

    // region [ Functions ] Lifecycle
    override fun onStop(owner: LifecycleOwner) {
        presenter.stop()
        // Also turns the side menu off while the screen is stopped; setEnabled turns it on again
        // only when the menu button is showing.
        ApplicationActivity.menuHandler.setMenuEnabled(false)
    }
    // endregion [ Functions ] Lifecycle

    // region [ Interface Overrides ] Accessibility
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.apply {
            (menuButton to backButton).toList().forEach {
                it.isEnabled = enabled
            }
            buttonsView.isEnabled = enabled
        }
        // The menu is only enabled while its button is shown and the toolbar is enabled
        binding.menuButton.let { menuButton ->
            val menuEnabled = menuButton.isShowing() && enabled
            ApplicationActivity.menuHandler.setMenuEnabled(menuEnabled)
            if (!menuEnabled) {
                ApplicationActivity.menuHandler.closeMenu()
            }
        }
    }

    /**
     * Adding an observer to a lifecycle already at STARTED dispatches onStart to it right away,
     * and adding one that is already registered does nothing; before initialize the lifecycle is
     * null and nothing happens.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is added again after a detach, so the presenter is restarted when started.
        lifecycle?.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        lifecycle?.let {
            // Removing the observer delivers no onStop, so a started presenter is stopped here
            // first.
            if (it.currentState.isAtLeast(Lifecycle.State.STARTED)) presenter.stop()
            it.removeObserver(this)
        }
        super.onDetachedFromWindow()
    }
    // endregion [ Interface Overrides ] Accessibility

    private data class ViewState(
        var sectionType: ElementsSection.Type? = null,
        var isRootScreen: Boolean = false,
        var forceBack: Boolean = false,
        var customTitle: String? = null,
    )
}
