/*
 * Wraps another ParentalControl so that one unlocked event, its content and its channel, or a
 * separately set channel id, report no blocking, while other assets keep the wrapped control's
 * status. Both unlocked fields are mutable, so results follow their latest values. getStatus keeps
 * the first non-allowed asset status and stops at ADULT_DISABLED.
 */
package tv.mirada.iris.presenters.parental

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl

class UnlockedChannelEventParentalOverride(val defaultControl: ParentalControl, var unlockedEvent: Event?) : ParentalControl {
    private val baseLevel = defaultControl.level
    /**
     * Starts null; when set, a channel with this id is unlocked whether or not it matches the
     * event.
     */
    var unlockedChannelId : String? = null
    override fun getLevel() = baseLevel

    override fun getStatus(vararg assets: ParentalControlBlockable): BlockingStatus {
        var status = BlockingStatus.NONE
        for (asset in assets) {
            val childStatus = getAssetStatus(asset)
            if (childStatus == BlockingStatus.ADULT_DISABLED) {
                return childStatus
            }
            if (status.isAllowed) {
                status = childStatus
            }
        }
        return status
    }

    override fun getAssetStatus(blockable: ParentalControlBlockable?): BlockingStatus {

        val status = defaultControl.getAssetStatus(blockable)

        // Content is matched by the event's content id, a delivery by the event's own id, and a
        // channel by either unlocked channel source.
        val overridesPlayback = when (blockable) {
            is Content -> unlockedEvent?.content?.id == blockable.id
            is ContentDelivery -> unlockedEvent?.id == blockable.id
            is Channel -> unlockedChannelId == blockable.id || unlockedEvent?.channelId == blockable.id
            else -> false
        }

        return if(overridesPlayback) BlockingStatus.NONE else status
    }


    override fun getStatusByLevel(level: Int?) = defaultControl.getStatusByLevel(level)
    override fun hasBlockingRule(blockable: ParentalControlBlockable?) = defaultControl.hasBlockingRule(blockable)
    override fun getStatusForId(id: String?) = defaultControl.getStatusForId(id)

}
