/*
 * Matrix contract whose view also reports whether it is enabled.
 */
package tv.mirada.iris.presenters

interface OtherSourcesMatrixContract:
        ElementsMatrixContract {
    interface View: ElementsMatrixContract.View {
        fun isEnabled(): Boolean
    }

    interface Presenter: ElementsMatrixContract.Presenter, NetflixDETPresenter
}
