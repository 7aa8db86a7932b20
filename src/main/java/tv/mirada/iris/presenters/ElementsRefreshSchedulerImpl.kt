package tv.mirada.iris.presenters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs a component's refresh after a delay, in the component's scope. One refresh is pending at
 * a time: scheduling again replaces it, and cancelling the scope cancels it.
 */
class ElementsRefreshSchedulerImpl(val scope: CoroutineScope) {

    private var job: Job? = null

    fun schedule(delayMillis: Long, refresh: () -> Unit) {
        job?.cancel()
        job = scope.launch {
            delay(delayMillis)
            refresh()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
