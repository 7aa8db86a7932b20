package tv.mirada.iris.android.androidinterface.comms

import java.net.HttpURLConnection

/**
 * The outcome of a login: the user's account with the session it opened, or, when the login
 * failed, just the HTTP status and the message to show.
 *
 * [statusCode] and [responseCode] are the same as [code].
 */
class LoginResponse : UserResponse {

    /** The HTTP status of the login. */
    @JvmField
    var code: Int

    @JvmField
    var userSessionToken: String? = null

    /** The OAuth session, when the login went through OAuth. */
    @JvmField
    var session: String? = null

    @JvmField
    var refresh_token: String? = null

    @JvmField
    var errorMessage: String? = null

    val statusCode: Int
        get() = code

    val responseCode: Int
        get() = code

    /**
     * A login that failed with HTTP status [code].
     */
    constructor(code: Int) : super() {
        this.code = code
    }

    /**
     * A successful login of [user].
     */
    constructor(user: UserResponse) : super(user) {
        code = HttpURLConnection.HTTP_OK
    }
}
