/*
 * Shows recordings in a RecyclerView as section title rows mixed with recording cards, and lets
 * the user select several recordings at once. setLinkedRecordings rebuilds the items list, and
 * createCell turns each RecordingEntity into a Cell by choosing its image, channel logo, fallback
 * drawable, bookmark state and parental restriction. Binding and view creation branch on whether a
 * row is a TitleItem or a CellItem. Selection is stored in the Cell copies inside items.
 * setSelectionRange rewrites that list, refreshes all rows and reports the selected recordings to
 * the OnItemClickListener, and the selection state decides what a tap does.
 */
package tv.mirada.iris.android.androidcomponents.recording

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.ArrayList
import java.util.TreeMap
import kotlin.collections.plus
import kotlin.collections.emptyList
import kotlin.collections.emptyMap
import kotlin.collections.listOf
import kotlin.collections.mapIndexed
import kotlin.collections.asSequence
import kotlin.sequences.filter
import kotlin.sequences.filterIsInstance
import kotlin.sequences.map
import kotlin.sequences.toList
import tv.mirada.iris.android.androidcomponents.utility.EpisodesHelper
import tv.mirada.iris.android.androidcomponents.utility.RecordingHelper
import tv.mirada.iris.android.androidcomponents.utility.RecordingNamingHelper
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.MultiTitleGridViewSeparatorBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.GetAllChannelsUseCase
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.model.ProductImage
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.domain.recording.CheckRecordingProgressUseCase
import tv.mirada.iris.screens.elements.cell.CellAdapter
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.screens.elements.cell.RecordingsSnapshotViewHolder
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.domain.recordings.IconRecordingTable

/**
 * iconStyle only chooses which IconRecordingTable screen createCell uses for badge icons. Any
 * style other than RECORDED or SCHEDULED uses GLOBAL.
 */
