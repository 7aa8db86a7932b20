package unnamed

import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.android.androidinterface.service.ElementsService

/**
 * Work on [target] with the value [value], chosen by [index]:
 * 27, a Presenter and the DelegatingRunnable to run on it;
 * 28, DynamicConfigurationService and its changed Module: the service fetches the module's
 * configuration;
 * 29, ElementsService and the new User: the home and its menu may load now, and the home loads.
 */
class PresenterIndexedRunnable(
    private val target: Any?,
    private val value: Any?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            28 -> (target as DynamicConfigurationService).fetchConfiguration(value as Module)
            29 -> (target as ElementsService).apply {
                homeReady = true
                menuReady = true
            }.homeLoadingTask.run()
            27 -> (value as DelegatingRunnable?)?.run(target as Presenter?)
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
