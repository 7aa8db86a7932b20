/*
 * Hosts the search screen. onViewCreated builds a PowerSearchPresenter with this fragment as both
 * its view and its wireframe. It also builds a PageAdapter of result components on a vertical
 * RecyclerView and a SearchToolbar child fragment whose queries go to the presenter. From then on
 * the presenter drives the screen through the contract callbacks: showItems fills or appends
 * components, showResults toggles the empty text, the spinner calls toggle the progress view, and
 * errors and notifications become toasts. onStart attaches suggestions to the toolbar field.
 * onDestroyView unhooks the toolbar and releases the presenter, so both are built again for each
 * new view.
 */
package tv.mirada.iris.screens.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.search.contract.SearchContract
import tv.mirada.iris.android.televisa.toolbar.view.SearchToolbar
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.PowerSearchContract
import tv.mirada.iris.presenters.PowerSearchPresenter
import tv.mirada.iris.screens.elements.PageComponentsFactoryImpl
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.PageAdapter
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.view.mappings.DefaultElementsDataModelMapper

/**
 * The search screen: the search toolbar on top, and below it the groups of results of the last
 * query as strips (a result opens as it does on the home page), or the empty state when nothing
 * matched. The titles of the results are offered as suggestions in the search field.
 */
class PowerSearchFragment : Fragment(), PowerSearchContract.View, PowerSearchContract.Wireframe,
    SearchContract.up {

    /**
     * Readable from outside but set only here; null before onViewCreated and after onDestroyView.
     */
    var presenter: PowerSearchPresenter? = null
        private set
    private var adapter: PageAdapter? = null
    private var searchToolbar: SearchToolbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_power_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One mapper is shared by the presenter and the component factory, so results are mapped
        // the same way in both.
        val mapper = DefaultElementsDataModelMapper(
            AndroidIrisInterface.parentalControl,
            UseCaseAssembler.getGenreImageUseCase(),
            UseCaseAssembler.getElementsRecordingIconUseCase(),
            Assemblers.systemCurrentTime
        )
        // elementsService must be set before the view is created, since !! throws otherwise. The
        // ndvr flag is false when the arguments or the key are missing.
        val presenter = PowerSearchPresenter(
            this,
            this,
            AndroidIrisInterface.elementsService!!,
            mapper,
            Assemblers.miradaExecutor,
            AndroidIrisInterface.hardwareId,
            arguments?.getBoolean(ARG_NDVR) == true
        )
        this.presenter = presenter
        // The adapter is tied to the view's lifecycle, not the fragment's; onDestroyView drops it
        // together with the view.
        adapter = PageAdapter(PageComponentsFactoryImpl(mapper, WeakReference(this), presenter), viewLifecycleOwner.lifecycle)
        view.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PowerSearchFragment.adapter
        }
        // After recreation the child fragment manager restores the toolbar, which is then reused
        // instead of added twice; only a new toolbar gets the initial query.
        val toolbar = childFragmentManager.findFragmentById(R.id.searchToolbarContainer) as? SearchToolbar
            ?: SearchToolbar().also {
                // A query that the screen opens with (a spoken one) fills the field and is searched.
                it.initialQuery = arguments?.getString(ARG_QUERY)
                it.searchQueryListener = presenter
                // commitNow runs the transaction before returning, so the toolbar is attached by
                // the time the lines below keep it.
                childFragmentManager.beginTransaction().replace(R.id.searchToolbarContainer, it).commitNow()
            }
        // Set again for a restored toolbar, which still has no listener or the one from the
        // previous view.
        toolbar.searchQueryListener = presenter
        searchToolbar = toolbar
    }

    /**
     * The toolbar's field exists once the child fragments have their views (after this
     * fragment's onViewCreated): the suggestions join it here, once per view.
     */
    override fun onStart() {
        super.onStart()
        val field = searchToolbar?.searchEditText ?: return
        // Keeps a later onStart on the same view, e.g. on coming back from another screen, from
        // adding a second suggestions adapter.
        if (field.adapter is SearchSuggestionsAdapter) return
        // Without a content service the field offers no suggestions.
        AndroidIrisInterface.contentService?.let { contentService ->
            field.setAdapter(SearchSuggestionsAdapter(field.context, contentService))
            field.setOnItemClickListener { parent, _, position, _ ->
                onSuggestionChanged(parent.getItemAtPosition(position).toString())
            }
        }
    }

    override fun onDestroyView() {
        // Cleared first, so the toolbar keeps no reference to the presenter being released.
        searchToolbar?.searchQueryListener = null
        searchToolbar = null
        presenter?.release()
        presenter = null
        adapter = null
        super.onDestroyView()
    }

    override fun showResults(query: String, results: List<Any>?) {
        val root = view ?: return
        val empty = root.findViewById<TextView>(R.id.searchEmptyText)
        // A null list hides the empty text. An empty list shows it with the query filled into
        // search_no_results, and a non-empty list hides it.
        if (results == null) {
            setVisible(empty, false)
            return
        }
        empty.text = getString(R.string.search_no_results, query)
        setVisible(empty, results.isEmpty())
    }

    /**
     * A suggestion picked from the field's list: it becomes the query.
     */
    override fun onSuggestionChanged(suggestion: String) {
        presenter?.onSearchQueryChanged(suggestion)
    }

    override fun setSearching(searching: Boolean) {
        view?.let { setVisible(it.findViewById(R.id.searchSpinner), searching) }
    }

    override fun showKeyboard() {
        val field = searchToolbar?.searchEditText ?: return
        // Focus comes first because the input method shows the keyboard for the focused field.
        field.requestFocus()
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(field, 0)
    }

    override fun hideKeyboard() {
        val field = searchToolbar?.searchEditText ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(field.windowToken, 0)
    }

    override fun showItems(componentId: String, items: List<Any>?, append: Boolean) {
        val components = items.orEmpty().filterIsInstance<Component>()
        // Appending adds to the adapter's current list; otherwise the list is replaced. Items that
        // are not Components are dropped, so a null or all-foreign list clears the screen unless
        // appending.
        adapter?.setComponents(if (append) adapter!!.currentList + components else components, null)
    }

    /**
     * Refreshing and searching share the one spinner.
     */
    override fun setRefreshing(refreshing: Boolean) = setSearching(refreshing)

    override fun showError() {
        view?.let { setVisible(it.findViewById(R.id.searchEmptyText), false) }
        // The empty text is hidden so that a failed search shows only the error toast, not a "no
        // results" message.
        context?.let { Toast.makeText(it, R.string.search_error, Toast.LENGTH_SHORT).show() }
    }

    override fun showTitle(title: String) = Unit

    override fun clearContent() {
        adapter?.setComponents(emptyList(), null)
    }

    override fun showSpinner() = setSearching(true)

    override fun hideSpinner() = setSearching(false)

    override fun showRetry() = Unit

    override fun showNotification(
        title: String,
        message: String,
        dismissible: Boolean,
        important: Boolean,
        origin: NotificationOrigin,
        persistent: Boolean
    ) {
        // Only the message is shown; the title and flags are not used on this screen.
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    companion object {
        private const val ARG_ADULT = "adult"
        private const val ARG_NDVR = "ndvr"
        private const val ARG_QUERY = "query"

        @JvmStatic
        fun newInstance(isAdult: Boolean, isNdvr: Boolean, query: String? = null) = PowerSearchFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_ADULT, isAdult)
                putBoolean(ARG_NDVR, isNdvr)
                putString(ARG_QUERY, query)
            }
        }
    }
}
