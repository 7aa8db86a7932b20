/*
 * Contract for looking up promotion info by key and image type, giving back a Result that holds
 * either a promotion error or the data with its cache flag.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.netflixtoken.domain.promotion.NetflixPromotionError
import tv.mirada.iris.domain.NetflixPromotionsUseCase

interface NetflixRepository {
    fun getPromotion(key: String, type: NetflixPromotionsUseCase.ImageType): Result<NetflixPromotionError, NetflixPromotionData>
}
