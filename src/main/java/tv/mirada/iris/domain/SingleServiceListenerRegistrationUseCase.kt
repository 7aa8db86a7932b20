package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.Service

/**
 * Binds listener registration to one service name. The service is looked up again on every call.
 */
class SingleServiceListenerRegistrationUseCase(
        private val serviceName: String,
        private val genericListenerRegistration: GenericServiceListenerRegistrationUseCase) {

    /**
     * Register for notifications by service
     * @param listener is a function implementation to be called upon notification
     * @return true if the listener was added, false otherwise
     */
    fun registerListener(listener: ServiceNotificationListener): Boolean {
        // The first service with a matching name is used. Registration fails if none exists.
        val service = genericListenerRegistration.services.firstOrNull { it.name == serviceName }
        return if (service != null) {
            // Each registration wraps the listener in a new InternalServiceListener.
            service.addListener(GenericServiceListenerRegistrationUseCase.InternalServiceListener(listener))
            true
        } else {
            false
        }
    }

    /**
     * Unregister from notifications by service
     * @param listener must be the same instance registered into service
     */
    fun removeListener(listener: ServiceNotificationListener): Boolean {
        val service: Service? = genericListenerRegistration.services.firstOrNull { it.name == serviceName }
        // A fresh wrapper is built here, so removal depends on it matching the wrapper added for
        // the same listener. Returns false when the service is not found.
        return service?.removeListener(GenericServiceListenerRegistrationUseCase.InternalServiceListener(listener))?.let { true } ?: false
    }
}
