package tv.mirada.iris.android.netflixtoken.domain.promotion

enum class NetflixPromotionError {
    /** No promotion is held for the key, or the one held has expired or has no items. */
    NO_DATA
}
