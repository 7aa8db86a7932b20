package tv.mirada.iris.android.androidinterface.model

/**
 * One page of contents with the totals of the whole result.
 */
class PagedContentList(
    @JvmField val totalElements: Int,
    @JvmField val totalPages: Int,
    list: List<Content>?
) : ContentList(list)
