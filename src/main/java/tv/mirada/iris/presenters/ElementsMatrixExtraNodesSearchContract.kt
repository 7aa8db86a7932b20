/*
 * Matrix contracts whose view can also report whether search is enabled.
 */
package tv.mirada.iris.presenters

interface ElementsMatrixExtraNodesSearchContract {
    interface View : ElementsMatrixContract.View {
        fun isSearchEnabled(): Boolean
    }

    interface Presenter : ElementsMatrixContract.Presenter
}
