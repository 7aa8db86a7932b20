/*
 * Pairs a DeviceContentService with a queue id for one suspendable run.
 */
package tv.mirada.iris.android.androidinterface.service

internal class DeviceContentServiceTask(private val service: DeviceContentService, private val queueId: String) {
    suspend fun run() {
        TODO()
    }
}
