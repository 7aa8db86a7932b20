/*
 * Launches coroutines in an owner's lifecycleScope and ties each to a lifecycle observer that
 * cancels it on pause, or on stop for the stop variant. Whichever comes first, the lifecycle event
 * or the job finishing, calls cancelJobAndRemoveObserver, so the observer is removed when the job
 * ends either way.
 */
package tv.mirada.iris.uiframework.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The completion callback passed on is a no-op.
 */
fun LifecycleOwner.launchAndCancelOnPause(
    block: suspend CoroutineScope.() -> Unit
) {
    val job = this.lifecycleScope.launch(block = block)
    initCancelOnPauseJob(job) {}
}

private fun LifecycleOwner.initCancelOnPauseJob(job: Job, onCompletion: (Throwable?) -> Unit) {
    val observer = object : DefaultLifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
        this@initCancelOnPauseJob.cancelJobAndRemoveObserver(this, job)
    }
}
    this.lifecycle.addObserver(observer)
    initJob(job, observer, onCompletion)
}

private fun LifecycleOwner.initCancelOnStopJob(job: Job, onCompletion: (Throwable?) -> Unit) {
    val observer = object : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        this@initCancelOnStopJob.cancelJobAndRemoveObserver(this, job)
    }
}
    this.lifecycle.addObserver(observer)
    initJob(job, observer, onCompletion)
}

// Removes the observer once the job finishes, then forwards the completion cause
private fun LifecycleOwner.initJob(job: Job, observer: DefaultLifecycleObserver, onCompletion: (Throwable?) -> Unit) {
    job.invokeOnCompletion {
        this.cancelJobAndRemoveObserver(observer, job)
        onCompletion(it)
    }
}

private fun LifecycleOwner.cancelJobAndRemoveObserver(observer: DefaultLifecycleObserver, job: Job) {
    // Cancelling from onPause completes the job, so invokeOnCompletion runs this a second time;
    // the isActive check and the repeated removeObserver then have no effect.
    runCatching { if (job.isActive) job.cancel() }
    lifecycle.removeObserver(observer)
}
