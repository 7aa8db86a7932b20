package tv.mirada.iris.presenters.toolbar

import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsSection

/**
 * The home pages' toolbar: back or menu button, logo or title, and the buttons view.
 */
interface ToolbarContract {

    interface View {
        fun setMenuType(type: ElementsMenuComponent.Type)

        /**
         * With the menu trigger shown, the logo and title are centred; otherwise they start after
         * the back or menu button.
         */
        fun updatePaddings(isMenuTrigger: Boolean)

        fun showToolbarButtons(showButtons: Boolean)

        fun setBackButtonVisible(show: Boolean)

        fun setMenuButtonVisible(show: Boolean)

        fun setAppLogoVisible(show: Boolean)

        fun setTitle(title: String?)
    }

    interface Presenter {
        fun start()

        fun stop()

        fun updateToolbar(
            sectionType: ElementsSection.Type?,
            isRootScreen: Boolean,
            isMobile: Boolean,
            forceBack: Boolean,
            customTitle: String?,
        )

        fun backButtonPressed()

        fun menuButtonPressed()
    }
}
