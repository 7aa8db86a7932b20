package tv.mirada.iris.android.androidinterface.service

/**
 * Where a node to enrich came from; EnrichableContent gives each one its priority.
 */
enum class QueueType {
    ELEMENTS_SEARCH,
    ELEMENTS_PAGE,
    ELEMENTS_BACKGROUND_ENRICHMENT
}
