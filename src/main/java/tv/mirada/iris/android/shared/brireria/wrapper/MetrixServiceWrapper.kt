/*
 * Builds analytics events as string-keyed maps through BrireRiaEventBuilder and passes them to
 * sendEvent, which queues each event and drains the queue to MetrixService's client whenever that
 * client exists. Three fields track the session: either start method sets sessionStarted, only
 * startSession sets sessionConfirmed, and stopSession clears both along with the remembered
 * profile id. Navigation and operational events have their own holding queues while the service is
 * missing, and are flushed or dropped once its config reports that category enabled or disabled.
 * sendEvent must run on the main thread.
 */
package tv.mirada.iris.android.shared.brireria.wrapper

import android.os.Looper
import android.text.TextUtils

import java.util.HashMap
import java.util.LinkedList

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.PackageProduct
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.player.model.PlayerOperationalUpdateInfo

open class MetrixServiceWrapper {
    /**
     * True from a new-session event until stop-session. trackProfileChange does nothing while it
     * is false, and startDefaultSession does nothing while it is true.
     */
    private var sessionStarted = false
    /**
     * Set only by startSession. Once it is true, further startSession calls send only profile
     * changes instead of another new-session.
     */
    private var sessionConfirmed = false
    /**
     * The profile id last reported. trackProfileChange emits change-profile only when the new id
     * differs from it. It is null after stopSession or when no profile was given.
     */
    private var lastProfileId: String? = null

    /**
     * The outbound queue shared by every sendEvent call. Events stay here while
     * MetrixService.instance or its client is null, and the next call that finds a client sends
     * them oldest first.
     */
    private val pendingEvents = LinkedList<HashMap<String, Any?>>()
    /**
     * Holds operational events built while MetrixService.instance is null. They reach sendEvent
     * only on a later update that finds the service with operational events enabled, and they are
     * cleared if that category is disabled.
     */
    private val pendingOperationalEvents = LinkedList<HashMap<String, Any?>>()
    /**
     * Navigation counterpart of pendingOperationalEvents, flushed or cleared by trackTransition
     * under the navigationEventsEnabled setting.
     */
    private val pendingNavigationEvents = LinkedList<HashMap<String, Any?>>()

    /**
     * Compares ids rather than profiles. Switching from profile A to null sends change-profile
     * with an empty map, while passing A again sends nothing.
     */
    fun trackProfileChange(profile: Profile?) {
        if (sessionStarted) {
            val profileId = profile?.id
            if (lastProfileId != profileId) {
                val map = HashMap<String, Any?>()
                profile?.let {
                    map["profile"] = BrireRiaEventBuilder.profileAttributes(it)
                }
                sendEvent(BrireRiaEventBuilder.actionEvent("change-profile", map))
                lastProfileId = profileId
            }
        }
    }

    /**
     * Expects origin to be set, since it is asserted with !! and sent as its string form under
     * orig. nid and rid are put even when groupId is null.
     */
    fun trackNotificationClicked(notificationInfo: NotificationInfo) {
        val map = HashMap<String, Any?>()
        map["nid"] = notificationInfo.notificationId
        map["rid"] = notificationInfo.groupId
        map["orig"] = notificationInfo.origin!!.toString()

        sendEvent(BrireRiaEventBuilder.actionEvent("notification-clicked", map))
    }

    fun trackNotificationReceived(notificationInfo: NotificationInfo) {
        val map = HashMap<String, Any?>()
        map["nid"] = notificationInfo.notificationId
        map["rid"] = notificationInfo.groupId
        // orTmsp is added only when present, unlike nid and rid, which are always put.
        notificationInfo.orTmsp?.let {
            map["orTmsp"] = notificationInfo.orTmsp
        }

        sendEvent(BrireRiaEventBuilder.actionEvent("notification-received", map))
    }

    fun trackPlaybackStop(playbackEventInfo: PlaybackEventInfo) {
        val attributes = BrireRiaEventBuilder.playbackDetails(playbackEventInfo)

        // edgeIp is attached only to failed playback, meaning both errorCode and edgeIp must be
        // non-null.
        if (playbackEventInfo.errorCode != null && playbackEventInfo.edgeIp != null) {
            attributes["edgeIp"] = playbackEventInfo.edgeIp as String
        }

        val evt = BrireRiaEventBuilder.actionEvent("stop-playback", attributes)
        sendEvent(evt)

        evt.toString()
    }

