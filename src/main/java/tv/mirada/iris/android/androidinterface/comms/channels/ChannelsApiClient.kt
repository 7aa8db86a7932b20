/*
 * Fetches the channel catalogue and operator channel lists through a Retrofit service and turns
 * the response DTOs into model objects. setBaseUrl has to run before any fetch, because it creates
 * the retrofitService that every fetch dereferences with !!. Each fetch runs its call
 * synchronously with execute() and checks the body's error field together with the HTTP code. It
 * returns a Result holding either a ChannelsError or the mapped data. Any Throwable thrown while
 * calling or mapping, including the !! dereferences, becomes an error Result through
 * ChannelsError.fromThrowable.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.commons.toImages
import tv.mirada.iris.android.androidinterface.comms.commons.toPlayables
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.ChannelListsOperator
import tv.mirada.iris.android.androidinterface.model.GlobalChannelList
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import tv.mirada.iris.android.androidinterface.service.RetrofitService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.androidinterface.service.SdpDependantChannelDataSource
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCase
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCaseImpl

@Suppress("UNCHECKED_CAST")
internal class ChannelsApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory,
    private val connectionSettings: PlatformConnectionSettings,
    languageProvider: Iso3CodeLanguageProviderImpl,
    suitablePlayableUseCase: GetMoreSuitablePlayableUseCaseImpl,
    private val partitionProvider: PartitionProvider
) : RetrofitService, SdpDependantChannelDataSource.DataSource {

    companion object {

        /**
         * Shared by both channel-list fetches. An error from fromErrorDto wins; otherwise the body
         * is assumed present. Null labels become "". A null channelIds stays null, and null or
         * empty ids are dropped, so ["a", "", null, "b"] gives ["a", "b"]. Lists are keyed by id,
         * so with duplicate ids the later list wins. A null id throws, and the caller's catch
         * turns that into an error Result.
         */
        private fun Response<ChannelListsOperatorResponseDto>.parseChannelLists(): Result<ChannelsError, ChannelListsOperator> {
            val errorCode = body()?.error
            val error = ChannelsError.fromErrorDto(errorCode, code())
            if (error != null) {
                return Result(error, null)
            }
            return body()!!.channelLists
                .map { channelListDto ->
                    ChannelList(
                        channelListDto.id,
                        channelListDto.name,
                        channelListDto.label ?: ""/*This could be null*/,
                        channelListDto.type,
                        channelListDto.channelIds?.filter { !it.isNullOrEmpty() },
                        channelListDto.lastModified?.let {
                            // A fresh formatter is built for each value because SimpleDateFormat
                            // keeps mutable state. A timestamp that does not match this
                            // millisecond pattern throws a ParseException, which the caller's
                            // catch reports as an error.
                            SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                Locale.ENGLISH
                            ).apply {
                                // The trailing 'Z' is a literal in the pattern, so the zone has to
                                // be set explicitly or the device's local zone would be used.
                                timeZone = TimeZone.getTimeZone("UTC")
                            }.parse(it)
                        }
                    )
                }
                .associateBy { it.id!! }
                .let { Result(null, ChannelListsOperator(it)) }
        }
    }

    /**
     * The constructor takes the concrete implementations, but only their interface types are kept.
     */
    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    private val suitablePlayableUseCase: GetMoreSuitablePlayableUseCase = suitablePlayableUseCase

    /**
     * Stays null until setBaseUrl runs.
     */
    private var retrofitService: ChannelsRetrofitService? = null

    /**
     * No extra headers are added; this empty map is passed on every request.
     */
    private val headers: Map<String, String> = emptyMap()

    override fun setBaseUrl(baseUrl: String?) {
        // The base URL has to be on the factory before createService builds the service from it.
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService =
            retrofitServiceFactory.createService() as ChannelsRetrofitService? ?: ChannelsRetrofitServiceStub()
    }

    override fun fetchAllChannels(version: String?, serviceType: String?): Result<ChannelsError, GlobalChannelList> {
        val connectionSettings = connectionSettings
        return try {
            val response: Response<AllChannelsResponseDto> =
                retrofitService!!.getChannels(
                    headers,
                    type = serviceType,
                    language = languageProvider.getLanguage(),
                    partitionName = partitionProvider.getPartitionName(),
                    version = version)
                    .execute()
            val errorCode = response.body()?.error

            // Error detection combines the body's error field with the HTTP status; a non-null
            // result aborts the mapping.
            val error = ChannelsError.fromErrorDto(errorCode, response.code())
            if (error != null) {
                return Result(error, null)
            }
            response.body()!!
                .channels
                .mapNotNull { channelDto: ChannelDto ->

                    val localisedChannelDto: LocalisedChannelDto = channelDto.localisedChannels.firstOrNull()
                    ?: return@mapNotNull null

                    // An exception while mapping any single channel aborts the whole list, and the
                    // catch below returns it as an error.
                    Channel(
                        channelDto.id,
                        localisedChannelDto.name,
                        channelDto.number.toInt(),
                        channelDto.visible
                    ).apply {
                        // Missing image data falls back to an Images built from the connection
                        // settings. If the result still has no URL locators, it is replaced by a
                        // default Images holding one locator: baseUrl followed by
                        // images/channels/<id>_1.png, for example images/channels/101_1.png for
                        // channel 101.
                        images = (localisedChannelDto.image?.toImages(
                            connectionSettings.baseUrl,
                            connectionSettings.imagePath)
                            ?: Images(connectionSettings.baseUrl, connectionSettings.imagePath, "", null, null, null, null))
                            .run {
                                if (urlImageLocators.isNullOrEmpty()) {
                                    Images().apply {
                                        // Fall back to the default channel image path when no image locators are defined
                                        val locators =
                                            listOf(URLImageLocator("${connectionSettings.baseUrl}images/channels/${channelDto.id}_1.png"))
                                        if (locators.isNotEmpty()) {
                                            urlImageLocators = locators
                                        }
                                    }
                                } else {
                                    this
                                }

                            }
                        description = localisedChannelDto.description
                        available = channelDto.available
                        ppv = channelDto.ppv
                        hd = channelDto.hd
                        mirroringBlocked = channelDto.mirroringBlocked
                        ndvr = channelDto.ndvr
                        // Both flags are nullable in the DTO and default to false here.
                        trickplaysDisabled = channelDto.trickplaysDisabled ?: false
                        fingerprintingEnabled = channelDto.fingerprintingEnabled ?: false
                        startOverPlayables = channelDto.startOverStreams?.toPlayables()
                        catchupPlayables = channelDto.catchupStreams?.toPlayables()
                        // All streams are converted, and the use case picks the one playable the
                        // channel exposes.
                        playable = channelDto.streams.toPlayables().run(suitablePlayableUseCase::execute)
                        type =
                            when (ServiceType.valueOf(channelDto.serviceType.toString())) {
                                ServiceType.RADIO -> Channel.ChannelType.RADIO_CHANNEL
                                ServiceType.TV -> Channel.ChannelType.TV_CHANNEL
                                ServiceType.MOSAIC -> Channel.ChannelType.MOSAIC_CHANNEL
                                ServiceType.PROMOTIONAL -> Channel.ChannelType.PROMOTIONAL_CHANNEL
                                ServiceType.OTHER -> Channel.ChannelType.OTHER
                                else -> null
                            }
                    }
                }
                .let { Result(null, GlobalChannelList(null, null, null, it)) }
        } catch (th: Throwable) {
            Result(ChannelsError.fromThrowable(th), null)
        }
    }

    override fun fetchBouquetChannelLists(
        bouquetIds: String,
        version: String
    ): Result<ChannelsError, ChannelListsOperator> =
        try {
            // The list type is always sent as the literal "bouquet", with the bouquet ids and
            // version passed through unchanged.
            retrofitService!!.getChannelListsOperatorBouquets(
                headers,
                bouquetIds,
                version,
                languageProvider.getLanguage(),
                "bouquet")
                .execute()
                .parseChannelLists()
        } catch (th: Throwable) {
            Result(ChannelsError.fromThrowable(th), null)
        }

    override fun fetchChannelLists(
        paramName: String,
        paramValue: String,
        operatorId: String?
    ): Result<ChannelsError, ChannelListsOperator> =
        try {
            // paramName decides which query slot receives paramValue: "label" sends it as the
            // label, and "type" sends it as the type. For example, ("type", "X") sends label null
            // and type "X". Any other name sends neither.
            retrofitService!!.getChannelListsOperator(
                headers,
                operatorId,
                paramValue.takeIf { paramName == "label" },
                languageProvider.getLanguage(),
                paramValue.takeIf { paramName == "type" })
                .execute()
                .parseChannelLists()

        } catch (th: Throwable) {
            Result(ChannelsError.fromThrowable(th), null)
        }
}
