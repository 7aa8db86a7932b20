package tv.mirada.iris.android.player.assemblers

import tv.mirada.iris.android.player.IAssistantMediaConnector
import tv.mirada.iris.android.player.MediaConnectorAllocator

/**
 * Device stand-in: no voice assistant's media session runs here, so each player resource gets a
 * plain connector that links to nothing.
 */
class DefaultMediaConnectorAllocator : MediaConnectorAllocator {
    override fun createV3MediaController(): IAssistantMediaConnector = object : IAssistantMediaConnector {}
}
