package tv.mirada.iris.presenters

/**
 * Listener and confirm callbacks both receive a String and a Boolean. Presenter declares no
 * members.
 */
interface SettingsHandheldFragmentContract {
    interface View {
        fun showLoading()
        fun setActionListener(action: (String, Boolean) -> Unit)
        fun hideLoading()
        fun showFailure()
        fun showSuccess()
        fun clearView()
        fun showConfirmDialog(action: (String, Boolean) -> Unit)
        fun hideDialog()
    }

    interface Presenter
}
