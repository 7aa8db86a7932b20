/*
 * Adds an enabled query to the strip view, and makes the presenter also a NetflixDETPresenter.
 */
package tv.mirada.iris.presenters

interface DiscoveryStripContract : SimpleStripContract {
    interface View : SimpleStripContract.View {
        fun isEnabled(): Boolean
    }

    interface Presenter : SimpleStripContract.Presenter, NetflixDETPresenter
}
