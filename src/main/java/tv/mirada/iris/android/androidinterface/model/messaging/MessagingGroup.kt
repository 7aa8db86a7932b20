package tv.mirada.iris.android.androidinterface.model.messaging

/**
 * Group a messaging topic subscription belongs to; stored by constant name. No group is defined
 * yet, because nothing in the app names one.
 */
enum class MessagingGroup
