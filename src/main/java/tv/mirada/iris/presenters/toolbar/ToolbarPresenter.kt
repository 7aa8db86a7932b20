package tv.mirada.iris.presenters.toolbar

import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.ElementsMenuUseCase
import tv.mirada.iris.domain.GetElementsSectionUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.uiframework.utils.runOnUIThread

/**
 * Works out what the toolbar shows from the home's menu (its type and sections) and the screen:
 * a back button off the root screens, the menu button on root screens of a sidebar menu, the logo
 * on the home root and otherwise the section's (or a custom) title. It shows it again when the
 * Elements service reports a change (a new home or menu) and when the network comes back.
 */
class ToolbarPresenter(
    private val view: ToolbarContract.View,
    private val getElementsSectionUseCase: GetElementsSectionUseCase,
    private val elementsMenuUseCase: ElementsMenuUseCase,
    private val networkMonitor: NetworkMonitor,
    private val elementsServiceListenerRegistration: SingleServiceListenerRegistrationUseCase,
    private val userFeaturesUseCase: UserFeaturesUseCase,
) : ToolbarContract.Presenter, ServiceNotificationListener {

    private data class State(
        val sectionType: ElementsSection.Type?,
        val isRootScreen: Boolean,
        val isMobile: Boolean,
        val forceBack: Boolean,
        val customTitle: String?,
    )

    private var lastState: State? = null
    private var networkListenerAdded = false

    override fun start() {
        elementsServiceListenerRegistration.registerListener(this)
        // NetworkMonitor has no removeListener, so the listener is added once.
        if (!networkListenerAdded) {
            networkListenerAdded = true
            networkMonitor.addListener { connected -> if (connected) refresh() }
        }
        refresh()
    }

    override fun stop() {
        elementsServiceListenerRegistration.removeListener(this)
    }

    override fun onServiceNotification(service: String, command: String) {
        refresh()
    }

    private fun refresh() {
        val state = lastState ?: return
        runOnUIThread { apply(state) }
    }

    override fun updateToolbar(
        sectionType: ElementsSection.Type?,
        isRootScreen: Boolean,
        isMobile: Boolean,
        forceBack: Boolean,
        customTitle: String?,
    ) {
        val state = State(sectionType, isRootScreen, isMobile, forceBack, customTitle)
        lastState = state
        apply(state)
    }

    private fun apply(state: State) {
        val menuType = elementsMenuUseCase.getMenuComponent()?.type ?: ElementsMenuComponent.Type.NONE
        val isSidebar = menuType == ElementsMenuComponent.Type.SIDEBAR
        val showBack = !state.isRootScreen || state.forceBack
        val isMenuTrigger = isSidebar && !showBack

        view.setMenuType(menuType)
        view.setBackButtonVisible(showBack)
        view.setMenuButtonVisible(isMenuTrigger)
        // With a sidebar menu, the buttons that the sidebar holds give way to the profile.
        view.showToolbarButtons(isSidebar && userFeaturesUseCase.enabled)

        val section = state.sectionType?.let { getElementsSectionUseCase.getSection(it) }
        val isHome = state.sectionType == null || state.sectionType == ElementsSection.Type.HOME
        view.setAppLogoVisible(state.customTitle == null && state.isRootScreen && isHome)
        val title = state.customTitle ?: section?.takeUnless { it.hideSectionName }?.title
        view.setTitle(title)
        view.updatePaddings(isMenuTrigger)
    }

    override fun backButtonPressed() {
        Assemblers.navigationManager.goBack()
    }

    override fun menuButtonPressed() {
        ApplicationActivity.menuHandler.openMenu()
    }
}
