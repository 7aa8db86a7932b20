/*
 * Callback contract for receiving a service name with a command string.
 */
package tv.mirada.iris.domain

interface ServiceNotificationListener {
    fun onServiceNotification(service: String, command: String)
}
