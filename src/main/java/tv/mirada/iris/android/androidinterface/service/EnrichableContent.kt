/*
 * Pairs an item to enrich with its queue, package, optional strip name, result and payload. Its
 * priority comes from the queue type.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.AppPackageName

data class EnrichableContent(
    val eid: ExternalId,
    val queueType: QueueType,
    val packageName: AppPackageName,
    val stripName: String?,
    val enrichmentResult: EnrichmentResult?,
    val payload: Any?
) {
    val priority: Priority
        get() = when (queueType) {
            QueueType.ELEMENTS_SEARCH,
            QueueType.ELEMENTS_PAGE -> Priority.IMMEDIATE
            QueueType.ELEMENTS_BACKGROUND_ENRICHMENT -> Priority.SLOW
        }
}
