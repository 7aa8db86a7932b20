package tv.mirada.iris.android.androidinterface.model

/**
 * Notification state of the user: the list with its badge count, and the push subscription with
 * its topics. Changed only through copy.
 */
data class IrisNotificationsData(
    val version: String? = null,
    val subscriptionId: String? = null,
    val badgeCount: Int = 0,
    val language: String? = null,
    val notifications: List<IrisNotification> = emptyList(),
    val hardwareNotificationId: String? = null,
    val externalToken: String? = null,
    val topics: List<String> = emptyList(),
    val topicsToUnsubscribe: List<String> = emptyList(),
    val subscribedTopics: List<String> = emptyList(),
) {
    /**
     * The stored form: topic lists come untyped and keep only their string entries.
     */
    constructor(
        version: String?,
        badgeCounter: Int,
        language: String?,
        irisNotifications: List<IrisNotification>,
        hardwareNotificationId: String?,
        externalToken: String?,
        topics: List<*>?,
        topicsToUnsubscribe: List<*>?,
        subscribedTopics: List<*>?,
    ) : this(
        version = version,
        badgeCount = badgeCounter,
        language = language,
        notifications = irisNotifications,
        hardwareNotificationId = hardwareNotificationId,
        externalToken = externalToken,
        topics = topics.orEmpty().filterIsInstance<String>(),
        topicsToUnsubscribe = topicsToUnsubscribe.orEmpty().filterIsInstance<String>(),
        subscribedTopics = subscribedTopics.orEmpty().filterIsInstance<String>(),
    )

    val badgeCounter: Int
        get() = badgeCount

    val irisNotifications: List<IrisNotification>
        get() = notifications
}
