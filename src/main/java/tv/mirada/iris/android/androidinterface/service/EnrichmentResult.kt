/*
 * Pairs an external id and queue type with the Result of enriching it.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result

data class EnrichmentResult(val eid: ExternalId, val queueType: QueueType, val result: Result<*, *>)
