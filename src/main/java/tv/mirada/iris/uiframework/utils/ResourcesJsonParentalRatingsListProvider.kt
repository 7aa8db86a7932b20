/*
 * Builds the parental rating list from a JSON string: Gson parses it into the nested DTOs, each
 * item becomes a ParentalRating labelled with its first localized label, and the item flagged as
 * default becomes the list's default. When limitRatingsToDefault is set, ratings above the
 * default's ordinal are dropped. init must run before parentalRatingList is read.
 */
package tv.mirada.iris.uiframework.utils

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import tv.mirada.iris.android.androidinterface.model.IrisPlatform
import tv.mirada.iris.android.androidinterface.model.ParentalRating
import tv.mirada.iris.android.androidinterface.model.ParentalRatingList
import tv.mirada.iris.android.androidinterface.service.ParentalRatingListProvider

class ResourcesJsonParentalRatingsListProvider: ParentalRatingListProvider {

    /**
     * Stays unset if init throws, including when no item is flagged as default.
     */
    override lateinit var parentalRatingList: ParentalRatingList

    fun init(irisPlatform: IrisPlatform, jsonStr: String) {
        val gson = Gson()
        val result = gson.fromJson(jsonStr, ParentalRatingsListDto::class.java)
        var defaultRating: ParentalRating? = null
        val limitToDefault = irisPlatform.settings.limitRatingsToDefault
        // Sequence stages run per element, so the filter sees defaultRating only after the default
        // item has been mapped. With ordinals 0, 1, 2, 3, default 2 and the limit on, 3 is
        // dropped; if 3 came before 2 in the list, it would be kept.
        val list = result.parentalList
            .asSequence()
            .map { item ->
                ParentalRating(item.ordinal, item.localizedLabels[0].label).also { parental ->
                    if (item.defaultParental) {
                        // If several items are flagged, the last one mapped wins.
                        defaultRating = parental
                    }
                }
            }
            .filter {
                val default = defaultRating
                !(default != null && it.ordinal > default.ordinal && limitToDefault)
            }
            .toList()

        val defRat = defaultRating ?: throw IllegalArgumentException("There is no default parental")
        parentalRatingList = ParentalRatingList(list, defRat)

    }

    data class ParentalRatingsListDto(
        @SerializedName("par")
        val parentalList: List<ParentalItem> = emptyList()
    )

    /**
     * Absent keys keep these defaults; an item whose loc list is empty makes init throw
     * IndexOutOfBoundsException.
     */
    data class ParentalItem(
        @SerializedName("par")
        val ordinal: Int = 0,
         @SerializedName("def")
        val defaultParental: Boolean = false,
        @SerializedName("loc")
        val localizedLabels: List<LocalizedLabel> = emptyList(),
    )

    data class LocalizedLabel(
        @SerializedName("lan")
        private val language: String = "",
        @SerializedName("lab")
        val label: String = ""
    )
}
