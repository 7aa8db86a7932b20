/*
 * A result callback that turns a list of season records into Content items and shows them with the
 * series content in the view. It preselects the season that matches the given programme.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.SeasonContent
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded14(
    private val content: InfoContent,
    private val presenter: ExtendedInfoPresenter,
    private val programme: VODProgramme?
) : kotlin.jvm.functions.Function1<tv.mirada.iris.android.androidinterface.comms.Result<*, *>,kotlin.Unit> {
    override fun invoke(it: Result<*, *>) {
        // A null data payload leaves seasonContent null, so no seasons are built.
        val seasonContent: java.util.ArrayList<Content>? = ((it.data as java.util.ArrayList<SeasonContent>?)?.let {
            val seasons = ArrayList<Content>()
            for (c in it) {
                val r = Content()
                r.id = c.getId()
                r.description = c.getDescription()
                // The image URL is built from the current platform's base URL and image path, and
                // the image path must be non-null here.
                r.imageUrl = c.getImageUrl(AppConfig.getCurrPlatform().connectionSettings.getBaseUrl(),
                    AppConfig.getCurrPlatform().connectionSettings.imagePath!!
                )
                r.title = c.getTitle()
                r.seasonId = c.getSeasonId()
                // Each season is tied back to its series by the stored content's id rather than by
                // a field of the season record.
                r.seriesId = content.content.id
                seasons.add(r)
            }
            seasons
        })
        val scope = content.scope == ExtendedInfoContract.Scope.VOD
        // This is the first season whose seasonId equals the programme's; no match or no list
        // gives 0. For example, seasons [s1, s2, s3] with the programme in s2 give 1.
        val index = seasonContent?.indexOfFirst { it.seasonId == programme?.content?.seasonId }?.takeIf { i -> i >= 0 } ?: 0
        // A null season list is shown as an empty list, and the boolean tells the view whether the
        // scope is VOD.
        presenter.getView()?.showContentDetails(content.content, seasonContent
            ?: listOf<Content>(), scope, index)
    }
}
