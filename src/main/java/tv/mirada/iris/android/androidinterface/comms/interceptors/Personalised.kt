package tv.mirada.iris.android.androidinterface.comms.interceptors

/**
 * Marks a service method whose answer depends on the active user and profile.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Personalised
