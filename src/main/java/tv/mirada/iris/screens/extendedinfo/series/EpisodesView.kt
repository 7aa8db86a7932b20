/*
 * Shows a series' episodes as a grid of cells, with a popup menu for choosing the season and a
 * link for loading more. showSeries fills the season menu and picks a season. selectSeason then
 * passes that season to a lazily built presenter, which calls back through showLoading and
 * showEpisodes; showEpisodes maps the nodes to cells for the adapter. The chosen season index is
 * shared by showSeries, selectSeason and the saved state, so it survives the view being recreated.
 * The presenter starts and stops with the host fragment's view lifecycle, which is observed only
 * after showSeries runs.
 */
package tv.mirada.iris.screens.extendedinfo.series

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoEpisodesLayoutBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.GetSeriesEpisodesUseCase
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.presenters.extendedinfo.series.EpisodesContract
import tv.mirada.iris.presenters.extendedinfo.series.EpisodesPresenter
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.parental.SeriesEpisodeParentalControlOverride
import tv.mirada.iris.screens.elements.strip.StripAdapter
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.utils.createLifecycleBinder
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isWidescreen
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.view.mappings.DefaultElementsDataModelMapper

/**
 * Needs to sit inside a Fragment's view, because the lifecycle lookups go through
 * FragmentManager.findFragment, which throws when no fragment holds this view.
 */
class EpisodesView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs, 0, 0), EpisodesContract.View, DefaultLifecycleObserver {

    /**
     * Built on first use, such as a cell click, lifecycle start or loadEpisodes. Building it reads
     * getLifecycle(), which builds miradaLifecycle from the fragment's view lifecycle. A null
     * contentService or userService fails here with a NullPointerException.
     */
    private val presenter: EpisodesContract.Presenter by lazy {
        LaunchContentHelper.View(context, getLifecycle())
        EpisodesPresenter(
                this,
                Assemblers.miradaExecutor,
                NodeListBuilder(
                        UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
                        UseCaseAssembler.getResolveCoverProductImageUseCase(),
                        AndroidIrisInterface.parentalControl,
                        AndroidIrisInterface.irisPlatform?.connectionSettings
                ),
                GetSeriesEpisodesUseCase(AndroidIrisInterface.contentService!!, AndroidIrisInterface.userService!!),
                UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("UserService")
        )
    }
    /**
     * Receives the Content that the presenter returns for a clicked cell's index.
     */
    var onEpisodeClicked: ((Content) -> Unit)? = null
    /**
     * Default mapper, replaced in showSeries with one whose parental control is scoped to the
     * series.
     */
    private var dataModelMapper = DefaultElementsDataModelMapper(
            AndroidIrisInterface.parentalControl,
            UseCaseAssembler.getGenreImageUseCase(),
            UseCaseAssembler.getElementsRecordingIconUseCase(),
            Assemblers.systemCurrentTime
    )
    /**
     * -1 means no season chosen yet, so showSeries falls back to its initialIndex. Otherwise it
     * holds the last selected or restored season.
     */
    private var selectedIndex = -1
    private val miradaLifecycle: MiradaLifecycle by lazy { fragmentLifecycle.createLifecycleBinder() }

    private val adapter: StripAdapter
    private val binding: ExtendedInfoEpisodesLayoutBinding
    private val seasonMenu: PopupMenu

    companion object {
        const val DEFAULT_INDEX = 0
    }

