package tv.mirada.iris.android.androidinterface

import java.util.concurrent.Executor

import tv.iris.logger.Logger
import tv.mirada.iris.android.MiradaCallback
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.MiradaRequest
import tv.mirada.iris.android.androidinterface.service.BackgroundTask

import unnamed.DelegatingRunnable
import unnamed.Presenter

/**
 * Runs work off the main thread and hands results back to the UI. [execute] runs a runnable on a
 * background thread; the other helpers run a task there and post its outcome to the UI thread
 * through [postToUi].
 */
interface MiradaExecutor : Executor {

    /**
     * Runs [request] in the background and gives its result to [callback] on the UI thread, as
     * long as [lifecycle] still wants it.
     */
    fun <E, D> executeRequest(lifecycle: MiradaLifecycle, request: MiradaRequest<E, D>?, callback: MiradaCallback<E, D>?)

    fun postToUi(action: Runnable?)

    /**
     * Runs [runnable] on the UI thread after [delay] milliseconds.
     */
    fun postDelayed(runnable: Runnable, delay: Long)

    /**
     * Drops what is still waiting to run on the UI thread.
     */
    fun flushUi()

    fun postPresenterRunnable(presenter: Presenter?, action: DelegatingRunnable?)

    /**
     * Runs [task] once, [seconds] seconds from now.
     */
    fun scheduleInSeconds(seconds: Int, task: BackgroundTask)

    /**
     * Cancels the repeating tasks.
     */
    fun cancelAll()

    /**
     * Same as [scheduleInSeconds].
     */
    fun scheduleDelayed(seconds: Int, task: BackgroundTask) {
        scheduleInSeconds(seconds, task)
    }

    fun <E, D> execute(lifecycle: MiradaLifecycle, request: MiradaRequest<E, D>, callback: MiradaCallback<E, D>) {
        executeRequest(lifecycle, request, callback)
    }

    /**
     * Runs [task] in the background and gives its value to [callback] on the UI thread, unless
     * [lifecycle] is no longer added by then. A task that throws gives nothing.
     */
    fun <T> execute(lifecycle: MiradaLifecycle, task: () -> T, callback: (T) -> Unit) {
        execute(Runnable {
            val value = try {
                task()
            } catch (t: Throwable) {
                Logger.error(TAG, "Task failed: $t")
                return@Runnable
            }
            postToUi(Runnable {
                if (lifecycle.isAdded()) callback(value)
            })
        })
    }

    /**
     * Same as execute(lifecycle, task, callback).
     */
    fun <T> addTask(lifecycle: MiradaLifecycle, task: () -> T, callback: (T) -> Unit) {
        execute(lifecycle, task, callback)
    }

    /**
     * Runs [task] in the background. On the UI thread, [onSuccess] gets its value, or [onError]
     * runs if it threw.
     */
    fun <T> execute(onError: () -> Unit, task: () -> T, onSuccess: (T) -> Unit) {
        executeSafely(task, { onError() }, onSuccess)
    }

    /**
     * Runs [task] in the background. On the UI thread, [onSuccess] gets its value, or [onError]
     * gets what it threw.
     */
    fun <T> executeSafely(task: () -> T, onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) {
        execute(Runnable {
            val value = try {
                task()
            } catch (t: Throwable) {
                Logger.error(TAG, "Task failed: $t")
                postToUi(Runnable { onError(t) })
                return@Runnable
            }
            postToUi(Runnable { onSuccess(value) })
        })
    }

    /**
     * Takes [before] on the calling thread, runs [task] with it in the background, then gives both
     * to [callback] on the UI thread. A task that throws gives nothing.
     */
    fun <A, B> captureAndExecute(before: () -> A, task: (A) -> B, callback: (A, B) -> Unit) {
        val first = before()
        execute(Runnable {
            val value = try {
                task(first)
            } catch (t: Throwable) {
                Logger.error(TAG, "Task failed: $t")
                return@Runnable
            }
            postToUi(Runnable { callback(first, value) })
        })
    }

    private companion object {
        const val TAG = "MiradaExecutor"
    }
}
