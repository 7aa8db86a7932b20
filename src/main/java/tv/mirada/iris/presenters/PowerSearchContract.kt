/*
 * Declares a search screen. Its Wireframe reuses the page View, its View shows results and
 * keyboard state, and its Presenter declares nothing.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.MiradaLifecycle

interface PowerSearchContract {

    interface Wireframe : PageContract.View

    interface View : MiradaLifecycle {
        fun showResults(query: String, results: List<Any>?)

        fun setSearching(searching: Boolean)

        fun showKeyboard()

        fun hideKeyboard()
    }

    interface Presenter
}
