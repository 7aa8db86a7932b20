/*
 * Pairs untyped discovery data with a flag saying whether it came from cache.
 */
package tv.mirada.iris.android.androidinterface.service

data class NetflixDiscoveryData(val cameFromCache: Boolean, val data: Any?)
