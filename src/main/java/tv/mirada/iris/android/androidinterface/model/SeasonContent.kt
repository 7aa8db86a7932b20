package tv.mirada.iris.android.androidinterface.model

import java.io.Serializable

/**
 * One season of a series as listed by the seasons request. logo is an image path relative to the
 * platform's image base.
 */
class SeasonContent(
    @JvmField val id: String?,
    @JvmField val title: String?,
    @JvmField val logo: String?,
    @JvmField val parentContentId: String?,
    @JvmField val seasonNo: Int?
) : Serializable {

    @JvmField
    var description: String? = null

    fun getId(): String? = id

    fun getTitle(): String? = title

    fun getDescription(): String? = description

    /**
     * A season is a content of its own, so its season id is its id.
     */
    fun getSeasonId(): String? = id

    /**
     * The logo's full URL: base URL, image path, then the logo path. Null without a logo.
     */
    fun getImageUrl(baseUrl: String?, imagePath: String?): String? {
        if (logo == null) {
            return null
        }
        return baseUrl + imagePath + logo
    }
}
