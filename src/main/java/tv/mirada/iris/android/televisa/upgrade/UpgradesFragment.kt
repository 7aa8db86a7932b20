/*
 * Shows the subscribable operator packages as a grid and switches between four panels (loading,
 * empty, error, grid) as the presenter's delegate calls come in. Each show method hides the other
 * three panels, so only one is visible at a time. onCreateView binds the views, sizes the grid
 * cells from the screen dimensions, builds the presenter with this fragment as its delegate and
 * lifecycle, shows loading and then starts the request on the presenter's executor. onPause saves
 * the grid's scroll state and onResume reapplies it. A click on a package is sent on as a local
 * broadcast.
 */
package tv.mirada.iris.android.televisa.upgrade

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.common.SaveableAdapter
import tv.mirada.iris.android.androidcomponents.container.adapters.UpgradesRecyclerAdapter
import tv.mirada.iris.android.androidcomponents.utility.DimensionsHelper
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.ObtainSubscribableUpgradesUseCase
import tv.mirada.iris.screens.operatorpackage.OperatorPackageFragment
import tv.mirada.iris.screens.toolbar.ToolbarView
import tv.mirada.iris.uiframework.utils.isMobile
import unnamed.PresenterCallback2

/**
 * Serves as the presenter's delegate and lifecycle, and receives item clicks from the adapter.
 */
