package tv.mirada.iris.android.player

import tv.mirada.iris.android.utilities.resourcemanager.Resource

/**
 * typeFlags is 3 (bits 0 and 1). A request mask of 2 matches it, while a mask of 4 does not.
 */
class PlayerResource(
    val player: Player?,
    mAssistantConnector: IAssistantMediaConnector,
) : Resource() {

    val assistantConnector = mAssistantConnector

    /**
     * Bit mask matched against the type mask of a request.
     */
    val typeFlags = 3
}
