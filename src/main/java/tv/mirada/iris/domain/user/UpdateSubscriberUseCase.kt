package tv.mirada.iris.domain.user

import tv.mirada.iris.android.androidinterface.model.Subscriber
import tv.mirada.iris.android.androidinterface.service.UserService

/**
 * Changes the logged-in subscriber's settings (household PIN, PIN asked to add profiles) through
 * the user service. Kotlin, not Java like the rest of the package: UserService.updateSubscriber
 * is a suspend function.
 */
class UpdateSubscriberUseCase(private val userService: UserService?) {

    suspend fun updateSubscriberPin(pin: String): Boolean = update { it.pin = pin }

    suspend fun updatePinToAddProfiles(required: Boolean): Boolean =
        update { it.createProfilePinRequired = required }

    private suspend fun update(change: (Subscriber) -> Unit): Boolean {
        val service = userService ?: return false
        val subscriber = service.currentUser?.subscriber ?: return false
        val previousPin = subscriber.pin
        val previousPinRequired = subscriber.createProfilePinRequired
        change(subscriber)
        val saved = service.updateSubscriber(subscriber).isSuccess()
        if (!saved) {
            subscriber.pin = previousPin
            subscriber.createProfilePinRequired = previousPinRequired
        }
        return saved
    }
}
