package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import tv.mirada.iris.android.MiradaLifecycle

/**
 * A MiradaLifecycle over [owner], chosen by [index]:
 * 13, a Fragment: added and resumed as the fragment is;
 * 16, a Lifecycle (or null): added once it is at least CREATED, resumed once it is RESUMED; a
 * null lifecycle is neither.
 */
class ComponentData(
    private val owner: Any?,
    private val index: Int
) : MiradaLifecycle {

    override fun isAdded(): Boolean = when (index) {
        13 -> (owner as Fragment).isAdded
        16 -> (owner as Lifecycle?)?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true
        else -> throw IllegalArgumentException("Unknown lifecycle $index")
    }

    val isResumed: Boolean
        get() = when (index) {
            13 -> (owner as Fragment).isResumed
            16 -> (owner as Lifecycle?)?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
            else -> throw IllegalArgumentException("Unknown lifecycle $index")
        }
}
