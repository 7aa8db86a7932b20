package tv.mirada.iris.android.player

/**
 * Makes the assistant media connector that each player resource carries.
 */
interface MediaConnectorAllocator {
    fun createV3MediaController(): IAssistantMediaConnector
}
