package unnamed

import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.SegmentationData
import tv.mirada.iris.android.androidinterface.service.SdpChannelDataSource
import tv.mirada.iris.android.androidinterface.service.SegmentationService
import tv.mirada.iris.android.androidinterface.service.Serializer

/**
 * Reloads the data of a changed module and, once it is stored, records the module with the
 * updater; a failed load asks for the module's key again. [index] picks the data:
 * 0, the global channel list of an SdpChannelDataSource ("lineUp");
 * 1, its operator channel lists;
 * 7, the segmentation data of a SegmentationService. [module] may be null there (a refresh that
 * no module asked for): nothing is recorded then, and a failure is left alone.
 */
class ModuleUpdateTask(
    private val target: Any,
    private val module: Module?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                val dataSource = target as SdpChannelDataSource
                val result = dataSource.fetchGlobalChannelLists(null)
                val list = dataSource.globalChannelList
                if (result.isSuccess && list != null && save(dataSource.globalSerializer, list, "ChannelService.channels")) {
                    module?.let { dataSource.updater.updateModule(it.id, it) }
                    dataSource.listener?.onGlobalChannelListUpdated(list)
                } else {
                    dataSource.updater.updateKey("lineUp")
                }
            }
            1 -> {
                val dataSource = target as SdpChannelDataSource
                val result = dataSource.fetchOperatorLists(null)
                val lists = dataSource.channelListsOperator
                if (result.isSuccess && lists != null && save(dataSource.operatorSerializer, lists, "ChannelService.operator-channel-lists")) {
                    module?.let { dataSource.updater.updateModule(it.id, it) }
                    dataSource.listener?.onChannelListsOperatorUpdated(lists)
                } else {
                    dataSource.updater.updateKey(dataSource.operatorServiceListType.key)
                }
            }
            7 -> {
                val service = target as SegmentationService
                val result = service.dataSource.fetchSegmentationData()
                val data = result.data as? SegmentationData
                if (result.isSuccess && data != null) {
                    service.data = data
                    service.loaded = true
                    save(service.serializer, data, "segmentation.data")
                    module?.let { service.dataSourceUpdater.updateModule(it.id, it) }
                } else if (module != null) {
                    service.dataSourceUpdater.updateKey(module.id)
                }
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun save(serializer: Serializer<*>?, value: Any, name: String): Boolean {
        return (serializer as Serializer<Any?>?)?.save(value, name) ?: false
    }
}
