package tv.mirada.iris.android.netflixtoken.domain.promotion

/**
 * A Netflix promotion as cached by NetflixService (Gson, by field name). Both times are epoch
 * seconds: after nextUpdateTime it should be fetched again, after expirationTime it is dropped.
 */
data class NetflixPromotionInfo(
    val nextUpdateTime: Long,
    val expirationTime: Long,
    val items: List<Any>?
)
