package tv.mirada.iris.android.androidinterface.comms.netflix.discovery

/**
 * Netflix discovery data as NetflixService stores it, in JSON, in netflix_service_discovery.data.
 */
class NetflixDiscoveryInfo
