package tv.mirada.iris.android.androidinterface.model

import java.io.Serializable

/**
 * One page of broadcast events with the totals of the whole result.
 */
class PagedEventList(
    @JvmField val totalElements: Int,
    @JvmField val totalPages: Int,
    @JvmField val list: List<Event>?
) : Serializable
