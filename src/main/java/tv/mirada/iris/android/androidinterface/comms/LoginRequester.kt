package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.model.User

/**
 * A way of logging in to the platform: with a password, through OAuth or by registering the
 * device. An implementation provides [relogin] or [refreshToken]; each defaults to the other.
 */
interface LoginRequester {

    /**
     * Logs in; [password] may be null for a login by code.
     */
    fun login(username: String, password: String?): Result<*, LoginResponse>

    fun logout(session: String): Result<*, LoginResponse>

    /**
     * Logs [user] in again to renew the session.
     */
    fun relogin(user: User): Result<*, LoginResponse> = refreshToken(user)

    fun refreshToken(user: User): Result<*, LoginResponse> = relogin(user)

    fun canLogout(): Boolean = true

    /**
     * Whether the requests need the session this requester opens.
     */
    val isSessionRequired: Boolean
        get() = false
}