    init {
        // Inflated with attachToRoot set to false and then added explicitly, so the binding below
        // is built from the inflated root.
        val view = LayoutInflater.from(context).inflate(R.layout.extended_info_episodes_layout, this, false)
        addView(view)
        // Look up the required child views of the inflated layout
        fun missingView(id: Int) = NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
        // Each required child is looked up by id, and a missing one raises a NullPointerException
        // naming the resource.
        val episodesRecyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.episodesRecyclerView)
                ?: throw missingView(R.id.episodesRecyclerView)
        val loading = ViewBindings.findChildViewById<ProgressBar>(view, R.id.loading)
                ?: throw missingView(R.id.loading)
        val seasonSpinner = ViewBindings.findChildViewById<TextView>(view, R.id.seasonSpinner)
                ?: throw missingView(R.id.seasonSpinner)
        val viewMoreTextView = ViewBindings.findChildViewById<TextView>(view, R.id.viewMoreTextView)
                ?: throw missingView(R.id.viewMoreTextView)
        binding = ExtendedInfoEpisodesLayoutBinding(episodesRecyclerView, loading, seasonSpinner, viewMoreTextView)
        // Cell width comes from the screen dimension minus a side margin on both sides. Widescreen
        // non-mobile uses 64dp each side, so 128dp converted to pixels. Other non-mobile uses 80dp
        // each side, mobile uses none. Columns are 2 on mobile, 4 on widescreen, otherwise 3.
        adapter = StripAdapter(
                Cell.ImageType.SNAPSHOT,
                context.getScreenDimension() - when {
                    isMobile() -> 0
                    else -> (if (context.isWidescreen()) 64 else 80).dpToPx(resources)
                } * 2,
                when {
                    isMobile() -> 2
                    context.isWidescreen() -> 4
                    else -> 3
                }
        )
        // The presenter resolves the adapter index to Content, and a null result means no callback
        // fires.
        adapter.onItemAction = { _, index, _ -> presenter[index]?.let { onEpisodeClicked?.invoke(it) } }
        // The span count set next uses the same 2/4/3 rule as the adapter, so the grid and the
        // cell sizing agree. The cast requires the layout to declare a GridLayoutManager.
        episodesRecyclerView.adapter = adapter
        (episodesRecyclerView.layoutManager as GridLayoutManager).setSpanCount(
                when {
                    !isMobile() -> when {
                        context.isWidescreen() -> 4
                        else -> 3
                    }
                    else -> 2
                }
        )
        // The link hides itself at once. showEpisodes shows it again when the presenter reports
        // more episodes.
        binding.viewMoreTextView.setOnClickListener { presenter.loadMore(); binding.viewMoreTextView.setVisible(false) }
        // Hidden until showSeries has seasons to offer.
        binding.seasonSpinner.setVisible(false)
        seasonMenu = PopupMenu(context, binding.seasonSpinner)
    }

    /**
     * Evaluated on every access, and null while the fragment has no view.
     */
    private val lifecycleOwner: LifecycleOwner?
        get() = FragmentManager.findFragment<Fragment>(this).viewLifecycleOwnerLiveData.value

    private val fragmentLifecycle: Lifecycle?
        get() = lifecycleOwner?.lifecycle

    override fun getLifecycle(): MiradaLifecycle = miradaLifecycle

    /**
     * Presenter start and stop follow the fragment view lifecycle once showSeries has registered
     * this observer.
     */
    override fun onStop(owner: LifecycleOwner) = presenter.stop()
    override fun onStart(owner: LifecycleOwner) = presenter.start()

    override fun showLoading() {
        binding.loading.setVisible(true)
    }

    /**
     * Every mapped cell is copied with bgShadow set. The loading indicator is hidden only after
     * the new list is submitted.
     */
    override fun showEpisodes(nodes: List<ElementsNode>, showViewMore: Boolean) {
        val cells = dataModelMapper.mapCells(nodes)
        adapter.submitList(cells.map { it.copy(bgShadow = true) })
        binding.viewMoreTextView.setVisible(showViewMore)
        binding.loading.setVisible(false)
    }

    fun updateBookmarks(bookmarks: List<Content>) {
        presenter.updateBookmarks(bookmarks)
    }

    /**
     * @param series parent series of all [seasons]
     * @param initialIndex season shown when no season has been selected yet
     */
    fun showSeries(series: Content, seasons: List<Content>, fullView: Boolean, initialIndex: Int) {
        // The override wraps parental control with the series, so episode cells are judged in the
        // context of their parent series.
        dataModelMapper = DefaultElementsDataModelMapper(
                SeriesEpisodeParentalControlOverride(AndroidIrisInterface.parentalControl, series),
                UseCaseAssembler.getGenreImageUseCase(),
                UseCaseAssembler.getElementsRecordingIconUseCase(),
                Assemblers.systemCurrentTime
        )

        binding.seasonSpinner.setVisible(true)
        // If the lifecycle is already started, the registry delivers onStart right away, which
        // starts the presenter.
        fragmentLifecycle?.addObserver(this)

        // Cleared first so that repeated calls rebuild the menu rather than append to it.
        seasonMenu.menu.clear()
        // With a single season there is nothing to pick, so no click listener is set and the
        // spinner's compound drawables are removed.
        if (seasons.size > 1) {
            binding.seasonSpinner.setOnClickListener { seasonMenu.show() }
        } else {
            binding.seasonSpinner.setCompoundDrawables(null, null, null, null)
        }
        // Each item's order is its list index, which the click listener reads back as the season
        // index. A season without a number gets the generic title.
        seasons.forEachIndexed { index, season ->
            seasonMenu.menu.add(Menu.NONE, Menu.NONE, index,
                    season.seasonNumber?.let { seasonNumber -> context.getString(R.string.extendedinfo_season_episodes, seasonNumber) }
                            ?: context.getString(R.string.extendedinfo_season_episodes_other))
        }
        seasonMenu.setOnMenuItemClickListener { menuItem ->
            selectSeason(menuItem.order, seasons, fullView)
            true
        }
        // A restored or earlier selection wins over initialIndex.
        if (selectedIndex < 0) {
            selectedIndex = initialIndex
        }
        selectSeason(selectedIndex, seasons, fullView)
    }

    /**
     * The index is clamped to the last season: a saved 5 with 3 seasons becomes 2. A negative
     * index finds no season, so nothing loads.
     */
    fun selectSeason(index: Int, seasons: List<Content>, fullView: Boolean) {
        if (seasons.isNotEmpty()) {
            selectedIndex = index.coerceAtMost(seasons.lastIndex)
            seasons.getOrNull(selectedIndex)?.let { season ->
                binding.seasonSpinner.text = seasonMenu.menu.getItem(selectedIndex).title
                presenter.loadEpisodes(season, fullView)
            }
        }
    }

    /**
     * Only the season index is restored, and it takes effect at the next showSeries call.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as EpisodesViewSavedState?
        savedState ?: return
        super.onRestoreInstanceState(savedState.superState)
        selectedIndex = savedState.selectedIndex
    }

    override fun onSaveInstanceState() = EpisodesViewSavedState(super.onSaveInstanceState()).apply { selectedIndex = this@EpisodesView.selectedIndex }

    class EpisodesViewSavedState : View.BaseSavedState {

        var selectedIndex = -1

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Reads the fields in the same order writeToParcel writes them: the superclass state
         * first, then the index.
         */
        constructor(source: Parcel) : super(source) {
            selectedIndex = source.readInt()
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<EpisodesViewSavedState> {
                override fun createFromParcel(source: Parcel) = EpisodesViewSavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<EpisodesViewSavedState>(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeInt(selectedIndex)
        }
    }
}
