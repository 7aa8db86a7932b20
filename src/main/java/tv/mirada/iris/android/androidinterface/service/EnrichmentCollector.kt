/*
 * Loops for as long as the given coroutine scope stays active, so cancelling the scope ends the
 * loop.
 */
package tv.mirada.iris.android.androidinterface.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class EnrichmentCollector(private val service: DeviceContentService) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            TODO()
        }
    }
}