    /**
     * A missing delivery or product just omits those keys. The subscription and error keys are
     * always put, with error set to null when there is no purchaseReference.
     */
    fun trackPurchase(purchaseEventInfo: PurchaseEventInfo) {
        val map = HashMap<String, Any?>()
        purchaseEventInfo.delivery?.let {
            // An Event delivery is described as live TV and any other delivery as VOD in the
            // delivery attributes.
            val type = if (it is Event) {
                PlaybackEventInfo.PlaybackType.TV
            } else {
                PlaybackEventInfo.PlaybackType.VOD
            }

            map["delivery"] = BrireRiaEventBuilder.deliveryAttributes(it, type, null)
            map["content"] = BrireRiaEventBuilder.contentAttributes(it.content)

        }
        purchaseEventInfo.product?.let {
            map["product"] = BrireRiaEventBuilder.productAttributes(it)
            // Only package products add a package entry. A missing contentPackage gives an
            // explicit null entry, and a missing name is sent as undefined.
            if (it is PackageProduct) {

                val pkg = it.contentPackage
                val packageInfo: HashMap<String, Any>? = if (pkg != null) {
                    val packageInfo = HashMap<String, Any>()
                    packageInfo["packageId"] = pkg.id
                    val name = pkg.name
                    packageInfo["packageName"] = if (name != null) name else "undefined"
                    packageInfo
                } else {
                    null
                }

                map["package"] = packageInfo
            }
        }

        map["subscription"] = BrireRiaEventBuilder.subscriptionAttributes(purchaseEventInfo.subscription)

        val reason = purchaseEventInfo.purchaseReference?.let {
            val attrs = HashMap<String, Any>()
            // Underscores become hyphens. For example, a reference A_B is sent as A-B in both
            // errorCode and reason.
            val r = it.replace("_", "-")
            attrs["errorCode"] = r
            attrs["reason"] = r
            attrs
        }
        map["error"] = reason

        sendEvent(BrireRiaEventBuilder.actionEvent("new-purchase", map))
    }

    /**
     * Returns the result of the last event drained only. That result is true when the API accepted
     * the event and, if the API returned a non-empty payload, the socket send also succeeded.
     * Without a client the event stays queued and the method returns false. Exceptions from log or
     * send are swallowed, and a failed event is not queued again.
     */
    fun sendEvent(event: HashMap<String, Any?>): Boolean {
        // Throws before the event is queued, so an off-thread call neither queues nor sends
        // anything. This also keeps all access to the unsynchronized queues on one thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Metrix events should be posted on the main thread")
        }
        var res = false

        val service = MetrixService.instance
        val pendingEvents = this.pendingEvents
        pendingEvents.add(event)

