package tv.mirada.iris.android.player

/**
 * The player's control over dynamic ad insertion: where ads are shown, which views may cover them,
 * and the ad period playing.
 */
interface AdvertisementControl : PlayerControl {

    /**
     * The ViewGroup ads are shown in; anything else clears it.
     */
    fun setAdvertisementContainer(adContainer: Any?)

    /**
     * A View that may cover the ads without counting against their visibility.
     */
    fun addFriendlyObstructionView(obstruction: Any?)

    fun getAdPeriodIndex(): Int
}
