/*
 * Ties a presenter for MatrixModel elements, a page wireframe and a selectable view together for a
 * matrix screen.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.presenters.model.MatrixModel

interface ElementsMatrixContract {
    interface Presenter : ElementsPresenter<MatrixModel>

    interface Wireframe : PageContract.Wireframe

    interface View : SelectActionContract.View {
        fun scrollToIndex(index: Int)
        override fun showError()
        fun showEmpty()
        fun hideLoading()
        fun showVisibleRange(range: IntRange)
        fun clearSelection()
        /**
         * Lets the presenter read back which indices are currently on screen.
         */
        fun getVisibleRange(): IntRange
    }
}
