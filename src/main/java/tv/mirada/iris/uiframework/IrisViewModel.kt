package tv.mirada.iris.uiframework

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import tv.mirada.iris.presenters.Presenter

/**
 * Keeps a screen's [presenter] across configuration changes: [process] hands each action to it on
 * the main thread, and [stateFlow] is its view state. The presenter is set by the factory that
 * builds the view model, before the screen uses it; its actions are cancelled when the view model
 * is cleared.
 */
class IrisViewModel : ViewModel() {

    lateinit var presenter: Presenter<*, *>

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** The presenter's view state (of the presenter's own state type). */
    val stateFlow: StateFlow<*>
        get() = presenter.stateFlow

    /** Hands [action] to the presenter; it must be of the presenter's action type. */
    fun process(action: Any) {
        @Suppress("UNCHECKED_CAST")
        val target = presenter as Presenter<Any, *>
        scope.launch { target.onAction(action) }
    }

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }
}
