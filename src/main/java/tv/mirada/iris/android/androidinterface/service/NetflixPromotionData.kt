/*
 * Pairs promotion info with a cache flag; the one-argument constructor marks the data as cached.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.netflixtoken.domain.promotion.NetflixPromotionInfo

data class NetflixPromotionData(val cameFromCache: Boolean, val data: NetflixPromotionInfo?) {
    constructor(data: NetflixPromotionInfo?) : this(true, data)
}