class UpgradesFragment : Fragment(), MiradaLifecycle, UpgradesPresenter.UpgradesPresenterDelegate,
    UpgradesRecyclerAdapter.OnItemClickListener {

    private lateinit var rootView: View;

    private lateinit var noUpgradesLayout: LinearLayout;
    private lateinit var errorLayout: LinearLayout;
    private lateinit var loadingScreen: View;
    private lateinit var upgradesGrid: RecyclerView;
    private lateinit var presenter: UpgradesPresenter

    /**
     * Nullable and only created in onCreateView, so the safe calls in showUpgrades and onResume do
     * nothing before that.
     */
    private var adapter: UpgradesRecyclerAdapter? = null

    private lateinit var errorCodeTextView: TextView

    private lateinit var screenDimensions: DimensionsHelper.ScreenDimensions
    /**
     * Set in onCreateView: 2 columns by 1 row on mobile, 4 by 1 otherwise. Each item's size is the
     * scaled component size divided by these counts.
     */
    private var columns = 0
    private var rows = 0

    /**
     * Saved in onPause and reapplied in onResume, so the grid keeps its scroll position across a
     * pause.
     */
    private var layoutManagerState: Parcelable? = null
    private var adapterState: Parcelable? = null

    override fun showEmpty() {    // show hide UI Stuff
        loadingScreen.visibility = View.GONE
        upgradesGrid.visibility = View.GONE
        errorLayout.visibility = View.GONE
        noUpgradesLayout.visibility = View.VISIBLE;
    }

    /**
     * The packages go to the adapter before the grid is made visible and focused, so focus lands
     * on a filled grid.
     */
    override fun showUpgrades(operatorPackages: ArrayList<OperatorPackage>) {// show hide UI Stuff
        loadingScreen.visibility = View.GONE
        noUpgradesLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE

        adapter?.setOperatorPackages(operatorPackages)
        upgradesGrid.visibility = View.VISIBLE;
        upgradesGrid.requestFocus()
    }

    override fun showError() {// show hide UI Stuff
        loadingScreen.visibility = View.GONE
        upgradesGrid.visibility = View.GONE
        noUpgradesLayout.visibility = View.GONE

        errorCodeTextView.text = "(a-0000)"
        errorLayout.visibility = View.VISIBLE
    }

    override fun showLoading() {// show hide UI Stuff
        noUpgradesLayout.visibility = View.GONE
        upgradesGrid.visibility = View.GONE

        errorLayout.visibility = View.GONE
        loadingScreen.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_upgrade, container, false)
        rootView = v

        noUpgradesLayout = v.findViewById<LinearLayout>(R.id.layout_no_upgrades_available)
        loadingScreen = v.findViewById<View>(R.id.loadingScreen);
        errorLayout = v.findViewById(R.id.error_layout)
        upgradesGrid = v.findViewById(R.id.gridViewUpgrades)
        errorCodeTextView = v.findViewById(R.id.upgrade_error_code_text_view)
        v.findViewById<ToolbarView>(R.id.toolbarView).initialize(viewLifecycleOwner.lifecycle, ElementsSection.Type.SUBSCRIPTION, false)

        if (isMobile()) {
            columns = 2
            rows = 1
        } else {
            columns = 4
            rows = 1
        }

        // On non-mobile screens the two arguments give a width-to-height ratio of columns*16 to
        // rows*9. For example, 4 columns and 1 row pass 64000 and 9000, which is the shape of four
        // 16:9 cells side by side.
        val screenDimensions = DimensionsHelper.calculateScreenDimensions(activity)
        this.screenDimensions =
            if (isMobile()) DimensionsHelper.scaleForAspectRatio(screenDimensions, columns)
            else DimensionsHelper.rescaleDimensions(
                screenDimensions,
                1000 * columns * 16,
                1000 * rows * 9
            )

        adapter = UpgradesRecyclerAdapter(requireActivity())
        adapter!!.setHasStableIds(true)
        // For example, a component width of 1600 split over 4 columns makes each item 400 wide;
        // integer division drops any remainder.
        adapter!!.itemWidth = this.screenDimensions.componentWidth / columns
        adapter!!.itemHeight = this.screenDimensions.componentHeight / rows
        adapter!!.setOnItemClickListener(this)

        val manager = GridLayoutManager(activity, columns)
        manager.orientation = GridLayoutManager.VERTICAL
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // View type 0 spans the whole row, view type 1 a single cell.
            override fun getSpanSize(position: Int): Int {
                return when (adapter!!.getItemViewType(position)) {
                    // spanCount equals the columns value passed to the constructor, so a type-0
                    // item fills the row whatever the column count.
                    0 -> manager.spanCount
                    1 -> 1
                    else -> -1
                }
            }
        }


        upgradesGrid.adapter = adapter
        upgradesGrid.layoutManager = manager

        // Create and invoke presenter
        presenter = UpgradesPresenter(
            this,
            this,
            Assemblers.miradaExecutor as BackgroundTasksService,
            ObtainSubscribableUpgradesUseCase(AndroidIrisInterface.subscriptionsService)
        )

        // Execute presenter
        presenter.delegate.showLoading()
        // Loading is shown first, then the request starts. The lifecycle passed here is this
        // fragment, given to the presenter above.
        presenter.executor.executeRequest(
            presenter.lifecycle,
            PresenterCallback2(presenter),
            PresenterCallback2(presenter)
        )

        return v
    }

    override fun onPause() {
        super.onPause()
        // The guard avoids reading an uninitialized lateinit property if the fragment is paused
        // without onCreateView having run.
        if (::upgradesGrid.isInitialized) {
            layoutManagerState = upgradesGrid.layoutManager!!.onSaveInstanceState()
        }
        if (adapter is SaveableAdapter) {
            adapterState = (adapter as SaveableAdapter).saveState()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every item is refreshed first, then the saved scroll state is reapplied when one exists.
        adapter?.notifyDataSetChanged()
        if (layoutManagerState != null) {
            upgradesGrid.layoutManager!!.onRestoreInstanceState(layoutManagerState)
        }
        adapterState?.let {
            (adapter as? SaveableAdapter)?.restoreState()
        }
    }

    /**
     * Builds the broadcast with OperatorPackageFragment.createIntent. activity!! throws if the
     * fragment is not attached.
     */
    override fun onOperatorPackageClicked(op: OperatorPackage) {
        LocalBroadcastManager.getInstance(activity!!)
            .sendBroadcast(OperatorPackageFragment.createIntent(op))
    }
}
