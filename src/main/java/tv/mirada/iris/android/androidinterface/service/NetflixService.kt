/*
 * Keeps Netflix promotion and continue-watching data in memory caches that are written to and read
 * from named files as JSON through the serializer. loadFromCache replaces the caches with the
 * stored contents, and onTokenRevoked deletes the files and empties the caches. getPromotion
 * answers only from the in-memory promotion cache, using the current time to decide between an
 * answer, no data, or dropping the key.
 */
package tv.mirada.iris.android.androidinterface.service

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.netflix.NetflixApiClient
import tv.mirada.iris.android.androidinterface.comms.netflix.discovery.NetflixDiscoveryInfo
import tv.mirada.iris.android.netflixtoken.domain.promotion.NetflixPromotionError
import tv.mirada.iris.android.netflixtoken.domain.promotion.NetflixPromotionInfo
import tv.mirada.iris.domain.NetflixPromotionsUseCase

class NetflixService(
    private val serializer: StringSerializer,
    private val dataSource: NetflixApiClient
) : Service("NetflixService", 0),
    NetflixRepository,
    NetflixTokenListenerInterface
{
    interface NetflixDataSource {
        fun attach(service: NetflixService)
    }

    val tokenNotifier = NetflixTokenNotifier()
    private val gson = Gson()
    private var continueWatchingCache: MutableMap<Any, Any> = mutableMapOf()
    // Maps a key to its per-image-type promotion info; on expiry the whole key is removed, so
    // every image type under that key goes at once.
    private var promotionsCache: MutableMap<String, MutableMap<NetflixPromotionsUseCase.ImageType, NetflixPromotionInfo>> = mutableMapOf()

    override fun getPromotion(key: String, type: NetflixPromotionsUseCase.ImageType): Result<NetflixPromotionError, NetflixPromotionData> {
        var result: Result<NetflixPromotionError, NetflixPromotionData> = Result(NetflixPromotionError.NO_DATA, null)
        var promotionInfo = promotionsCache[key]?.get(type)
        // Epoch seconds, the unit in which nextUpdateTime and expirationTime are compared here.
        val now = System.currentTimeMillis() / 1000
        // A missing entry makes the run block yield null, and the elvis turns that into true, so
        // it is handled like a stale entry.
        if (promotionInfo?.run { now > nextUpdateTime } ?: true) {
            // Missing or outdated entry
            AndroidIrisInterface.getInstance()
            return result
        }
        promotionInfo?.let {
            if (result.isSuccess) {
                throw NullPointerException()
            }
            // Example: nextUpdateTime 100, expirationTime 200, now 90 passes the staleness check
            // and is served from cache; now 250 with nextUpdateTime 300 reaches the else branch.
            if (now < it.expirationTime) {
                result = Result(null, NetflixPromotionData(it))
            } else {
                promotionsCache.remove(key)
                // The file is saved again right after removal so a later loadFromCache does not
                // bring back the expired key.
                serializer.save(gson.toJson(promotionsCache), "netflix_service_promotion.data")
            }
        }
        // Only compares equal to false when cached data exists but its items are null or empty;
        // with no data the expression is null and the result stays as it is.
        if (result.data?.let { (it as NetflixPromotionData).data?.items.let { it != null && it.isNotEmpty() } } == false) {
            result = Result(NetflixPromotionError.NO_DATA, null)
        }
        return result
    }

    // Uses the same file names that loadFromCache reads, so nothing from before the revocation is
    // restored later.
    override fun onTokenRevoked(token: String) {
        serializer.delete("netflix_service_discovery.data")
        serializer.delete("netflix_service_promotion.data")
        promotionsCache.clear()
        serializer.delete("netflix_service_continue_watching.data")
        continueWatchingCache.clear()
    }

    override fun loadFromCache() {
        serializer.load("netflix_service_discovery.data")?.let {
            gson.fromJson(it, NetflixDiscoveryInfo::class.java)
        }
        serializer.load("netflix_service_promotion.data")?.let {
            promotionsCache = gson.fromJson(
                it,
                object : TypeToken<MutableMap<String, MutableMap<NetflixPromotionsUseCase.ImageType, NetflixPromotionInfo>>>() {}.type
            )
        }
        serializer.load("netflix_service_continue_watching.data")?.let {
            continueWatchingCache = gson.fromJson(it, object : TypeToken<MutableMap<Any, Any>>() {}.type)
        }
    }
}
