/*
 * Suspends for 1000 milliseconds before doing its work, without blocking the thread.
 */
package tv.mirada.iris.android.androidinterface.service

import kotlinx.coroutines.delay

internal class UnprocessedNodesRetrieval(private val service: DeviceContentService) {
    suspend fun run() {
        delay(1000)
        TODO()
    }
}
