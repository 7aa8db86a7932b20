package tv.mirada.iris.assembler

import tv.mirada.iris.android.televisa.application.view.InputManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import tv.mirada.iris.android.televisa.navigation.HandheldWireframe

/**
 * Builds what the screens of ApplicationActivity use to lead on to other screens.
 */
class ApplicationAssembler {

    /**
     * The main thread's handler: results of background work (provisioning) are posted to it.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the player's background work (provisioning, stream look-ups).
     */
    val executor: ExecutorService
        get() = Assemblers.backgroundExecutor

    /**
     * Whether the player shows its debug overlay (position, buffer, stream).
     */
    var debugInfoVisible: Boolean = false

    /**
     * The guard handed to each player presenter against playing while the screen is mirrored.
     */
    fun antiMirroringGuard(): Any = this

    /** The activity's navigation input (the side menu). */
    val inputManager = InputManager()

    /**
     * [onClose] runs once the wireframe has left its screen for another.
     */
    fun createHandheldWireframe(onClose: () -> Unit): HandheldWireframe {
        return HandheldWireframe(onClose)
    }
}
