/*
 * Keeps a shared ArrayList of EnrichableContent nodes up to date when an EnrichmentResult arrives.
 * indexOfEnrichable finds the slot whose eid matches the result, and applyEnrichment fills that
 * slot with a rebuilt node that carries the result. A null index from the lookup means no node
 * matches and must not be passed on, because applyEnrichment reads the list at that index
 * directly. The class also takes part in version-info observation, provider events and base-URL
 * configuration through the interfaces it implements.
 */
package tv.mirada.iris.android.androidinterface.service

class DeviceContentService protected constructor() : Service(null, 0), VersionInfoDataSourceObserver, DeviceContentProvider.Provider, RetrofitService {

    override fun onVersionInfoUpdate(versionInfoUpdate: Map<AssetId, DateTimeUtc>) {
        TODO("Not yet implemented")
    }

    override fun onVersionInfoChanged() {
        TODO("Not yet implemented")
    }

    suspend fun enqueueNodes(queueType: QueueType, nodes: List<EnrichableContent>, nodeMap: Map<*, *>) {
        when (queueType) {
            QueueType.WatchList -> TODO()
            else -> TODO()
        }
    }

    companion object {
        suspend fun retrieveWatchNextNodes(service: DeviceContentService) {
            TODO()
        }

        fun applyEnrichment(
            service: DeviceContentService,
            nodes: ArrayList<EnrichableContent>,
            index: Int,
            result: EnrichmentResult
        ) {
            // An index outside 0 until nodes.size makes this read throw IndexOutOfBoundsException
            // before anything is written.
            val node = nodes[index]

            // The slot is replaced with a new instance rather than changed in place, so any caller
            // still holding the old node keeps seeing its previous enrichmentResult. Every other
            // field, eid included, is copied from the existing node and not taken from result.
            nodes[index] = EnrichableContent(
                eid = node.eid,
                queueType = node.queueType,
                packageName = node.packageName,
                stripName = node.stripName,
                payload = node.payload,
                enrichmentResult = result
            )
        }

        fun indexOfEnrichable(
            nodes: ArrayList<EnrichableContent>,
            enrichmentResult: EnrichmentResult
        ): Int? {
            // indexOfFirst stops at the first match, so if eids repeat, only the earliest node is
            // found. It returns -1 when nothing matches.
            val index = nodes.indexOfFirst { it.eid == enrichmentResult.eid }

            // Turns the -1 sentinel into null. For example, eids [a, b, c] with a result eid of b
            // give 1, and a result eid of d gives null.
            return if (index == -1) {
                null
            } else {
                index
            }
        }
    }

    override fun setVersionInfoUpdater(versionInfoUpdater: VersionInfoService) {
        TODO("Not yet implemented")
    }

    override fun getObservedKeys(): Set<AssetId> {
        TODO("Not yet implemented")
    }

    override fun setBaseUrl(baseUrl: String) {
        TODO("Not yet implemented")
    }

    override fun onSourceReset() {
        TODO("Not yet implemented")
    }

    override fun onProviderEvent(
        operation: String,
        key: String) {
        TODO("Not yet implemented")
    }
}
