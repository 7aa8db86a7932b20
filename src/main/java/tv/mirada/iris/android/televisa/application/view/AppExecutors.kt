package tv.mirada.iris.android.televisa.application.view

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

import tv.mirada.iris.assembler.Assemblers

/**
 * The main-thread handler and the background executor (the application's background tasks) that
 * ApplicationActivity offers to work started outside a screen.
 */
class AppExecutors {

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val executor = Executor { Assemblers.backgroundExecutor.execute(it) }
}
