package tv.mirada.iris.uiframework.domain

import tv.mirada.iris.android.androidinterface.model.VODProgramme

/**
 * The VOD versions of a content, whether they can be watched on this device, and the
 * subscriptions that give access to them.
 */
class VODS(
    @JvmField val vods: List<InfoVOD>,
    private val availability: Availability,
    private val subscriptions: Subscriptions
) {
    enum class Availability {
        AVAILABLE, UNAVAILABLE, NOT_AVAILABLE_ON_DEVICE
    }

    fun availability(): Availability = availability

    fun subscriptions(): Subscriptions = subscriptions

    /** Every product of every version. */
    fun allVods(): ArrayList<InfoProduct> = vods.flatMapTo(ArrayList()) { it.products }

    /** The versions the user has rented. */
    fun rentedVods(): List<InfoVOD> = vods.filter { it.rentals.isNotEmpty() }

    fun programmes(): List<VODProgramme> = vods.map { it.vodProgramme }
}
