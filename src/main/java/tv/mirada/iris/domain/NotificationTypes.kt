package tv.mirada.iris.domain

/**
 * The type strings that reach a ServiceNotificationListener, grouped by the service that sends
 * them. Within a group, type, key, value and name all name the group's general "changed" type.
 */
object NotificationTypes {

    object Channels {
        const val type = "Channels"
        const val key = type
        const val value = type
        const val ChannelListChanged = "ChannelListChanged"
        const val FavoriteListChanged = "FavoriteListChanged"
        const val ChannelsResetToDefaults = "ChannelsResetToDefaults"
        const val TVLineupChanged = "TVLineupChanged"
    }

    object Profiles {
        const val type = "Profiles"
        const val key = type
        const val value = type
        const val PROFILE_UPDATED = "ProfileUpdated"
        const val ProfileStarted = "ProfileStarted"
    }

    object Recordings {
        const val RecordingFinishing = "RecordingFinishing"
    }

    object Subscriptions {
        const val SubscriptionFinishing = "SubscriptionFinishing"
    }

    object Events {
        const val ProgramaticListModified = "ProgramaticListModified"
    }

    object IrisNotifications {
        const val name = "IrisNotifications"
        const val Received = "IrisNotificationReceived"
    }

    object Elements {
        const val elements = "Elements"
    }

    object User {
        const val value = "User"
    }

    object Wishlist {
        const val type = "Wishlist"
    }

    object DynamicConfiguration {
        const val type = "DynamicConfiguration"
        const val value = type
    }
}
