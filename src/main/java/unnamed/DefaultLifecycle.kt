package unnamed

import tv.mirada.iris.android.MiradaLifecycle

/**
 * A MiradaLifecycle that stands for no screen, chosen by [index]:
 * 4, a background task of the downloads list, which belongs to no screen and so is always there;
 * 5, a details page that has no view (before it is made or after it is gone), so it is never there.
 */
class DefaultLifecycle(
    private val index: Int
) : MiradaLifecycle {

    override fun isAdded(): Boolean = when (index) {
        4 -> true
        5 -> false
        else -> throw IllegalArgumentException("Unknown lifecycle $index")
    }
}
