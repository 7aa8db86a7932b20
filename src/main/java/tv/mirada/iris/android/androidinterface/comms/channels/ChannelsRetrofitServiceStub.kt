/*
 * Fallback ChannelsRetrofitService that ChannelsApiClient.setBaseUrl installs when the factory
 * yields no service. Its three methods mirror the interface signatures, so a client using it still
 * satisfies the compiler and keeps a non-null retrofitService.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import retrofit2.Call

@Suppress("UNCHECKED_CAST")
internal class ChannelsRetrofitServiceStub : ChannelsRetrofitService {

    override fun getChannels(
        headers: Map<String, String>,
        type: String?,
        language: String,
        partitionName: String?,
        version: String?
    ): Call<AllChannelsResponseDto> = TODO("Not yet implemented")

    /**
     * Mirrors the bouquet request, where ChannelsApiClient always passes "bouquet" as type.
     */
    override fun getChannelListsOperatorBouquets(
        headers: Map<String, String>,
        bouquetIds: String,
        version: String,
        language: String,
        type: String
    ): Call<ChannelListsOperatorResponseDto> = TODO("Not yet implemented")

    override fun getChannelListsOperator(
        headers: Map<String, String>,
        operatorId: String?,
        label: String?,
        language: String,
        type: String?
    ): Call<ChannelListsOperatorResponseDto> = TODO("Not yet implemented")
}
