package unnamed

/**
 * Work run on the UI thread for a presenter; see MiradaExecutor.postPresenterRunnable.
 */
fun interface DelegatingRunnable {
    fun run(presenter: Presenter?)
}
