package unnamed

import androidx.lifecycle.Lifecycle
import tv.mirada.iris.android.MiradaLifecycle

/**
 * A screen's lifecycle as a MiradaLifecycle: added while the lifecycle is at least created.
 */
class ScreenLifecycle(private val lifecycle: Lifecycle) : MiradaLifecycle {
    override fun isAdded(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
}
