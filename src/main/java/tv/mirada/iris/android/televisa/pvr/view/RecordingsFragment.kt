package tv.mirada.iris.android.televisa.pvr.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener
import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener.FilterType
import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener.RecType
import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener.SortType
import tv.mirada.iris.android.androidcomponents.recording.RecordingsFilterBar
import tv.mirada.iris.android.androidcomponents.recording.RecordingsRecyclerAdapter
import tv.mirada.iris.android.androidcomponents.utility.RecordingHelper
import tv.mirada.iris.android.androidinterface.model.Category
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.pvr.NewRecFilterBarFragment
import tv.mirada.iris.android.televisa.pvr.RecordingBulkActionsHelper
import tv.mirada.iris.android.televisa.pvr.RecordingsFilterBarPhoneFragment
import tv.mirada.iris.android.televisa.pvr.RecordingsFilterBarTabletFragment
import tv.mirada.iris.android.televisa.pvr.contract.MyContentContract
import tv.mirada.iris.android.televisa.toolbar.view.MyContentToolbar
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.toolbar.ToolbarView
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle

/**
 * The recordings section (MYSTUFF): the user's recordings, or, given a linked recording parent,
 * the recordings linked under it, listed by RecordingsRecyclerAdapter under the filter bar (the
 * phone or the tablet form, whose filter status it lists by) and the new-recording bar. A tap opens
 * a recording's details (a parent's own list); a long press selects, and the selection toolbar
 * (MyContentToolbar) deletes, protects or unprotects the selection through
 * RecordingBulkActionsHelper. The list follows the recording service's changes.
 */
