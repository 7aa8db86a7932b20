package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * One way to watch a content: a broadcast event (channelName set), a LiveS programme (isLiveS) or
 * a VOD programme (programmeId set). Dates are platform date strings; properties carries extra
 * values such as the partner app data.
 */
data class DeliveryDto(
    @SerializedName("type")
    val type: Int?,

    @SerializedName("state")
    val state: String?,

    @SerializedName("expiry")
    val expiry: String?,

    @SerializedName("flags")
    val flags: Int?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("channelName")
    val channelName: String?,

    @SerializedName("channelId")
    val channelId: String?,

    @SerializedName("programmeId")
    val programmeId: String?,

    @SerializedName("isLiveS")
    val isLiveS: Boolean,

    @SerializedName("start")
    val start: String?,

    @SerializedName("end")
    val end: String?,

    @SerializedName("catchUpStart")
    val catchUpStart: String?,

    @SerializedName("catchUpEnd")
    val catchUpEnd: String?,

    @SerializedName("publicationStart")
    val publicationStart: String?,

    @SerializedName("publicationEnd")
    val publicationEnd: String?,

    @SerializedName("startOverAvailable")
    val startOverAvailable: Boolean,

    @SerializedName("streams")
    val streams: List<StreamDto>?,

    @SerializedName("startOverStreams")
    val startOverStreams: List<StreamDto>?,

    @SerializedName("catchUpStreams")
    val catchUpStreams: List<StreamDto>?,

    @SerializedName("packages")
    val packages: List<PackageDto>?,

    @SerializedName("products")
    val products: List<ProductDto>?,

    @SerializedName("content")
    val content: ContentDto?,

    @SerializedName("appLink")
    val appLink: String?,

    @SerializedName("appPackage")
    val appPackage: String?,

    @SerializedName("properties")
    val properties: Map<String, String>?,

    @SerializedName("tags")
    val tags: List<String>?,

    @SerializedName("extraTags")
    val extraTags: List<String>?,

    @SerializedName("keywords")
    val keywords: List<String>?,

    @SerializedName("features")
    val features: List<String>?,

    @SerializedName("extraFeatures")
    val extraFeatures: List<String>?,

    @SerializedName("provider")
    val provider: String?,

    @SerializedName("providerId")
    val providerId: String?,

    @SerializedName("providerName")
    val providerName: String?,

    @SerializedName("isLocked")
    val isLocked: Boolean
)
