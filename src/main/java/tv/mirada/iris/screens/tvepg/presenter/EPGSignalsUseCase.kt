package tv.mirada.iris.screens.tvepg.presenter

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ChannelService
import tv.mirada.iris.android.androidinterface.service.EventService
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.androidinterface.service.Service
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.androidinterface.service.SubscriptionsService

/**
 * The notifications that change what the guide shows: channels and the personal channel lists
 * (favourites), the settings (dynamic configuration), subscriptions, recordings and events. The
 * screen registers this use case on each of them while it is shown, and every notification goes
 * on to [listener].
 */
class EPGSignalsUseCase(
    val channelService: ChannelService?,
    val subscriptionsRepository: SubscriptionsService?,
    val recordingRepository: RecordingRepository?,
    val eventService: EventService?
) : ServiceListener {

    /**
     * What hears of the changes.
     */
    interface Listener {
        /** The channels or the channel lists changed. */
        fun onChannelsChanged()

        /** Events, recordings, subscriptions or settings changed. */
        fun onEventsChanged()
    }

    var listener: Listener? = null

    /**
     * The personal channel lists (favourites); a service of its own when the platform has none.
     */
    val channelNotifier: Service = AndroidIrisInterface.personalChannels ?: Service("PersonalChannelListsService")

    /**
     * The dynamic configuration; a service of its own when the platform has none.
     */
    val settingsNotifier: Service = AndroidIrisInterface.dynamicConfigurationService ?: Service("DynamicConfigurationService")

    override fun onNotification(notification: ServiceNotification) {
        val source = notification.service
        val current = listener ?: return
        if (source != null && (source === channelService || source === channelNotifier)) {
            current.onChannelsChanged()
        } else {
            current.onEventsChanged()
        }
    }
}
