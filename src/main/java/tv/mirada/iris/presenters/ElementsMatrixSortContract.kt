/*
 * Declares a matrix presenter contract that adds no members to ElementsMatrixContract.Presenter.
 */
package tv.mirada.iris.presenters

interface ElementsMatrixSortContract {

    interface Presenter : ElementsMatrixContract.Presenter
}
