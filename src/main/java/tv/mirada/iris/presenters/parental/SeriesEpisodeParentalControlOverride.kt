/*
 * Wraps another ParentalControl so that one unlocked content, and items tied to it through its
 * series, report no blocking. getAssetStatus takes the wrapped control's status and replaces it
 * with NONE when the asset, or the content inside a delivery or node, matches the unlocked
 * content. getStatus folds those per-asset results, and the other lookups go straight to the
 * wrapped control.
 */
package tv.mirada.iris.presenters.parental

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode

class SeriesEpisodeParentalControlOverride(val defaultControl: ParentalControl, val unlockContent: Content) : ParentalControl {
    /**
     * Read once at construction, so later level changes in the wrapped control are not reflected
     * by getLevel.
     */
    private val baseLevel = defaultControl.level

    override fun getLevel() = baseLevel

    /**
     * The result is replaced only while the current one is allowed, so the first non-allowed asset
     * status is kept, and ADULT_DISABLED returns at once. With no assets the result is NONE.
     */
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


    // Unlocked if it is the unlocked content itself, or is related to it through the series and rated no higher.
    private fun isContentUnlocked(unlockContent : Content, content: Content) : Boolean {
        if(content.id == unlockContent.id) {
            return true
        } else if (content.seriesId == unlockContent.id && (content.level ?: 0) <= (unlockContent.level ?: 0)) {
            return true
        } else if (content.seriesId != null && content.seriesId == unlockContent.seriesId && (content.level ?: 0) <= (unlockContent.level ?: 0)) {
            return true
        } else if (content.id == unlockContent.seriesId && (content.level ?: 0) <= (unlockContent.level ?: 0)) {
            return true
        }
        return false
    }

    /**
     * Applies the same rules as isContentUnlocked to a cell, with parentId taking the place of
     * seriesId.
     */
    private fun isCellUnlocked(unlockContent : Content, cell: ElementsCell) : Boolean {
        if(cell.id == unlockContent.id) {
            return true
        } else if (cell.parentId == unlockContent.id && (cell.level ?: 0) <= (unlockContent.level ?: 0)) {
            return true
        } else if (cell.parentId != null && cell.parentId == unlockContent.seriesId && (cell.level ?: 0) <= (unlockContent.level ?: 0)) {
            return true
        } else if (cell.id == unlockContent.seriesId && (cell.level ?: 0) <= (unlockContent.level ?: 0)) {
            return true
        }
        return false
    }

    override fun getAssetStatus(blockable: ParentalControlBlockable?): BlockingStatus {

        val status = defaultControl.getAssetStatus(blockable)

        val overridesPlayback = when (blockable) {
            is Content -> isContentUnlocked(unlockContent, blockable)
            is ContentDelivery -> isContentUnlocked(unlockContent, blockable.content)
            is ElementsCell -> isCellUnlocked(unlockContent, blockable)
            is ElementsNode -> isCellUnlocked(unlockContent, blockable.content)
            else -> false
        }

        // The override can only lift a block to NONE; it never makes the wrapped control's status
        // stricter.
        return if(overridesPlayback) BlockingStatus.NONE else status
    }


    override fun getStatusByLevel(level: Int?) = defaultControl.getStatusByLevel(level)
    override fun hasBlockingRule(blockable: ParentalControlBlockable?) = defaultControl.hasBlockingRule(blockable)
    override fun getStatusForId(id: String?) = defaultControl.getStatusForId(id)


}
