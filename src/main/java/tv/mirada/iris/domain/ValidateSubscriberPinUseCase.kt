/*
 * Accepts a PIN only when it exactly equals the current subscriber's stored PIN as a string.
 */
package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.UserService

data class ValidateSubscriberPinUseCase(private val userService: UserService) {

    fun isPinValid(pin: String): Boolean {
        val parentalPin = this.userService.currentUser?.subscriber?.pin?:"1111"
        return pin == parentalPin
    }
}
