package tv.mirada.iris.uiframework.domain

import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.VODProgramme

/**
 * One VOD version of a content: the programme, the playables chosen for it, the products that
 * sell it and those of them the user has rented.
 */
class InfoVOD(
    @JvmField val vodProgramme: VODProgramme,
    @JvmField val playable: Playables?,
    @JvmField val products: List<InfoProduct>,
    @JvmField val rentals: List<InfoProduct>
) {
    /**
     * The programme's playable best suited to this device, and the one a remote set-top box can
     * play; either may be missing.
     */
    class Playables(
        @JvmField val playable: Playable?,
        @JvmField val remotePlayable: Playable?
    )
}
