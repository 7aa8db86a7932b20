/*
 * Bridges Firebase messages into the notification repository. receive parses each raw JSON payload
 * into notifications and either delivers them or holds them in a bounded in-memory queue. Delivery
 * needs both enable(true) and a registered receiver, in either order, and whichever call completes
 * that pair flushes the queue. A secondary globalReceiver gets each notification right after the
 * primary receiver and never without it. The latest token is cached and pushed to the receiver
 * when it registers or when a new token arrives. Topic subscriptions go straight to Firebase, with
 * the result reported through a callback.
 */
package tv.mirada.iris.uiframework.firebase

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.util.LinkedList
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.notifications.IrisNotificationsDataMapper
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationsDataDto
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository.IrisNotificationsReceiver
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.android.utilities.Clock

class FirebaseNotificationsAsyncDataSource : IrisNotificationsRepository.AsyncDataSource, FirebaseMsgService.MessageReceiver {

    private val tag = "FirebaseNotificationsAsyncDataSource"

    // notifications kept while disabled or without receiver
    private val queue = LinkedList<IrisNotification>()

    // limit queue size
    private val maxQueueSize: Int = 200



    /**
     * Starts false, so anything received before enable(true) is queued even when a receiver is
     * present.
     */
    private var enabled: Boolean = false

    private var receiver: IrisNotificationsReceiver? = null

    private var token: String? = null

    /**
     * Assigned from outside; FirebasePushNotificationsInitializer sets it to the system
     * notifications builder.
     */
    var globalReceiver: IrisNotificationsReceiver? = null

    override fun isBlocking(): Boolean = false

    private var registered = false

    override fun isPersistent(): Boolean = false

    fun trySubscribeDefaultTopics() {
        Logger.debug(tag, "trySubscribeDefaultTopics: disabled because not set")
    }

    /**
     * Acts only on a real change; a repeated value is logged as an error and ignored. Disabling
     * just flips the flag, so later messages queue up.
     */
    @Synchronized
    override fun enable(enabled: Boolean) {
        val oldEnabled = this.enabled
        Logger.debug(tag, "enable: ${this.enabled} --> $enabled")
        if(oldEnabled != enabled) {
            Logger.debug(tag, "enable: initial profile (manually set enabled)")
            this.enabled = enabled

            // If no receiver is registered yet, the queue is kept intact so that registerReceiver
            // can flush it later.
            if(enabled) {
                trySubscribeDefaultTopics()
                queue.forEach {
                    Logger.debug(tag, "enable: pump message ${it.id} to receivers")
                    val receiver = this@FirebaseNotificationsAsyncDataSource.receiver
                    if (receiver != null) {
                        Logger.debug(tag, "enable: passing message ${it.id} to receivers...")
                        receiver.onNewNotification(it)
                        globalReceiver?.onNewNotification(it)
                    } else {
                        Logger.error(tag, "enable: receiver is not initialized, skipping enqueued events!")
                    }
                }
                // clear enqueued events stored in memory
                if (receiver != null) queue.clear()
            }
        } else {
            Logger.error(tag, "enable(enabled=$enabled): duplicated call")
        }
    }

    @Synchronized
    override fun onUserChanged(user: User) {
        // TODO check if needed to notify backend
    }

    @Synchronized
    override fun onProfileChanged(profile: Profile) {
        // TODO check if needed to notify backend
    }

    /**
     * Replaces any previous receiver. The queued backlog is flushed only when already enabled;
     * otherwise it waits for enable(true).
     */
    @Synchronized
    override fun registerReceiver(receiver: IrisNotificationsService) {
        Logger.debug(tag, "subscribe: registering receiver $receiver")
        registered = true
        this.receiver = receiver
        if (enabled) {
            queue.forEach {
                receiver.onNewNotification(it)
                globalReceiver?.onNewNotification(it)
            }
            queue.clear()
        }
        // A token that arrived before registration is delivered here, so the order of token
        // arrival and registration does not matter.
        token?.let {
            Logger.debug(tag, "subscribe: notify current token to receiver")
            receiver.setExternalToken(it)
        } ?: Logger.warning(tag, "subscribe: Firebase token is not available")

        trySubscribeDefaultTopics()
    }

