package tv.mirada.iris.android.televisa.login.view

import tv.mirada.iris.android.androidinterface.service.ErrorMessagesService

/**
 * Where the log-in screen reads the platform's error messages (by error name and language).
 * The platform's services are built at the application's start, before any screen.
 */
class LoginErrorMessageView(errorMessagesService: ErrorMessagesService?) {

    val errorMessagesService: ErrorMessagesService =
        requireNotNull(errorMessagesService) { "The platform's services are not initialized" }
}