        if (service != null && service.client != null) {
            while (pendingEvents.peek() != null) {
                val pendingEvent = pendingEvents.pop()
                // Reset for each event, so an earlier success cannot mask a later failure in the
                // returned value.
                res = false
                val serviceHandler = service.client
                if (serviceHandler != null) {
                    pendingEvent.toString()
                }
                if (serviceHandler != null) {
                    var payload: String? = null
                    try {
                        val api = serviceHandler.api
                        payload = api.log(pendingEvent)
                        res = true
                    } catch (ignore: Throwable) {
                    }

                    // A null or empty payload still counts as success. Only a non-empty payload is
                    // also pushed over the socket.
                    if (res && !TextUtils.isEmpty(payload)) {
                        try {
                            val socket = serviceHandler.socket
                            // A null socket throws inside the try block, which marks this event as
                            // failed.
                            socket!!.send(payload!!)
                        } catch (ignore: Throwable) {
                            res = false
                        }
                    }
                }
            }

            return res
        } else {
            return res
        }
    }

    /**
     * The first call since stopSession sends a full new-session built from the user,
     * subscriptions, language and app status, even if startDefaultSession already sent a minimal
     * one. Later calls only route to trackProfileChange. userService and subscriptionsService are
     * asserted non-null.
     */
    fun startSession(profile: Profile?) {
        if (!sessionConfirmed) {
            val user = AndroidIrisInterface.userService!!.currentUser
            val subscriptionsService = AndroidIrisInterface.subscriptionsService()!!
            // Reads subscriptions while holding the service's lock. A null result becomes an empty
            // id array.
            val subs = synchronized(subscriptionsService) {
                subscriptionsService.subscriptions
            }
            val subscriptions = subs?.subscriptionIds?.toTypedArray() ?: arrayOf()
            val language = AndroidIrisInterface.languageProvider.upperCase
            val appStatus = AndroidIrisInterface.applicationStatusHandler.status

            val extras = BrireRiaEventBuilder.sessionEvent(language, user, subscriptions, profile)
            appStatus?.let {
                extras["status"] = it.toString()
            }
            val event = BrireRiaEventBuilder.actionEvent("new-session", extras)

            sendEvent(event)
            // The flags are set whether sendEvent delivered the event or only queued it.
            sessionStarted = true
            sessionConfirmed = true
            lastProfileId = profile?.id
        } else {
            trackProfileChange(profile)
        }
    }

    /**
     * Sends a minimal new-session with language, device info and bootstrap config. It leaves
     * sessionConfirmed false, so a later startSession still sends the full session event.
     */
    fun startDefaultSession() {
        if (!sessionStarted) {
            val language = AndroidIrisInterface.languageProvider.upperCase
            val attributes = HashMap<String, Any?>()
            attributes["language"] = language
            attributes["device"] = BrireRiaEventBuilder.deviceInfo()
            attributes["bootstrap"] = AndroidIrisInterface.bootstrapService?.bootstrapConfig

            val event = BrireRiaEventBuilder.actionEvent("new-session", attributes)

            sendEvent(event)
            sessionStarted = true
        }
    }

    /**
     * Resetting all three fields lets the next startSession or startDefaultSession open a fresh
     * session.
     */
    fun stopSession() {
        if (sessionStarted) {
            val attributes = HashMap<String, Any?>()
            attributes["device"] = BrireRiaEventBuilder.deviceInfo()

            val event = BrireRiaEventBuilder.actionEvent("stop-session", attributes)

            sendEvent(event)
            sessionStarted = false
            sessionConfirmed = false
            lastProfileId = null
        }
    }

    fun trackTransition(transitionInfo: TransitionInfo) {
        Logger.debug("MetrixServiceWrapper", "transition to " + transitionInfo.tgSection)
        val map = HashMap<String, Any?>()
        map["src"] = BrireRiaEventBuilder.subsectionInfo(
            transitionInfo.srcSection,
            transitionInfo.srcSubsection,
            transitionInfo.srcId,
            transitionInfo.srcFlag
        )
        map["tg"] = BrireRiaEventBuilder.subsectionInfo(
            transitionInfo.tgSection,
            transitionInfo.tgSubsection,
            transitionInfo.tgId,
            transitionInfo.tgFlag
        )
        map["trigger"] = transitionInfo.trigger
        // Empty arguments are omitted. createTransitionInfo and createTransitionInfoWithFlags
        // always pass empty arguments, so their transitions never carry triggerArgs.
        if (transitionInfo.triggerArgs.isNotEmpty()) {
            map["triggerArgs"] = transitionInfo.triggerArgs
        }
        val event = BrireRiaEventBuilder.actionEvent("transition", map)
        val service = MetrixService.instance
        val pendingEvents = pendingNavigationEvents
        // With no service the event only waits in the navigation queue and does not enter
        // sendEvent's queue.
        if (service == null) {
            // add to queue
            Logger.debug("MetrixServiceWrapper", "Adding navigational event to pending queue (metrix service unavailable)")
            pendingEvents.add(event)
        } else {
            val enabled = service.config.navigationEventsEnabled
            // The backlog is sent first to keep events in order, then the new event. When
            // navigation events are disabled, the backlog and the current event are both dropped.
            if (enabled) {
                Logger.debug("MetrixServiceWrapper", "Adding navigational event to queue, pending events: ${pendingEvents.size}")
                while (pendingEvents.peek() != null) {
                    sendEvent(pendingEvents.pop())
                }
                sendEvent(event)
            } else {
                pendingEvents.clear()
            }
        }
    }

    /**
     * Reports decoder frame counts, buffer length and underrun metrics, streaming details and
     * connection type. It then applies the same queue, flush or drop rule as trackTransition,
     * using operationalEventsEnabled.
     */
    fun trackOperationalUpdate(updateInfo: PlayerOperationalUpdateInfo) {
        val map = HashMap<String, Any?>()
        val codecQuality = updateInfo.codecQuality
        val cq = HashMap<String, Any>()
        val videoCounters = codecQuality.getVideoDecoderCounters()
        cq["renderedFrames"] = videoCounters.renderedFrames
        cq["droppedFrames"] = videoCounters.droppedFrames
        map["codecQuality"] = cq
        val qos = updateInfo.streamingQuality
        val sq = HashMap<String, Any>()
        sq["bufferLengthTime"] = qos.bufferLengthTime()
        sq["minBufferLengthTime"] = qos.minBufferLengthTime()

        sq["bufferUnderrun"] = qos.bufferUnderrun()
        sq["timeUnderrun"] = qos.timeUnderrun()
        map["streamingQuality"] = sq
        val streamingDetails = updateInfo.streaming
        map["streaming"] = BrireRiaEventBuilder.streamingDetails(streamingDetails)
        map["connectionType"] = BrireRiaEventBuilder.connectionType()
        val event = BrireRiaEventBuilder.actionEvent("update-operational", map)
        val service = MetrixService.instance
        val pendingEvents = pendingOperationalEvents
        if (service == null) {
            // add to queue
            Logger.debug("MetrixServiceWrapper", "Adding operational event to pending queue (metrix service unavailable)")
            pendingEvents.add(event)
        } else {
            val enabled = service.config.operationalEventsEnabled
            if (enabled) {
                Logger.debug("MetrixServiceWrapper", "Adding operational event to queue, pending events: ${pendingEvents.size}")
                while (pendingEvents.peek() != null) {
                    sendEvent(pendingEvents.pop())
                }
                sendEvent(event)
            } else {
                pendingEvents.clear()
            }
        }
    }

    companion object {
        private var INSTANCE: MetrixServiceWrapper? = null

        /**
         * Lazily creates the shared instance on first call and returns that same object
         * afterwards. Synchronization stops two threads from each creating one.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): MetrixServiceWrapper {
            val instance = INSTANCE ?: MetrixServiceWrapper()

            INSTANCE = instance

            return instance
        }

        /**
         * tgId defaults to null, which buildTransitionInfo stores as an empty string. Both flags
         * are false and triggerArgs is empty.
         */
        fun createTransitionInfo(
            srcSection: String,
            srcSubsection: String,
            srcId: String?,
            tgSection: String,
            tgSubsection: String,
            trigger: String,
            tgId: String? = null
        ): TransitionInfo {
            return buildTransitionInfo(
                srcSection,
                srcSubsection,
                false,
                srcId,
                tgSection,
                tgSubsection,
                trigger,
                "",
                false,
                tgId
            )
        }

        /**
         * Turns every nullable string into an empty string, so the resulting TransitionInfo never
         * carries a null id or null trigger arguments.
         */
        fun buildTransitionInfo(
                srcSection: String,
                srcSubsection: String,
                srcFlag: Boolean,
                srcId: String?,
                tgSection: String,
                tgSubsection: String,
                trigger: String,
                triggerArgs: String?,
                tgFlag: Boolean,
                tgId: String?
        ): TransitionInfo {
            val result = TransitionInfo()
            result.srcSection = srcSection
            result.srcSubsection = srcSubsection
            result.srcFlag = srcFlag
            result.tgSection = tgSection
            result.tgSubsection = tgSubsection
            result.tgFlag = tgFlag
            result.trigger = trigger
            result.triggerArgs = triggerArgs ?: ""
            result.srcId = srcId ?: ""
            result.tgId = tgId ?: ""
            return result
        }

        /**
         * Same as createTransitionInfo, but the caller chooses both flags. triggerArgs is still
         * empty.
         */
        fun createTransitionInfoWithFlags(
            srcSection: String,
            srcSubsection: String,
            srcFlag: Boolean,
            srcId: String?,
            tgSection: String,
            tgSubsection: String,
            trigger: String,
            tgFlag: Boolean,
            tgId: String?
        ): TransitionInfo {
            return buildTransitionInfo(
                srcSection,
                srcSubsection,
                srcFlag,
                srcId,
                tgSection,
                tgSubsection,
                trigger,
                "",
                tgFlag,
                tgId
            )
        }


        /**
         * Starts with an empty id and null fields, then copies in the arguments. orTmsp stays null
         * because it is fixed at construction. A null origin is left null, whereas
         * trackNotificationClicked asserts that origin is set.
         */
        fun createNotificationInfo(notificationId: String,
                                   groupId: String?,
                                   origin: NotificationOrigin?)
                : NotificationInfo {
            val info = NotificationInfo("", null, null, null)
            info.notificationId = notificationId
            info.groupId = groupId
            if (origin != null) {
                info.origin = origin
            }
            return info
        }

        /**
         * A product takes precedence. The operator package is wrapped in a new Subscription only
         * when product is null, so passing both discards the package.
         */
        fun createPurchaseEventInfo(delivery: ContentDelivery?,
                                    product: Product?,
                                    operatorPackage: OperatorPackage?): PurchaseEventInfo {
            val info = PurchaseEventInfo()
            info.delivery = delivery
            if (product != null) {
                info.product = product
            } else if (operatorPackage != null) {
                val sub = Subscription()
                sub.operatorPackage = operatorPackage
                info.subscription = sub
            }
            return info
        }
    }

}