    @Synchronized
    override fun onUserSessionRemoved() {
        // TODO check if needed to notify backend
    }

    /**
     * @param token notifies a new token to the receivers
     */
    @Synchronized
    fun handleNewToken(token: String) {
        Logger.debug(tag, "New Firebase token received")

        // Cached even when no receiver exists, so registerReceiver can hand it over later.
        this.token = token

        receiver?.let {
            Logger.debug(tag, "onNewToken: notify current token to receiver")
            it.setExternalToken(token)
        } ?: Logger.warning(tag, "onNewToken: receiver not registered")
    }

    @Synchronized
    override fun receive(rawMessage: String, source: String, clock: Clock) {
        Logger.debug(tag,
            "New message receive, enabled=$enabled, receiver=$receiver, globalReceiver=$globalReceiver")
        Logger.debug(tag, "Parsing raw data: $rawMessage")

        try {
            // Malformed JSON or a mapper failure throws before any notification is handled, and
            // the catch below logs it and drops the whole payload. An exception thrown by a
            // receiver inside the loop also stops the remaining notifications.
            val dto = Gson().fromJson(
                rawMessage,
                NotificationsDataDto::class.java
            )
            val mapper = IrisNotificationsDataMapper(source, clock)
            val data = mapper.map(dto)

            // Captured once; because the method is synchronized, registerReceiver cannot swap it
            // mid-loop.
            val receiver = this.receiver
            for (notification in data.notifications) {
                if (receiver != null && enabled) {
                    Logger.debug(tag, "passing notification with id=${notification.id} to receivers...")
                    receiver.onNewNotification(notification)
                    globalReceiver?.onNewNotification(notification)
                } else {
                    Logger.debug(tag, "Add message to queue")
                    if(queue.size >= maxQueueSize) {
                        queue.poll()
                    }
                    queue.offer(notification)
                }
            }
        } catch (e: Throwable) {
            Logger.warning(tag, "onMessageReceived: error parsing raw data ->$e")
            e.printStackTrace()
        }
    }

    @Synchronized
    override fun subscribe(
        topic: String,
        callback: (Exception?) -> Unit
    ) {
        // Completes asynchronously: the callback fires later from OnCompleteListenerImpl, outside
        // the lock held while the request is issued.
        FirebaseMessaging.getInstance()
            .subscribeToTopic(topic)
            .addOnCompleteListener(OnCompleteListenerImpl(
                "subscribing",
                topic,
                callback
            ))
    }

    @Synchronized
    override fun unsubscribe(
        topic: String,
        callback: (Exception?) -> Unit
    ) {
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic(topic)
            .addOnCompleteListener(OnCompleteListenerImpl(
                "unsubscribing",
                topic,
                callback
            ))
    }

    @Synchronized
    override fun unsubscribeAll(topics: MutableList<String>) {
        // Each request gets an empty callback, so results are only logged by the listener.
        for (topic in topics) {
            unsubscribe(topic) {}
        }
    }


    /**
     * Turns a Task outcome into the callback argument. On success it passes null; on failure it
     * passes the task's exception, or an IllegalStateException when a failed task carries none.
     */
    class OnCompleteListenerImpl<TResult>(private val operation: String, private val topic: String, private val callback: (Exception?) -> Unit) : OnCompleteListener<TResult> {
        override fun onComplete(task: Task<TResult>) {
            if(task.isSuccessful) {
                Logger.debug("OnCompleteListenerImpl", "$operation to topic $topic succeed!")
                callback(null)
            } else {
                task.exception?.let {
                    Logger.debug("OnCompleteListenerImpl", "$operation to topic $topic has failed: $it")
                    callback(it)
                } ?: run {
                    Logger.error("OnCompleteListenerImpl", "operation result is not complete: $task")
                    callback(IllegalStateException("Firebase cloud messaging resume error"))
                }
            }
        }
    }

}
