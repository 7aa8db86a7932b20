/*
 * Shows one Elements page: a PagePresenter loads it and calls back the PageContract.View methods
 * here to fill the list, the spinner, the error and retry views, the toolbar title and toasts.
 * onViewCreated wires the presenter, a PageAdapter built on PageComponentsFactoryImpl, the
 * RecyclerView and the toolbar, and only then starts the presenter. onDestroyView releases the
 * presenter and keeps the adapter's saved component states. The next showItems hands those states
 * back once and then drops them. Each matrix on the page is wrapped in a one-tab tab bar before it
 * reaches the adapter.
 */
package tv.mirada.iris.screens.elements

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.PageContract
import tv.mirada.iris.presenters.PagePresenter
import tv.mirada.iris.screens.toolbar.ToolbarView
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.MatrixComponent
import tv.mirada.iris.uiframework.components.pagecomponent.PageAdapter
import tv.mirada.iris.uiframework.components.pagecomponent.TabBarComponent
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.view.mappings.DefaultElementsDataModelMapper

/**
 * An Elements page (the home page when no page name is given): its components one below the
 * other, each drawn by its handheld component view.
 */
class PageFragment : Fragment(), PageContract.View {

    /**
     * Both are set in onViewCreated and reset to null in onDestroyView, so the callbacks that use
     * adapter?. do nothing between views.
     */
    private var presenter: PagePresenter? = null
    private var adapter: PageAdapter? = null

    /** What the components saved when the view was last destroyed, given back when they show again. */
    private var savedStates: SparseArray<Parcelable>? = null

    /**
     * The layout is inflated without attaching it to the container, as the fragment manager adds
     * the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One mapper instance is given to both the presenter and the component factory, so both
        // map data the same way.
        val mapper = DefaultElementsDataModelMapper(
            AndroidIrisInterface.parentalControl,
            UseCaseAssembler.getGenreImageUseCase(),
            UseCaseAssembler.getElementsRecordingIconUseCase(),
            Assemblers.systemCurrentTime
        )
        // The page name comes from the arguments, and null loads the home page. The !! on
        // elementsService throws if that service is not set up.
        val presenter = PagePresenter(
            this,
            AndroidIrisInterface.elementsService!!,
            mapper,
            Assemblers.miradaExecutor,
            arguments?.getString(ARG_PAGE_NAME)
        )
        this.presenter = presenter
        // The factory holds the fragment only weakly and uses the presenter as the components'
        // listener. The adapter follows the view's lifecycle, not the fragment's.
        adapter = PageAdapter(PageComponentsFactoryImpl(mapper, WeakReference(this), presenter), viewLifecycleOwner.lifecycle)
        view.findViewById<RecyclerView>(R.id.componentsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PageFragment.adapter
        }
        // The home page, with no name, gives the toolbar the HOME section type and true. A named
        // page gives null and false.
        val pageName = arguments?.getString(ARG_PAGE_NAME)
        view.findViewById<ToolbarView>(R.id.toolbarView)
            .initialize(viewLifecycleOwner.lifecycle, if (pageName == null) ElementsSection.Type.HOME else null, pageName == null)
        // The click listener keeps the local presenter, which is the one started on the next line.
        view.findViewById<View>(R.id.pageRetryButton).setOnClickListener { presenter.retry() }
        // The presenter starts last, so its first callbacks already find the adapter, the list and
        // the toolbar set up.
        presenter.start()
    }

    /**
     * The adapter's saved states are read before the adapter is dropped, so they outlive this view
     * and reach the next one.
     */
    override fun onDestroyView() {
        presenter?.release()
        presenter = null
        savedStates = adapter?.savedStates
        adapter = null
        super.onDestroyView()
    }

    /**
     * Items that are not Components are dropped, and null items count as an empty list.
     */
    override fun showItems(componentId: String, items: List<Any>?, append: Boolean) {
        // A matrix on the page shows its title and its filters bar as a tab bar's matrix does: in
        // a tab bar of one tab
        val components = items.orEmpty().filterIsInstance<Component>().map {
            // For example, a matrix with title "News" and two filters becomes a TabBarComponent
            // with the same id and pageId, titles ["News"], one tab holding just that matrix, and
            // the same two filters. A matrix with no title gets an empty title list.
            if (it is MatrixComponent) TabBarComponent(it.id, it.pageId, listOfNotNull(it.title), listOf(listOf(it)), ArrayList(it.filters.orEmpty())) else it
        }
        // With append, the new components follow the current list; otherwise they replace it. The
        // !! reads the same adapter that the ?. before it has just checked.
        adapter?.setComponents(if (append) adapter!!.currentList + components else components, savedStates)
        // The saved states are given only to the first showItems after the view is recreated.
        savedStates = null
    }

    /**
     * Refreshing maps directly onto the spinner's visibility.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) showSpinner() else hideSpinner()
    }

    /**
     * Only the error container is shown here; the retry button has its own showRetry call.
     */
    override fun showError() {
        view?.let { setVisible(it.findViewById(R.id.pageErrorContainer), true) }
    }

    override fun showTitle(title: String) {
        view?.findViewById<ToolbarView>(R.id.toolbarView)?.setCustomTitle(title)
    }

    /**
     * The components are emptied with no saved states, and both error views are hidden; the
     * spinner keeps its state.
     */
    override fun clearContent() {
        adapter?.setComponents(emptyList(), null)
        view?.let {
            setVisible(it.findViewById(R.id.pageErrorContainer), false)
            setVisible(it.findViewById(R.id.pageRetryButton), false)
        }
    }

    override fun showSpinner() {
        view?.let { setVisible(it.findViewById(R.id.pageSpinner), true) }
    }

    override fun hideSpinner() {
        view?.let { setVisible(it.findViewById(R.id.pageSpinner), false) }
    }

    override fun showRetry() {
        view?.let { setVisible(it.findViewById(R.id.pageRetryButton), true) }
    }

    /**
     * Shows the message as a long toast, and only while the fragment still has a context.
     */
    override fun showNotification(
        title: String,
        message: String,
        dismissible: Boolean,
        important: Boolean,
        origin: NotificationOrigin,
        persistent: Boolean
    ) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    companion object {
        private const val ARG_PAGE_NAME = "pageName"

        /**
         * The page named [pageName]; null: the home page.
         */
        @JvmStatic
        fun newInstance(pageName: String?) = PageFragment().apply {
            // A null pageName is stored as null, which later reads back as null, and so as the
            // home page.
            arguments = Bundle().apply { putString(ARG_PAGE_NAME, pageName) }
        }
    }
}
