package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.util.IrisLogger

/**
 * Shared part of the page components' presenters: the view (null once released), the listener
 * that the component reports to, and the refresh that waits while the hosting screen is paused.
 *
 * resumed tells whether the hosting screen is resumed when the presenter is made; pause and
 * onPresenterResumed follow it from then on.
 */
abstract class BaseElementsPresenter<V, M>(
    view: V?,
    val listener: ComponentListener?,
    val refreshScheduler: ElementsRefreshSchedulerImpl?,
    resumed: Boolean
) : ElementsPresenter<M> {

    var view: V? = view

    /**
     * The id of the component shown; refreshes are asked for under it.
     */
    var id: String = ""

    var isResumed: Boolean = resumed
        private set

    private var refreshPending = false

    /**
     * Logs the failure; when the server asked to retry after some seconds, the component is
     * refreshed then.
     */
    fun handleError(id: String, error: ElementsError) {
        IrisLogger.w(TAG, "Component $id failed to load: $error")
        error.retryAfter()?.let { seconds ->
            if (this.id.isEmpty()) this.id = id
            scheduleRefresh(seconds * 1000L)
        }
    }

    /**
     * Refreshes the component after delayMillis, or when the screen resumes if it is paused then.
     */
    fun scheduleRefresh(delayMillis: Long) {
        refreshScheduler?.schedule(delayMillis) { refresh() }
    }

    override fun refresh() {
        if (!isResumed) {
            refreshPending = true
            return
        }
        refreshPending = false
        listener?.updateComponent(id)
    }

    override fun pause() {
        isResumed = false
    }

    override fun onPresenterResumed() {
        isResumed = true
        if (refreshPending) {
            refresh()
        }
    }

    override fun release() {
        refreshScheduler?.cancel()
        refreshPending = false
        view = null
    }

    private companion object {
        const val TAG = "BaseElementsPresenter"
    }
}
