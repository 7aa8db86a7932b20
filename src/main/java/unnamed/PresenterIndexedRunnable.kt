package unnamed

/**
 * Work on [target] with the value [value], chosen by [index]:
 * 27, a Presenter and the DelegatingRunnable to run on it;
 * 28, DynamicConfigurationService and its changed Module, and 29, ElementsService and the new
 * User: what these need is private to the service, so nothing is done here.
 */
class PresenterIndexedRunnable(
    private val target: Any?,
    private val value: Any?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            28, 29 -> Unit
            27 -> (value as DelegatingRunnable?)?.run(target as Presenter?)
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
