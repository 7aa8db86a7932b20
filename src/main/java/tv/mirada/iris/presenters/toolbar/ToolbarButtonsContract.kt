package tv.mirada.iris.presenters.toolbar

/**
 * The toolbar's buttons: voice search, search, remote control, settings and the profile.
 */
interface ToolbarButtonsContract {

    interface View {
        fun setVoiceSearchVisible(value: Boolean)

        fun isVoiceSearchAvailable(): Boolean

        fun setSearchVisible(visible: Boolean)

        fun showStbNotAvailableError()

        /**
         * Hides the profile button for good.
         */
        fun hideProfileButton()

        fun setProfileVisibleOnUiThread(visible: Boolean)
    }

    interface Wireframe {
        fun openSettings()

        fun openSearch()

        fun openRemoteControl()

        fun openVoiceSearch()
    }
}
