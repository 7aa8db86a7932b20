/*
 * A Service whose UserSessionBasedService and RetrofitService members all go to the api client
 * through Kotlin delegation, since it overrides none of them.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.elements.virtualchannels.VirtualChannelsApiClient

class VirtualChannelsService(
  private val apiClient: VirtualChannelsApiClient
) : Service("VirtualChannelsService", 0), UserSessionBasedService by apiClient, RetrofitService by apiClient,
  VirtualChannelsRepository {
  interface VirtualChannelsDataSource : UserSessionBasedService, RetrofitService
}
