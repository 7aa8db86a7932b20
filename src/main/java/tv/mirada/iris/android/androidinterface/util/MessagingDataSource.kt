package tv.mirada.iris.android.androidinterface.util

/**
 * The push-messaging connection behind MessagingService.
 */
interface MessagingDataSource {

    /** Connects and starts receiving messages. */
    fun start()

    /** Asks the messaging server to send the subscribed topics again. */
    fun resyncTopics()

    /** Called once the stored topic subscriptions have been loaded. */
    fun onTopicsLoaded()
}