class RecordingsRecyclerAdapter(
    private val iconStyle: RecordingHelper.IconStyle,
) : CellAdapter() {
    /**
     * Optional. While it is null, taps on a recording and selection changes are dropped without
     * effect.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * True while at least one CellItem's cell is selected. Only setSelectionRange recomputes it,
     * and it switches a tap from opening a recording to toggling its selection.
     */
    private var hasSelection = false

    fun hasSelection() = hasSelection

    private val channelsUseCase: GetAllChannelsUseCase = UseCaseAssembler.getAllChannelsUseCase()
    private val coverImageUseCase: ResolveCoverProductImageUseCase =
        UseCaseAssembler.getResolveCoverProductImageUseCase()
    private val progressUseCase = CheckRecordingProgressUseCase(Assemblers.systemCurrentTime)
    private val parentalControl: ParentalControl = AndroidIrisInterface.parentalControl

    /**
     * Always replaced as a whole list, never changed in place. A list index equals the adapter
     * position, and title rows count as positions.
     */
    private var items: List<AdapterItem> = emptyList()

    /**
     * Keyed by Recording.bookmarkId. It is read only while cells are built, so a change shows only
     * after the next setLinkedRecordings.
     */
    var bookmarks: Map<String?, Bookmark> = emptyMap()

    init {
        setHasStableIds(true)
    }

    /**
     * With a parent, the list is the parent's name as a header, then one title row per season
     * followed by that season's recordings in EpisodesHelper order. The TreeMap orders the groups
     * by key, not by first appearance. Without a parent, the list is one count title followed by
     * the recordings in the order given.
     */
    fun setLinkedRecordings(context: Context, recordingEntities: ArrayList<RecordingEntity>, parent: LinkedRecordingParent?) {
        if (parent != null) {
            val entities = recordingEntities.sortedWith(EpisodesHelper.comparator())
            val othersLabel = context.getString(R.string.label_others)
            // Recordings without a season are grouped under the "others" label
            val titledGroups = entities.groupByTo(TreeMap()) {
                (it as? Recording)?.season ?: othersLabel
            }

            // Rows are collected locally and assigned once, so the adapter never sees a half-built
            // list.
            val tmpItems: MutableList<AdapterItem> = ArrayList()

            val titleText = RecordingNamingHelper.getRecordingName(context, parent)
            tmpItems.add(TitleItem(titleText))

            titledGroups.forEach { (title, recordings) ->
                val titleText: String = if (title == othersLabel) {
                    title
                } else {
                    context.getString(R.string.label_season) + " " + title
                }
                tmpItems.add(TitleItem(titleText))

                // index restarts at 0 in each season group, so cell ids and indices repeat across
                // groups and do not match adapter positions.
                tmpItems.addAll(recordings.mapIndexed { index, recordingEntity ->
                    val cell = createCell(index, recordingEntity, context)
                    return@mapIndexed CellItem(recordingEntity, cell)
                })
            }
            items = tmpItems
        } else {
            // Takes the plural label only when size is above 1. For example, 5 gives "5" plus the
            // plural label, while 0 and 1 both take the singular label.
            val title = "%1d %2s".format(
                recordingEntities.size,
                context.getString(if (recordingEntities.size > 1) R.string.recordings_screen_recordings_number_plural_title else R.string.recordings_screen_recordings_number_singular_title)
            )
            val cellItems =
                recordingEntities.mapIndexed { index, recordingEntity ->
                    val cell = createCell(index, recordingEntity, context)
                    return@mapIndexed CellItem(recordingEntity, cell)
                }

            // The title sits at position 0, so the entity at list index i ends up at adapter
            // position i + 1.
            items = listOf(TitleItem(title)) + cellItems
        }
        // Runs after items is replaced. It resets hasSelection, tells the listener the selection
        // is now empty, and calls notifyDataSetChanged, which is the only refresh the new list
        // gets.
        clearSelection()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The id is simply the position, so a row's id changes when rows before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Title rows get TITLE_VIEW_TYPE, and cells keep CellAdapter's own type, which
     * onCreateViewHolder hands back to the superclass.
     */
    override fun getItemViewType(position: Int): Int {
        return when(items[position]) {
            is TitleItem -> TITLE_VIEW_TYPE
            is CellItem -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        // The holder's class decides the branch. This relies on getItemViewType giving
        // TitleViewHolder only to positions that hold a TitleItem, because the casts below would
        // throw otherwise.
        if (holder is TitleViewHolder) {
            val item: TitleItem = items[position] as TitleItem
            holder.binding.title.text = item.title
        } else {
            super.onBindViewHolder(holder, position)
            val item = items[position] as CellItem
            val recordingEntity = item.recordingEntity
            val cell = item.cell

            // Listeners are set again on every bind because a recycled holder still carries the
            // previous row's listeners. The lambdas capture this bind's position and cell.
            holder.bind(position, onItemAction, cell)
            // While anything is selected, a tap toggles that row. Otherwise the tap is passed on
            // as onRecordingClick.
            holder.itemView.setOnClickListener {
                if (hasSelection) {
                    // The captured cell is from the last bind. After setSelectionRange calls
                    // notifyDataSetChanged, the row is rebound, so the next tap sees the updated
                    // flag.
                    setSelectionRange(position, 1, !cell.selected)
                } else {
                    listener?.onRecordingClick(recordingEntity)
                }
            }
            holder.itemView.setOnLongClickListener {
                // A long press always selects and never deselects. Returning true consumes the
                // event, so the click listener does not also fire.
                setSelectionRange(position, 1, true)
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder {
        return when (viewType) {
            TITLE_VIEW_TYPE -> {
                TitleViewHolder(
                    MultiTitleGridViewSeparatorBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent
                    )
                )
            }
            // Snapshot card view type
            24 -> {
                RecordingsSnapshotViewHolder(parent, cellSize)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /**
     * Builds the Cell for one recording. index becomes both its id and its index. Image, logo and
     * badge are resolved separately, and a parental block later hides the image and title.
     */
    private fun createCell(index: Int, recordingEntity: RecordingEntity, context: Context): Cell {
        var image: Pair<ImageLocator?, Cell.ImageFormat>? = null
        // Only Recording and EventScheduledRecording carry an event. Other kinds get no delivery
        // or content images.
        val contentDelivery: ContentDelivery? = when (recordingEntity) {
            is Recording -> recordingEntity.event
            is EventScheduledRecording -> recordingEntity.event
            else -> null
        }
        val content: Content? = contentDelivery?.content
        var channelId: String? = null
        // Non-event Recordings and ManualScheduledRecordings show their channel logo as an ICON.
        // Every other entity searches for a snapshot background instead.
        if (recordingEntity is Recording && !recordingEntity.isEventRecording()) {
            channelId = recordingEntity.channelId
        } else if (recordingEntity is ManualScheduledRecording) {
            channelId = recordingEntity.channelId
        }
        if (channelId != null) {
            // Loads the full channel list through the use case for each such cell, then looks up
            // the channel by id.
            val channel = channelsUseCase.execute().findChannelById(channelId)
            val logoLocator = channel?.images?.getTemplateLocator(Images.Type.LOGO)
            image = Pair(logoLocator, Cell.ImageFormat.ICON)
        } else {
            // The first URL snapshot found wins, searching the entity, then the delivery, then the
            // content. Locators that are not URLImageLocator are skipped by the safe cast, and if
            // all three miss, the locator is null.
            val bgLocator = recordingEntity.images?.getTemplateLocator(Images.Type.SNAPSHOT) as? URLImageLocator
                ?: contentDelivery?.images?.getTemplateLocator(Images.Type.SNAPSHOT) as? URLImageLocator
                ?: content?.images?.getTemplateLocator(Images.Type.SNAPSHOT) as? URLImageLocator
            image = Pair(bgLocator, Cell.ImageFormat.BACKGROUND)
        }

        val locator = image.first
        val imageFormat = image.second

        // Cover image taken from the recording's channel logo
        val channelService = coverImageUseCase.channelService
        // Branches are tested in order, so an entity that is a LinkedRecordingParent gets the
        // SUBSCRIPTION_SERIE default even if it also matches a later type.
        val coverProductImage: ProductImage? = when (recordingEntity) {
            is LinkedRecordingParent -> {
                val channel = channelService.getCurrentChannelList().findChannelById(recordingEntity.channelId)
                ProductImage(
                    channel?.images?.getTemplateLocator(Images.Type.LOGO),
                    ProductImage.DefaultImage.SUBSCRIPTION_SERIE,
                    false
                )
            }
            is Recording -> if (recordingEntity.isEventRecording() && recordingEntity.usesChannelLogo()) {
                // Uses the event's channel id when the event has one, and otherwise falls back to
                // the recording's own channel id.
                val channel = channelService.getCurrentChannelList()
                    .findChannelById(recordingEntity.event?.channelId ?: recordingEntity.channelId)
                ProductImage(channel?.images?.getTemplateLocator(Images.Type.LOGO), null, false)
            } else {
                null
            }
            is ScheduledRecording -> {
                val channel = channelService.getCurrentChannelList().findChannelById(recordingEntity.channelId)
                ProductImage(
                    channel?.images?.getTemplateLocator(Images.Type.LOGO),
                    ProductImage.DefaultImage.FREE,
                    false
                )
            }
            else -> null
        }
        // A fallback drawable exists only when the cover has a default image. Event recordings
        // using the channel logo pass a null default, so they get no fallback.
        val fallbackIcon: Int? = when (coverProductImage?.defaultImage) {
            ProductImage.DefaultImage.FREE -> R.drawable.generic_channel_logo
            ProductImage.DefaultImage.SUBSCRIPTION_SERIE -> R.drawable.serie_channel_logo
            else -> null
        }

        // Recording progress check; its result is not used by the cell
        val clock = progressUseCase.clock
        val isUpcoming = recordingEntity.startTime != null
            && recordingEntity.startTime!!.time > clock.currentTimeMillis()
        if (!isUpcoming
            && recordingEntity.startTime != null
            && recordingEntity.endTime != null
            && recordingEntity.startTime!!.time <= clock.currentTimeMillis()
        ) {
            recordingEntity.endTime!!.time > clock.currentTimeMillis()
        }

        // Entities that are not Recordings look up the null key.
        val recordingBookmark = bookmarks[(recordingEntity as? Recording)?.bookmarkId]
        val positionSeconds = recordingBookmark?.position
        // For example, no bookmark gives null, a bookmark with a null position gives
        // BOOKMARK_COMPLETED, a position of 120 gives BOOKMARK, and a position of 0 or below gives
        // NEW_EPISODE.
        val bookmarkCellState: Cell.CellState? = when {
            recordingBookmark == null -> null
            positionSeconds == null -> Cell.CellState.BOOKMARK_COMPLETED
            positionSeconds > 0 -> Cell.CellState.BOOKMARK
            else -> Cell.CellState.NEW_EPISODE
        }

        // A blocked entity loses its image and title, and its format is forced to BACKGROUND. Its
        // logo, badge, times and bookmark state are still set.
        val isRestricted = parentalControl.check(recordingEntity).isBlocked

        // index is written through also because the copy call does not set it.
        return Cell(Cell.Type.CELL, Cell.CellType.CONTENT, index, index.toString()).copy(
            id = index.toString(),
            imageLocator = if (isRestricted) null else locator as URLImageLocator?,
            imageFormat = if (isRestricted) Cell.ImageFormat.BACKGROUND else imageFormat,
            title = if (isRestricted) null else RecordingNamingHelper.getRecordingName(context, recordingEntity),
            logo = coverProductImage?.imageLocator as? URLImageLocator,
            logoFallback = fallbackIcon,
            startTime = recordingEntity.startTime,
            endTime = recordingEntity.endTime,
            badgeIcon = IconRecordingTable.getIcon(
                recordingEntity,
                when (iconStyle) {
                    RecordingHelper.IconStyle.RECORDED -> IconRecordingTable.Screen.RECORDING
                    RecordingHelper.IconStyle.SCHEDULED -> IconRecordingTable.Screen.SCHEDULED
                    else -> IconRecordingTable.Screen.GLOBAL
                }
            ),
            state = bookmarkCellState
        ).also { it.index = index }
    }

    /** Selects every recording of the list, or none ([checked] false). */
    fun selectAll(checked: Boolean) = setSelectionRange(0, items.size, checked)

    /**
     * Covers every position. Title rows in the range are left unchanged.
     */
    private fun clearSelection() {
        setSelectionRange(0, items.size, false)
    }

    /**
     * Affects positions from pos0 up to but not including pos0 + len. For example, pos0 = 3 and
     * len = 1 touches only position 3. Matching CellItems are replaced with copies carrying
     * selected = checked, and the listener is told even when nothing changed.
     */
    private fun setSelectionRange(pos0: Int, len: Int, checked: Boolean) {
        items = items.mapIndexed { index, item ->
            when {
                index in pos0 until (pos0 + len) -> {
                    when (item) {
                        is CellItem -> {
                            CellItem(
                                recordingEntity = item.recordingEntity,
                                cell = item.cell.copy(selected = checked)
                            )
                        }
                        else -> item
                    }
                }
                else -> {
                    item
                }
            }
        }
        // Refreshes everything, since any row in the range may have changed.
        notifyDataSetChanged()

        // Selected recordings are reported in list order, and the list is empty when none are
        // selected.
        val selection = items
            .asSequence()
            .filterIsInstance<CellItem>()
            .filter { it.cell.selected }
            .map { it.recordingEntity }
            .toList()
        hasSelection = selection.isNotEmpty()
        listener?.onSelectionChanged(selection)
    }

    /**
     * Only CellItem supplies an id. Title rows keep the null default.
     */
    sealed class AdapterItem(val id: Long? = null)

    /**
     * The id is the entity's id converted with toLong.
     */
    data class CellItem(val recordingEntity: RecordingEntity, val cell: Cell) :
        AdapterItem(recordingEntity.id.toLong())

    data class TitleItem(
        val title: String
    ) : AdapterItem()

    class TitleViewHolder(
        val binding: MultiTitleGridViewSeparatorBinding
    ) : CellViewHolder(binding.root)

    /**
     * onRecordingClick fires only for taps made while nothing is selected. onSelectionChanged
     * fires on every selection update, including when the list is reloaded.
     */
    interface OnItemClickListener {
        fun onRecordingClick(recording: RecordingEntity)
        fun onSelectionChanged(selection: List<RecordingEntity>)
    }

    companion object {
        /**
         * A negative value, kept distinct from the snapshot type 24 that onCreateViewHolder
         * matches.
         */
        private const val TITLE_VIEW_TYPE: Int = -100
    }
}
