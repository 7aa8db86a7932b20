package tv.mirada.iris.domain.parental

import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable

/**
 * Used while parental control is off: there is no limit and nothing is ever blocked.
 */
object ParentalControlStub : ParentalControl {

    override fun getLevel(): Int? = null

    override fun getStatus(vararg assets: ParentalControlBlockable?): BlockingStatus = BlockingStatus.NONE

    override fun getAssetStatus(blockable: ParentalControlBlockable?): BlockingStatus = BlockingStatus.NONE

    override fun getStatusByLevel(level: Int?): BlockingStatus = BlockingStatus.NONE

    override fun hasBlockingRule(blockable: ParentalControlBlockable?): Boolean = false

    override fun getStatusForId(id: String?): BlockingStatus = BlockingStatus.NONE
}
