/*
 * Keeps the set of wishlisted content ids in memory, mirrors it to "wishlist.dat" through the
 * serializer, and keeps it in step with the remote data source. Add and remove call the remote
 * side on the caller's thread, keeping the id in pendingIds meanwhile, and on success change the
 * set and save it on the executor. The polling service hands in WISH_LIST modules through update,
 * which runs refresh on the executor; refresh replaces the set when the remote list differs.
 * loadFromCache seeds the set from disk, and clearCache empties everything when the session is
 * removed or the profile changes after the first one.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.WishlistData
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

class WishlistService(
  private val executor: MiradaExecutor,
  private val dataSource: WishlistDataSource,
  private val serializer: Serializer<WishlistData>
) : Service("WishlistService", 0), WishlistRepository, RetrofitService by dataSource,
  DataSourceObserver, UserSessionBasedService by dataSource {

  interface WishlistDataSource : UserSessionBasedService, RetrofitService {
    fun addToWishlistRemote(contentId: String): Result<*, *>
    fun removeFromWishlistRemote(contentId: String): Result<*, *>
    fun fetchWishlist(): Result<*, *>
  }

  /**
   * Null until setPollingService is called; every use goes through ?. and is skipped until then.
   */
  private var updater: DataSourceUpdater<*>? = null

  override fun setPollingService(updater: UnifiedPollingService) {
    this.updater = updater
  }

  /**
   * Written on executor threads by refresh and read by callers of isWishlisted.
   */
  @Volatile
  private var loaded = false

  /**
   * Concurrent sets, because executor tasks and caller threads change and read them at the same
   * time.
   */
  private val wishlistIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
  private val pendingIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
  private var profileSeen: Boolean = false

  override fun removeFromWishlist(contentId: String): Result<*, *> {
    pendingIds += contentId
    // Notification 2 is posted before and after the remote call, and notification 1 only after a
    // successful change to wishlistIds.
    postNotification(ServiceNotification(this, 2))

    val result = dataSource.removeFromWishlistRemote(contentId)
    // The id leaves pendingIds whether or not the request succeeded.
    pendingIds -= contentId

    if (result.isSuccessful()) {
      wishlistIds.remove(contentId)
      postNotification(ServiceNotification(this, 1))
      executor.execute(Runnable {
        // toList runs inside the task, so the saved list is the set as it stands when the task
        // runs, including changes made since this call.
        serializer.save(WishlistData(wishlistIds.toList()), "wishlist.dat")
      })
    }

    postNotification(ServiceNotification(this, 2))
    return result
  }

  override fun isWishlisted(contentId: String): Result<*, *> {
    when (loaded) {
      true -> Unit
      false -> {
        // A null module means a successful refresh here records no module version with the
        // updater; a failed refresh returns its error with null data.
        val refreshResult = refresh(null)
        if (!refreshResult.isSuccessful()) {
          return Result(error = refreshResult.error, data = null)
        }
      }
    }

    return Result(error = null, data = wishlistIds.contains(contentId))
  }

  override fun loadFromCache() {
    // The ?.let turns a loaded file into true; when nothing loads, updateKey is called for
    // WISH_LIST and loaded keeps its old value.
    loaded =
        (serializer.load("wishlist.dat") as WishlistData?)
            ?.also { wishlistIds += it.wishlist }
            ?.let { true }
            ?: run {
              updater?.updateKey("WISH_LIST")
              loaded
            }
  }

  fun clearCache() {
    wishlistIds.clear()
    pendingIds.clear()
    loaded = false
    updater?.updateKey("WISH_LIST")
    serializer.delete("wishlist.dat")
  }

  /**
   * The data source hears of the removal before the local cache is cleared.
   */
  override fun onUserSessionRemoved() {
    dataSource.onUserSessionRemoved()
    clearCache()
  }

  fun refresh(module: Module?): Result<*, *> {
    // The return at the end of the also block returns from refresh itself, since also is inline;
    // pendingIds is emptied on both success and failure.
    dataSource.fetchWishlist().also { result ->
      pendingIds.clear()
      if (result.isSuccessful()) {
        loaded = true
        (result.successData as List<String>? ?: emptyList()).let {
          module?.let { module -> updater?.updateModule("WISH_LIST", module) }
          serializer.save(WishlistData(it), "wishlist.dat")
          // Equal sizes plus containsAll treat the lists as unchanged: held {a, b} against remote
          // [b, a] posts nothing, while remote [a, c] fails containsAll and replaces the set.
          if (wishlistIds.size != it.size || !wishlistIds.containsAll(it)) {
            wishlistIds.clear()
            wishlistIds += it
            postNotification(ServiceNotification(this, 2))
            postNotification(ServiceNotification(this, 1))
          }
        }
      } else {
        // On failure, loaded, the set and the file stay as they were.
        updater?.updateKey("WISH_LIST")
      }
      return result
    }
  }

  override fun addToWishlist(contentId: String): Result<*, *> {
    pendingIds += contentId
    postNotification(ServiceNotification(this, 2))

    val result = dataSource.addToWishlistRemote(contentId)
    pendingIds -= contentId

    if (result.isSuccessful()) {
      // Mirrors removeFromWishlist: the same pending bookkeeping and notifications, adding the id
      // on success instead of removing it.
      wishlistIds += contentId
      postNotification(ServiceNotification(this, 1))
      executor.execute(Runnable {
        serializer.save(WishlistData(wishlistIds.toList()), "wishlist.dat")
      })
    }

    postNotification(ServiceNotification(this, 2))
    return result
  }

  /**
   * Returns whether this id is in wishlistIds; it does not trigger a load.
   */
  override fun isInWishlist(contentId: String): Boolean {
    return wishlistIds.contains(contentId)
  }

  /**
   * True while any add or remove request is in flight.
   */
  fun hasPendingActions(): Boolean = pendingIds.isNotEmpty()

  override fun getSubscribedKeys(): Set<String> {
    return setOf("WISH_LIST")
  }

  override fun update(updatedModules: Map<*, *>) {
    (updatedModules["WISH_LIST"] as Module?)?.let { module ->
      executor.execute(Runnable { refresh(module) })
    }
  }

  override fun onProfileChanged(profile: Profile) {
    // The data source is told first, before the local cache may be cleared below.
    dataSource.onProfileChanged(profile)
    // The first profile keeps the cached wishlist; any later profile clears it.
    when {
      !profileSeen -> profileSeen = true
      else -> clearCache()
    }
  }

  companion object;
}
