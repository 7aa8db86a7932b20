/*
 * Bundles everything an info view needs about one content item into an immutable value. That means
 * the item itself, an optional selected event and VOD, related event and VOD lists, subscriptions,
 * genres, the contract scope, and an optional bookmark and series bookmark.
 */
package tv.mirada.iris.uiframework.domain

import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract

data class InfoContent(val content: Content,
                       val event: InfoEvent?,
                       val vod: InfoVOD?,
                       val events: List<InfoEvent>,
                       val vods: VODS,
                       val subscriptions: Subscriptions,
                       val genres: List<String>,
                       val scope: ExtendedInfoContract.Scope,
                       val bookmark: Bookmark?,
                       val seriesBookmark: SeriesBookmark?
)