class RecordingsFragment : Fragment(), OnRecordingsFilterBarListener, MyContentContract.down,
    RecordingsRecyclerAdapter.OnItemClickListener, RecordingBulkActionsHelper.OnRecordingActionCompletionListener,
    ServiceListener {

    private var adapter: RecordingsRecyclerAdapter? = null
    private var selection: List<RecordingEntity> = emptyList()

    private val parent: LinkedRecordingParent?
        get() = arguments?.getSerializable(PARENT) as? LinkedRecordingParent

    private val repository: RecordingRepository
        get() = AndroidIrisInterface.recordingService as RecordingRepository

    private val filterBar: RecordingsFilterBar?
        get() = childFragmentManager.findFragmentById(R.id.recordingsFilterBar) as? RecordingsFilterBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_recordings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ToolbarView>(R.id.toolbarView).initialize(viewLifecycleOwner.lifecycle, ElementsSection.Type.MYSTUFF, parent == null)
        view.findViewById<MyContentToolbar>(R.id.myContentToolbar).setContractDown(this)
        if (childFragmentManager.findFragmentById(R.id.recordingsFilterBar) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.recordingsFilterBar, if (isTablet()) RecordingsFilterBarTabletFragment() else RecordingsFilterBarPhoneFragment())
                .add(R.id.newRecordingBar, NewRecFilterBarFragment())
                .commit()
        }
        // A linked parent's list shows all its recordings, with no filter and no new recording.
        view.findViewById<View>(R.id.newRecordingBar).visibility = if (parent == null) View.VISIBLE else View.GONE

        val columns = if (isTablet()) 3 else 1
        val list = view.findViewById<RecyclerView>(R.id.recordingsList)
        val adapter = adapter ?: RecordingsRecyclerAdapter(RecordingHelper.IconStyle.RECORDED).also {
            it.setOnItemClickListener(this)
            adapter = it
        }
        adapter.computeCellSize(Cell.ImageType.SNAPSHOT, requireContext().getScreenDimension() - list.paddingStart - list.paddingEnd, columns)
        list.layoutManager = GridLayoutManager(context, columns).apply {
            // Cells take their view type from their image type; title rows have a negative one
            // and take the whole row.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = if (adapter.getItemViewType(position) < 0) columns else 1
            }
        }
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        repository.addListener(this)
        filterBar?.apply {
            setFilterBarListener(this@RecordingsFragment)
            setBarVisibility(if (parent == null) View.VISIBLE else View.GONE)
            setCategories(ArrayList(AndroidIrisInterface.genreService?.categoryList?.categories.orEmpty()))
        }
        showRecordings()
    }

    override fun onPause() {
        super.onPause()
        repository.removeListener(this)
    }

    /** Lists the recordings again: a parent's, or all of them as the filter bar's status says. */
    private fun showRecordings() {
        val view = view ?: return
        val parent = parent
        val recordings = parent?.linkedRecordings ?: filtered(repository.getAllRecordings().recordings.orEmpty())
        adapter?.setLinkedRecordings(requireContext(), ArrayList(recordings), parent)
        view.findViewById<View>(R.id.recordingsEmpty).visibility = if (recordings.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The recordings that the filter status lets through, in its order. A recording linked under a
     * parent shows in the parent's own list only.
     */
    private fun filtered(recordings: List<RecordingEntity>): List<RecordingEntity> {
        val status = filterBar?.filterStatus ?: RecordingsFilterBar.FilterStatus()
        val parentIds = recordings.filterIsInstance<LinkedRecordingParent>().mapNotNull { it.id?.toInt() }
        val category = status.getSelectedCategory()
        return recordings.filter { recording ->
            linkedParentId(recording)?.let { it in parentIds } != true &&
                when (status.filterType) {
                    FilterType.NotWatched -> !recording.isWatched
                    FilterType.DeletedSoon -> recording.deletedSoon
                    else -> true
                } &&
                when (status.recType) {
                    RecType.Manual -> recording is ManualScheduledRecording
                    RecType.Event -> recording !is ManualScheduledRecording && category != null && inCategory(recording, category)
                    else -> true
                }
        }.sortedWith(
            if (status.sortType == SortType.Alpha) compareBy { it.sortKey?.lowercase() }
            else compareByDescending { it.startTime }
        )
    }

    private fun linkedParentId(recording: RecordingEntity): Int? = when (recording) {
        is Recording -> recording.linkedParentId
        is ScheduledRecording -> recording.linkedParentId
        else -> null
    }

    /**
     * A recording is in a category when one of its genres (a scheduled one's: its event's content's) is the
     * category's or a sub-category's.
     */
    private fun inCategory(recording: RecordingEntity, category: Category): Boolean {
        val genres = (recording as? Recording)?.genreIds ?: (recording as? EventScheduledRecording)?.event?.content?.genres.orEmpty()
        return (listOf(category) + category.children.orEmpty()).any { each -> each.tags.orEmpty().any { it in genres } }
    }

    override fun onFilterChanged() = showRecordings()

    /** A tap: a parent opens its own list, a recording of a broadcast that broadcast's details. */
    override fun onRecordingClick(recording: RecordingEntity) {
        if (recording is LinkedRecordingParent) {
            Assemblers.navigationManager.openLinkedRecordings(recording)
            return
        }
        val eventId = (recording as? Recording)?.eventId ?: (recording as? EventScheduledRecording)?.event?.id
        val contentId = recording.contentId ?: eventId ?: return
        Assemblers.navigationManager.openDetails(contentId, recording.title, eventId, null, null)
    }

    override fun onSelectionChanged(selection: List<RecordingEntity>) {
        this.selection = selection
        view?.findViewById<MyContentToolbar>(R.id.myContentToolbar)?.apply {
            visibility = if (selection.isEmpty()) View.GONE else View.VISIBLE
            setNumberSelected(selection.size)
            setCanProtect(selection.any { it is Recording && !it.isProtected })
            setCanUnprotect(selection.any { it is Recording && it.isProtected })
        }
    }

    override fun onSelectAll() {
        adapter?.selectAll(true)
    }

    /** Scheduled recordings only are cancelled; anything else is deleted. */
    override fun onDeleteClicked() {
        val action = if (selection.all { it is ScheduledRecording }) RecordingBulkActionsHelper.Action.CANCEL
            else RecordingBulkActionsHelper.Action.DELETE
        RecordingBulkActionsHelper.showConfirmation(this, selection, action, this)
    }

    override fun onProtectClicked() = RecordingBulkActionsHelper.protectRecordings(this, ArrayList(selection), this)

    override fun onUnprotectClicked() = RecordingBulkActionsHelper.unprotectRecordings(this, ArrayList(selection), this)

    /** The selection toolbar's back ends the selection. */
    override fun onBackPressed() {
        adapter?.selectAll(false)
    }

    override fun onActionSuccess() = showRecordings()

    override fun onActionFailure() = showRecordings()

    override fun onNotification(notification: ServiceNotification) {
        if (notification.service === AndroidIrisInterface.recordingService && notification.type == 100) {
            runOnViewLifecycle { showRecordings() }
        }
    }

    companion object {
        private const val PARENT = "RECORDINGS_PARENT"

        /** The section's list, or with [parent] the recordings linked under it. */
        @JvmStatic
        fun newInstance(parent: LinkedRecordingParent?): RecordingsFragment = RecordingsFragment().apply {
            arguments = Bundle().apply { putSerializable(PARENT, parent) }
        }
    }
}
