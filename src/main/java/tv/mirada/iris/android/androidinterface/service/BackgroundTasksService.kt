package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import tv.mirada.iris.android.MiradaCallback
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.MiradaRequest
import tv.mirada.iris.android.androidcomponents.utility.PlaybackConcurrencyHelper
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.SingleThreadExecutor
import tv.mirada.iris.android.androidinterface.util.BackgroundThreadFactory

import unnamed.DelegatingRunnable
import unnamed.Presenter
import unnamed.PresenterIndexedRunnable
import unnamed.PurchaseRefreshTask
import unnamed.SubscriptionRequiredRunnable

open class BackgroundTasksService(private val publisher: UIPublisher) : Service("BackgroundTasksService", 0), MiradaExecutor,
    SingleThreadExecutor {
    /**
     * Up to 32 threads serve general work. The single-thread pool makes executeSerial and
     * scheduleUpdate work run one item at a time.
     */
    val executor = ScheduledThreadPoolExecutor(32, BackgroundThreadFactory())
    private val serialExecutor = ScheduledThreadPoolExecutor(1, BackgroundThreadFactory())
    val tasks = ArrayList<BackgroundTask>()

    /**
     * Cancel all the tasks scheduled
     */
    override fun cancelAll() {
        synchronized(tasks) {
            for (task in tasks)
                // Only tasks added through addTask are in this list, so one-shot tasks from
                // scheduleTask are not cancelled here. Passing false lets a run already in
                // progress finish.
                task.cancel(false)
        }
        tasks.clear()
    }

    /**
     * Add a repeating background task
     * @param task the task
     * @param delay the delay before the first execution (in seconds)
     * @param cadence the delay between subsequent executions (in seconds)
     */
    fun addTask(task: BackgroundTask, delay: Int, cadence: Int) {
        synchronized(tasks) {
            task.initialDelay = delay
            task.setDelay(cadence)
            // The argument order is swapped: cadence becomes the repeat delay and delay the
            // initial delay.
            scheduleRepeating(task, cadence, delay)
            tasks.add(task)
        }
    }

    /**
     * Schedule a background task which executes once
     * @param seconds the delay (in seconds)
     * @param task the task
     */
    override fun scheduleInSeconds(seconds: Int, task: BackgroundTask) {
        scheduleTask(task, seconds, TimeUnit.SECONDS)
    }

    /**
     * Schedule a runnable to execute once, after a delay (in seconds)
     */
    fun scheduleDelayed(action: Runnable?, delay: Int) {
        // Skipping after shutdown avoids the RejectedExecutionException the executor would throw;
        // the action is silently dropped.
        if (!executor.isShutdown)
            executor.schedule(action, delay.toLong(), TimeUnit.SECONDS)
    }

    /**
     * Schedule a background task which executes once
     * @param delay the delay
     * @param task the task
     * @param timeUnit the unit of the delay
     */
    fun scheduleTask(task: BackgroundTask, delay: Int, timeUnit: TimeUnit) {
        // Cancelling the previous schedule first leaves each task object with at most one pending
        // one-shot run. After shutdown the task is still cancelled but not rescheduled.
        task.cancel(false)
        if (!executor.isShutdown) {
            task.future = executor.schedule(task, delay.toLong(), timeUnit)
            task.lastFireDateMillis = System.currentTimeMillis()
        }
    }

    /**
     * Schedule a background task which executes repeatedly
     * @param task the task
     * @param delay the delay between each execution
     * @param initialDelay the delay before the first execution
     */
    fun scheduleRepeating(task: BackgroundTask, delay: Int, initialDelay: Int) {
        if (!executor.isShutdown) {
            // With a fixed delay, the next run starts cadence seconds after the previous run ends.
            // The task runs wrapped in PurchaseRefreshTask, and future refers to that wrapped run.
            // After shutdown nothing is scheduled and future keeps its old value.
            task.future = executor.scheduleWithFixedDelay(PurchaseRefreshTask(task, 3), initialDelay.toLong(), delay.toLong(), TimeUnit.SECONDS)
            task.lastFireDateMillis = System.currentTimeMillis()
        }
    }

    override fun postPresenterRunnable(presenter: Presenter?, action: DelegatingRunnable?) {
        publisher.post(PresenterIndexedRunnable(presenter, action, 27))
    }

    override fun <E, D> executeRequest(lifecycle: MiradaLifecycle, request: MiradaRequest<E, D>?, callback: MiradaCallback<E, D>?) {
        executor.execute(SubscriptionRequiredRunnable(request, lifecycle, 5, this, callback))
    }

    override fun scheduleUpdate(seconds: Int, task: PlaybackConcurrencyHelper.UpdateTask) {
        task.delaySeconds = seconds
        task.future = serialExecutor.schedule(task, seconds.toLong(), TimeUnit.SECONDS)
        task.lastFireDateMillis = System.currentTimeMillis()
    }

    override fun executeSerial(action: Runnable?) {
        serialExecutor.execute(action)
    }

    override fun execute(command: Runnable) {
        if (!executor.isShutdown)
            executor.execute(command)
    }

    override fun postDelayed(runnable: Runnable, delay: Long) {
        publisher.postDelayed(runnable, delay)
    }

    override fun postToUi(action: Runnable?) {
        publisher.post(action)
    }

    override fun flushUi() {
        publisher.removeAllCallbacks()
    }
}
