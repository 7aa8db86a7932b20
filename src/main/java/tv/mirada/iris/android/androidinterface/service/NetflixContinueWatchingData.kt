/*
 * Pairs untyped continue-watching data with a flag saying whether it came from cache.
 */
package tv.mirada.iris.android.androidinterface.service

data class NetflixContinueWatchingData(val cameFromCache: Boolean, val data: Any?)
