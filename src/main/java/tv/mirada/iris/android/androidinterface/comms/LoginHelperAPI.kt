package tv.mirada.iris.android.androidinterface.comms

/**
 * The messages shown for a failed login, keyed by its HTTP status as text ("401"). Other
 * statuses have none.
 */
class LoginHelperAPI {

    val errorMessages: Map<String, String> = mapOf(
        "400" to "The login request was not valid.",
        "401" to "The user name or the password is not correct.",
        "403" to "This account may not log in.",
        "404" to "The account was not found.",
        "500" to "The service failed. Please try again later.",
        "503" to "The service is not available. Please try again later."
    )
}
