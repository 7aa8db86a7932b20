package tv.mirada.iris.presenters

/**
 * PIN prompts pass the entered PIN to a suspend callback. Presenter declares no
 * members.
 */
interface SettingsHandheldFragmentContract {
    interface View {
        fun showLoading()
        fun showSubscriberPinPopup(function: suspend (String) -> Unit)
        fun hideLoading()
        fun showFailure()
        fun createSubscriberPin()
        fun clearView()
        fun showSubscriberPinError(function: suspend (String) -> Unit)
        fun showSubscriberPinErrorBlockedFragment()
    }

    interface Presenter
}
