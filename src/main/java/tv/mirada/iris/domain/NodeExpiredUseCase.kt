package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery

/**
 * Whether the delivery a node shows can no longer be watched: a VOD past its availability, a
 * broadcast that has ended outside any catch-up window. A node without a delivery, and a
 * recording, never counts as expired.
 */
class NodeExpiredUseCase {

    fun isExpired(cell: ElementsCell, delivery: ElementsDelivery?): Boolean {
        delivery ?: return false
        return when (delivery.context) {
            ElementsContext.VOD -> EventUtil.hasEnded(delivery.availabilityEnd)
            ElementsContext.LTV -> EventUtil.hasEnded(delivery.broadcastEnd) &&
                    !EventUtil.isNowBetween(delivery.visibilityCatchupStart, delivery.visibilityCatchupEnd)
            ElementsContext.RECORDING -> false
        }
    }
}
