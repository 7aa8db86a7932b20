package tv.mirada.iris.presenters.hintnotification

import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList

/**
 * A notification that a screen still has to open: its id, the nodes built from its content, its
 * message and the group it belongs to. [node] is the node that opening the notification selects
 * (the first one of [nodes]; null when it has none).
 */
class NotificationNode @JvmOverloads constructor(
    val id: String,
    val nodes: ElementsNodeList?,
    val message: String?,
    val groupId: String? = null
) {
    val node: ElementsNode?
        get() = nodes?.nodes?.firstOrNull()
}
