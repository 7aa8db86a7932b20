package unnamed

/**
 * A presenter that work posted through MiradaExecutor.postPresenterRunnable is run for.
 */
interface Presenter
