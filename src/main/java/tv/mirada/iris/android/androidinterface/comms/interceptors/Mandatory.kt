package tv.mirada.iris.android.androidinterface.comms.interceptors

/**
 * Marks a service method whose request goes out even in restrictive mode; see
 * [RestrictiveModeInterceptor].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Mandatory
