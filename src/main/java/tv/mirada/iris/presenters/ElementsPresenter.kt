/*
 * Lifecycle for presenters that are started with a model of type T.
 */
package tv.mirada.iris.presenters

interface ElementsPresenter<in T> {
    fun start(model: T)
    fun pause()
    fun onPresenterResumed()
    fun release()
    fun refresh()
}
