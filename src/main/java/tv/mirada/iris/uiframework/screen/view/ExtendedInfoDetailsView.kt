/*
 * Fills an extended-info details panel from a content item, its delivery and its season list, with
 * a touch layout on phone and tablet and a leanback layout elsewhere. Child views are looked up by
 * id on every property access. bindContent sets every child's visibility from the text or drawable
 * it holds at that moment. So duration, language, HD and season values written later by
 * bindDelivery keep their earlier visibility, while updateSeasons re-checks its own view.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.DeviceClass
import tv.mirada.iris.uiframework.utils.inflate
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isStb
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.isTelevision
import tv.mirada.iris.uiframework.utils.setAudioIcon
import tv.mirada.iris.uiframework.utils.setVisible as setShown
import tv.mirada.iris.uiframework.view.InspireRatingBar

class ExtendedInfoDetailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0) {

    val inflatedView = if (isMobile() || isTablet()) {
        inflate(R.layout.extended_info_details_view_layout, true)
    } else {
        inflate(R.layout.extended_info_details_view_leanback_layout, true)
    }
    private val countryText: TextView
        get() = inflatedView.findViewById(R.id.countryText)
    private val genreText: TextView
        get() = inflatedView.findViewById(R.id.genreText)
    private val yearText: TextView
        get() = inflatedView.findViewById(R.id.yearText)
    private val durationText: TextView
        get() = inflatedView.findViewById(R.id.durationText)
    private val seasonsText: TextView
        get() = inflatedView.findViewById(R.id.seasonsText)
    private val ratingBar: InspireRatingBar
        get() = inflatedView.findViewById(R.id.ratingBar)
    val audioIcon: ImageView
        get() = inflatedView.findViewById(R.id.audioIcon)
    private val hdIcon: ImageView
        get() = inflatedView.findViewById(R.id.hdIcon)
    private val parentalIcon: ImageView
        get() = inflatedView.findViewById(R.id.parentalIcon)
    private val subtitlesText: TextView
        get() = inflatedView.findViewById(R.id.subtitlesText)
    private val audiosText: TextView
        get() = inflatedView.findViewById(R.id.audiosText)

    fun bindContent(content: Content, genres: List<String>) {
        // The rating picks a drawable named parental_<rating>. getIdentifier returns 0 when no
        // such drawable exists, so a missing match or a null rating falls back to parental_sc.
        parentalIcon.setImageResource(
            content.parentalRating?.let {
                context.resources.getIdentifier(
                    "parental_$it",
                    "drawable",
                    context.packageName
                ).takeIf { it != 0 }
            } ?: R.drawable.parental_sc
        )
        yearText.text = content.year
        // With a limit and empty truncation text, joinToString still appends the separator before
        // the cut, so that suffix is stripped. For example, [A, B, C, D] gives "A / B / C / ",
        // which becomes "A / B / C". A null list leaves the text null, which hides the view.
        countryText.text = content.countries?.joinToString(
            separator = " / ",
            limit = 3,
            truncated = ""
        )?.removeSuffix(" / ")
        // Genres get the same trimming: at most three, joined by "/".
        genreText.text = genres.joinToString("/", limit = 3, truncated = "").removeSuffix("/")

        ratingBar.rating = content.rating ?: 0

        setShown(parentalIcon, parentalIcon.drawable != null)
        setShown(audioIcon, audioIcon.drawable != null)
        setShown(yearText, !yearText.text.isNullOrBlank())
        setShown(countryText, !countryText.text.isNullOrBlank())
        setShown(durationText, !durationText.text.isNullOrBlank())
        setShown(hdIcon, hdIcon.drawable != null)
        setShown(audiosText, !audiosText.text.isNullOrBlank())
        setShown(subtitlesText, !subtitlesText.text.isNullOrBlank())
        setShown(seasonsText, !seasonsText.text.isNullOrBlank())
        setShown(genreText, !genreText.text.isNullOrBlank())
        // The rating bar's visibility is changed only on television; other devices keep whatever
        // visibility it had.
        if (isTelevision()) {
            setShown(ratingBar, ratingBar.rating > 0)
        }
    }

    /**
     * The season count serves as both the plural quantity and the format argument.
     */
    fun updateSeasons(seasons: List<*>) {
        seasonsText.text = resources.getQuantityString(
            R.plurals.extended_info_details_number_of_seasons, seasons.size, seasons.size
        )
        setShown(seasonsText, !seasonsText.text.isNullOrBlank())
    }

    @Suppress("kotlin:S3776")
    fun bindDelivery(delivery: ContentDelivery, durationInSeconds: Int?) {
        val context = context

        // Whole hours and minutes are built, and zero parts are left out. For example, 3900 gives
        // hours then 5 minutes, and 3600 gives hours only. Anything under a minute, such as 30,
        // leaves the builder empty and falls back to 0 minutes. A null duration gives empty text.
        val duration = if (durationInSeconds != null) {
            val hours = durationInSeconds / 3600
            val minutes = (durationInSeconds % 3600) / 60
            val durationTextTemp = buildString {
                if (hours > 0) {
                    append("$hours${context.getString(R.string.extendedinfo_duration_h)}")
                }
                if (minutes > 0) {
                    if (isNotEmpty()) {
                        append(" ")
                    }
                    append("$minutes${context.getString(R.string.extendedinfo_duration_min)}")
                }
            }

            durationTextTemp.takeIf { it.isNotEmpty() }
                ?: "0 ${context.getString(R.string.extendedinfo_duration_min)}"
        } else {
            ""
        }

        durationText.text = duration

        // Language lines are written only on STB or smart TV; elsewhere they keep their earlier
        // text.
        if (isStb() || AppConfig.deviceClass == DeviceClass.SMARTTV) {
            audiosText.text = delivery.audioLanguages?.joinLanguages()
            subtitlesText.text = delivery.subtitleLanguages?.joinLanguages()
        }

        audioIcon.setAudioIcon(delivery)

        // The HD icon is changed only on smart TV or STB: it is set for HD content and cleared
        // otherwise.
        if (delivery.hd) {
            if (AppConfig.deviceClass == DeviceClass.SMARTTV || isStb()) {
                hdIcon.setImageResource(R.drawable.icon_hd)
            }
        } else if (AppConfig.deviceClass == DeviceClass.SMARTTV || isStb()) {
            hdIcon.setImageDrawable(null)
        }
    }

    /**
     * On television, more than two languages collapse to a count such as "x3". Otherwise at most
     * two are joined by spaces, with the language_vo string in place of QAA.
     */
    private fun ArrayList<String>.joinLanguages(): String {
        val vo = resources.getString(R.string.language_vo)
        if (isTelevision() && this.size > 2) {
            return "x${this.size}"
        }
        // "QAA" marks the original-version track
        return this.joinToString(separator = " ", limit = 2, truncated = "") { language ->
            language.takeUnless { it == "QAA" } ?: vo
        }
    }
}
