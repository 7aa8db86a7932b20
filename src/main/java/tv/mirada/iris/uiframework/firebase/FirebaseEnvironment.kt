/*
 * Declares one read-only base URL string that implementations must provide.
 */
package tv.mirada.iris.uiframework.firebase

interface FirebaseEnvironment {
    val baseUrl: String
}
