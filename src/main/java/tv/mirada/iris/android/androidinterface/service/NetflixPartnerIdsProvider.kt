package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.NetflixPartnerId

/**
 * Gives the partner ids of the device models (ResourcesNetflixPartnerIdsProvider reads them from a
 * JSON list); null until they are known.
 */
interface NetflixPartnerIdsProvider {
    var partnerIds: List<NetflixPartnerId>?
}
