package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.elements.InteractionDto

/**
 * A content (title, series, season or episode) with its credits, streams, deliveries and products.
 * parent is the enclosing content, mapped first. type is a Content.Type name and deliveryTypes are
 * Content.DeliveryType names. index is the content's position in an indexed (series player) list.
 */
data class ContentDto(
    @SerializedName("id")
    val id: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("parent")
    val parent: ContentDto?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("loc")
    val localizedDataList: List<LocalizedDataDto>?,

    @SerializedName("releaseYear")
    val releaseYear: Int?,

    @SerializedName("duration")
    val duration: Int?,

    @SerializedName("rating")
    val rating: Int?,

    @SerializedName("ageRating")
    val ageRating: Int?,

    @SerializedName("seasonNumber")
    val seasonNumber: Int?,

    @SerializedName("episodeNumber")
    val episodeNumber: Int?,

    @SerializedName("cast")
    val cast: List<ContentCreditsDto>?,

    @SerializedName("directors")
    val directors: List<ContentCreditsDto>?,

    @SerializedName("producers")
    val producers: List<ContentCreditsDto>?,

    @SerializedName("writers")
    val writers: List<ContentCreditsDto>?,

    @SerializedName("artists")
    val artists: List<ContentCreditsDto>?,

    @SerializedName("genres")
    val genres: List<ContentCreditsDto>?,

    @SerializedName("imdbId")
    val imdbId: String?,

    @SerializedName("tags")
    val tags: ArrayList<String>?,

    @SerializedName("featured")
    val isFeatured: Boolean,

    @SerializedName("series")
    val isSeries: Boolean,

    @SerializedName("keywords")
    val keywords: List<String>?,

    @SerializedName("popularity")
    val popularity: Double?,

    @SerializedName("posterId")
    val posterId: String?,

    @SerializedName("sortOrder")
    val sortOrder: Int?,

    @SerializedName("streams")
    val streams: List<StreamDto>?,

    @SerializedName("externalUrl")
    val externalUrl: String?,

    @SerializedName("webUrl")
    val webUrl: String?,

    @SerializedName("deliveries")
    val deliveries: List<DeliveryDto>?,

    @SerializedName("deliveryTypes")
    val deliveryTypes: List<String>?,

    @SerializedName("products")
    val products: List<ProductDto>?,

    @SerializedName("interaction")
    val interaction: InteractionDto?,

    @SerializedName("idx")
    val index: Int?
)
