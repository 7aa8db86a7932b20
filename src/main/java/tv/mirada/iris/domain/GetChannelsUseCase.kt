package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.ChannelService

/**
 * Gives the presenters the channel service whose lists they read.
 */
class GetChannelsUseCase(val channelService: ChannelService)
