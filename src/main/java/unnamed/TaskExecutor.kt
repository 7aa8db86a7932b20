package unnamed

import java.util.concurrent.Executor

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * Runs commands on the background tasks service, or on a new thread while there is none.
 */
class TaskExecutor : Executor {

    override fun execute(command: Runnable) {
        val tasksService = AndroidIrisInterface.backgroundTasksService
        if (tasksService != null) {
            tasksService.execute(command)
        } else {
            Thread(command).start()
        }
    }
}
