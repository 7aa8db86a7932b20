package tv.mirada.iris.presenters

import kotlinx.coroutines.flow.StateFlow

/**
 * A presenter driven by actions [A]: each action is handled by [onAction], and the screen follows
 * the resulting view state [S] through [stateFlow].
 */
interface Presenter<A, S> {

    /** The current view state and its changes. */
    val stateFlow: StateFlow<S>

    /** Handles one action of the screen. */
    suspend fun onAction(action: A)
}
