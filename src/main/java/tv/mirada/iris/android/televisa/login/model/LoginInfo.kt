package tv.mirada.iris.android.televisa.login.model

/**
 * A user name and password kept for a later log-in.
 */
data class LoginInfo(val user: String?, val password: String?) {

    companion object {
        /** Nothing kept. */
        @JvmField
        val EMPTY = LoginInfo(null, null)
    }
}
