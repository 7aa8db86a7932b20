/*
 * Only asks the presenter's view, if any, to show a loading indicator.
 */
package tv.mirada.iris.uiframework.presenter

internal class VodLoaded9(
        private val presenter: ExtendedInfoPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.getView()?.showLoadingIndicator()
    }
}
