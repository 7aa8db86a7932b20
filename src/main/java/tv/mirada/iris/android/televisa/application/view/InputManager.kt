package tv.mirada.iris.android.televisa.application.view

/**
 * The user's navigation input to the activity (the side menu): a full-screen player turns it off.
 */
class InputManager {

    var isEnabled = true
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
        ApplicationActivity.menuHandler.setMenuEnabled(enabled)
    }
}
