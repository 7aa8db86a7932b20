package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.service.ElementsRepository

/**
 * Tells the platform that a node's select action was run. On success the Elements service drops
 * its cached pages and reloads the menu. Blocks, so it runs off the main thread.
 */
class ExecuteSelectNodeActionUseCase(private val elementsRepository: ElementsRepository) {

    fun execute(action: ElementsSelectAction): Result<*, Unit> =
        elementsRepository.performSelectAction(action)
}
