/*
 * Converts the server-side Elements page model into UI framework components, cells and banners.
 * mapComponents sends each page component through mapComponent, which picks the target type from
 * the runtime class and recurses for tab bars. mapCell builds one Cell from an ElementsNode,
 * consulting parental control, the genre repository, the recording repositories, the injected
 * clock and capability flags; mapCells, mapCellsWithLinks and mapBanners all build on it.
 * recordingCapable is fixed at construction, while the CapabilityDecisions singleton and
 * AndroidIrisInterface.channelService are read on every call.
 */
package tv.mirada.iris.uiframework.view.mappings

import java.util.Date
import tv.mirada.iris.android.androidinterface.comms.elements.FilterDto
import tv.mirada.iris.android.androidinterface.model.AdBannerComponent
import tv.mirada.iris.android.androidinterface.model.AppImageLocator
import tv.mirada.iris.android.androidinterface.model.BannerType
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ElementsBannerVideo
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsComponent
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsFilterValue
import tv.mirada.iris.android.androidinterface.model.ElementsMatrixComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMultistripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.ElementsStripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsTabBarComponent
import tv.mirada.iris.android.androidinterface.model.ElementsTemplateComponent
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkPosition
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.utilities.SystemCurrentTime
import tv.mirada.iris.domain.GetGenreImageUseCase
import tv.mirada.iris.domain.model.ProductImage
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.uiframework.GetElementsRecordingIconUseCase
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.components.CellPreview
import tv.mirada.iris.uiframework.components.ads.BannerItem
import tv.mirada.iris.uiframework.components.ads.BannerVideoItem
import tv.mirada.iris.uiframework.components.pagecomponent.AdsComponent
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.MatrixComponent
import tv.mirada.iris.uiframework.components.pagecomponent.MenuComponent
import tv.mirada.iris.uiframework.components.pagecomponent.MultistripComponent
import tv.mirada.iris.uiframework.components.pagecomponent.StripComponent
import tv.mirada.iris.uiframework.components.pagecomponent.TabBarComponent
import tv.mirada.iris.uiframework.components.pagecomponent.TemplateComponent
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.isTelevision

/**
 * When recordingIconUseCase is null, mapCell never computes a recording icon and every cell gets a
 * null recordingIcon.
 */
class DefaultElementsDataModelMapper(
	private val parentalControl: ParentalControl,
	private val genreImageUseCase: GetGenreImageUseCase,
	private val recordingIconUseCase: GetElementsRecordingIconUseCase?,
	private val clock: SystemCurrentTime
) : ElementsDataModelMapper {

	companion object {
		/**
		 * Lower bound, in milliseconds, for a banner video's auto-play show time in
		 * mapBannerVideo.
		 */
		private const val BANNER_MINIMUM_SHOW_TIME_MILLIS = 250
		/**
		 * Prefixes that isStreamingPlayable matches against a playable's type, ignoring case.
		 */
		private const val RIGHTS_RTSP = "RTSP"
		private const val RIGHTS_CLEAR = "CLEAR"
		private const val RIGHTS_PREMIUM = "PREMIUM"
		private const val RIGHTS_MULTIRIGHTS = "MULTIRIGHTS"
	}

	/**
	 * Evaluated once when the mapper is built, so later capability changes are not seen; it only
	 * gates the START_OVER default image in mapCell.
	 */
	private val recordingCapable =
		isTelevision() || CapabilityDecisions.getInstance().isRecordingEnabled()

	/**
	 * A null list gives an empty result. A filter's current value is its default unless isOptional
	 * is exactly true, so null or false keeps the default. Labels come from the first localisation
	 * only.
	 */
	private fun mapFilters(filtersDto: List<FilterDto>?): ArrayList<ElementsFilter> {
		val filters: ArrayList<ElementsFilter> = ArrayList()

		filtersDto?.let { filterDto ->
			filterDto.forEach {
				val currentFilter = ElementsFilter(
					it.id,
					it.type,
					if (it.isOptional != true) it.defaultValue else null,
					it.defaultValue,
					arrayListOf(),
					it.localisations?.firstOrNull()?.label
				)
				// The cast works only because the filter was built with arrayListOf() just above.
				// Values are appended in input order.
				it.values?.forEach { valueDto ->
					(currentFilter.filterValues as ArrayList<ElementsFilterValue>).add(
						ElementsFilterValue(
							valueDto.id,
							valueDto.value,
							valueDto.localisations?.firstOrNull()?.label
						)
					)
				}
				filters.add(currentFilter)
			}
		}

		return filters
	}

	/**
	 * With the fixed-last-channel capability, channelId is ignored and the fourth entry (index 3)
	 * of the filtered channel list is returned, or null if there are fewer than four. Otherwise a
	 * null id gives null. channelService must be set, because the !! operator throws when it is
	 * null.
	 */
	private fun findChannel(channelId: String?): Channel? = if (CapabilityDecisions.getInstance().useFixedLastChannel()) {
		val channelIds = AndroidIrisInterface.channelService!!.getFilteredChannelList(true).channelIds
		AndroidIrisInterface.channelService!!.getChannelsByIds(channelIds).getOrNull(3)
	} else {
		channelId?.let { AndroidIrisInterface.channelService!!.getChannelsByIds(listOf(channelId)).firstOrNull() }
	}

	/**
	 * Unlisted types, SNAPSHOT included, fall back to SNAPSHOT here, whereas mapCell maps the same
	 * unlisted types to null.
	 */
	private fun mapImageType(type: Images.Type): Cell.ImageType =
		when (type) {
			Images.Type.POSTER -> Cell.ImageType.POSTER
			Images.Type.BIG_POSTER -> Cell.ImageType.BIG_POSTER
			Images.Type.JUMBO_POSTER -> Cell.ImageType.JUMBO_POSTER
			Images.Type.REDUCED_SNAPSHOT -> Cell.ImageType.REDUCED_SNAPSHOT
			Images.Type.BIG_SNAPSHOT -> Cell.ImageType.BIG_SNAPSHOT
			Images.Type.JUMBO_SNAPSHOT -> Cell.ImageType.JUMBO_SNAPSHOT
			Images.Type.SQUARE -> Cell.ImageType.SQUARE
			Images.Type.BIG_SQUARE -> Cell.ImageType.BIG_SQUARE
			Images.Type.CIRCLE -> Cell.ImageType.CIRCLE
			Images.Type.BIG_CIRCLE -> Cell.ImageType.BIG_CIRCLE
			else -> Cell.ImageType.SNAPSHOT
		}

	/**
	 * Unrecognised component classes give null, and mapComponents drops them. For strips and
	 * matrices the loadInfo population string maps to an enum: LAST_CHANNELS and
	 * LAST_CHANNELS_LIVE share one value, and an unknown or missing population gives null.
	 */
	private fun mapComponent(component: ElementsComponent, pageId: String?): Component? {
		return if (component is AdBannerComponent) AdsComponent(
			component.id,
			pageId,
			when (component.adType) {
				AdBannerComponent.AdType.INLINE -> AdsComponent.Type.INLINE
				AdBannerComponent.AdType.SLIDER -> AdsComponent.Type.SLIDER
				AdBannerComponent.AdType.FULL -> AdsComponent.Type.FULL
			},
			null,
			component.loadInfo
		)
		else if (component is ElementsStripComponent) StripComponent(
			component.id,
			pageId,
			mapImageType(component.imageType),
			component.title,
			component.linkPosition?.name,
			when (component.loadInfo?.population) {
				"LAST_CHANNELS", "LAST_CHANNELS_LIVE" -> StripComponent.Population.LAST_CHANNELS
				"CW" -> StripComponent.Population.CONTINUE_WATCHING
				"NETFLIX" -> StripComponent.Population.NETFLIX
				"WISH" -> StripComponent.Population.WISH_LIST
				"BYW" -> StripComponent.Population.BECAUSE_YOU_WATCHED
				"NETFLIX_SEARCH" -> StripComponent.Population.NETFLIX_SEARCH
				"MOST_WATCHED_CHANNELS" -> StripComponent.Population.MOST_WATCHED_CHANNELS
				"INSTALLED_APP" -> StripComponent.Population.INSTALLED_APP
				else -> null
			},
			component.loadInfo as Any,
			component.nodesCount,
			component.query,
			component.otherSources,
			component.displayCondition
		)
		else if (component is ElementsMultistripComponent) MultistripComponent(
			component.id,
			pageId,
			mapImageType(component.imageType),
			component.groupTitle,
			component.content,
			component.linkPosition?.name,
			component.loadInfo as Any,
			component.query
		)
		else if (component is ElementsTemplateComponent) TemplateComponent(
			component.id,
			pageId,
			component.title,
			component.loadInfo,
			component.displayCondition
		)
		else if (component is ElementsMatrixComponent) MatrixComponent(
			component.id,
			pageId,
			mapImageType(component.imageType),
			component.nodesPerPage,
			component.nodesCount,
			when (component.loadInfo?.population) {
				"LAST_CHANNELS", "LAST_CHANNELS_LIVE" -> MatrixComponent.Population.LAST_CHANNELS
				"CW" -> MatrixComponent.Population.CONTINUE_WATCHING
				"NETFLIX" -> MatrixComponent.Population.NETFLIX
				"WISH" -> MatrixComponent.Population.WISH_LIST
				"BYW" -> MatrixComponent.Population.BECAUSE_YOU_WATCHED
				"NETFLIX_SEARCH" -> MatrixComponent.Population.NETFLIX_SEARCH
				"MOST_WATCHED_CHANNELS" -> MatrixComponent.Population.MOST_WATCHED_CHANNELS
				"INSTALLED_APP" -> MatrixComponent.Population.INSTALLED_APP
				else -> null
			},
			component.loadInfo as Any,
			component.filters,
			component.title,
			component.otherSources.filterIsInstance<ElementsOtherSource>()
		)
		else if (component is ElementsMenuComponent) MenuComponent(
			component.id,
			pageId,
			component.link,
			when (component.type) {
				// This return exits mapComponent itself, so a NONE menu yields no component at
				// all.
				ElementsMenuComponent.Type.NONE -> return null
				ElementsMenuComponent.Type.MATRIX -> MenuComponent.Type.MATRIX
				ElementsMenuComponent.Type.STRIP -> MenuComponent.Type.STRIP
				ElementsMenuComponent.Type.MINIMAL -> MenuComponent.Type.MINIMAL
				ElementsMenuComponent.Type.TABS -> MenuComponent.Type.TABS
				ElementsMenuComponent.Type.SIDEBAR -> MenuComponent.Type.SIDEBAR
			}
		)
		else if (component is ElementsTabBarComponent) {
			// Each tab's children are mapped recursively with the same pageId and null results are
			// dropped. A tab whose children all drop still adds an empty list, so tabs stay
			// index-aligned with titles.
			val tabs = mutableListOf<List<Component>>()
			component.tabs.forEach { tabComponents ->
				val components = mutableListOf<Component>()
				tabComponents.forEach { component ->
					mapComponent(component, pageId)?.let { components.add(it) }
				}
				tabs.add(components)
			}
			TabBarComponent(
				component.id,
				pageId,
				component.titles,
				tabs,
				mapFilters(component.filters)
			)
		} else null
	}

	/**
	 * Picks the StreamingPlayable with the smallest priority value, or null if there is none. Show
	 * time is max(250, override seconds × 1000): an override of 3 gives 3000, and a null override
	 * gives 0, so 250.
	 */
	private fun mapBannerVideo(bannerVideo: ElementsBannerVideo) =
		BannerVideoItem(
			if (bannerVideo.videoType == ElementsBannerVideo.VideoType.SERVICE) BannerVideoItem.VideoType.SERVICE else BannerVideoItem.VideoType.STANDALONE,
			bannerVideo.playables?.filterIsInstance<StreamingPlayable>()?.sortedBy { p -> p.priority }?.firstOrNull(),
			bannerVideo.bannerAutoPlay,
			bannerVideo.bannerAutoPlayDelay,
			(BANNER_MINIMUM_SHOW_TIME_MILLIS).coerceAtLeast((bannerVideo.autoPlayDurationOverride ?: 0) * 1000),
			bannerVideo.autoPlayMaxReps,
			bannerVideo.channelServiceId
		)

	/**
	 * A null playable or type gives false. Matching is by prefix, ignoring case, so a type of
	 * "clear_hd" counts.
	 */
	private fun isStreamingPlayable(playable: MultiRightsPlayable?): Boolean =
		playable?.type?.startsWith(RIGHTS_RTSP, true) == true
				|| playable?.type?.startsWith(RIGHTS_CLEAR, true) == true
				|| playable?.type?.startsWith(RIGHTS_PREMIUM, true) == true
				|| playable?.type?.startsWith(RIGHTS_MULTIRIGHTS, true) == true

	/**
	 * Keeps page order; components that map to null are left out.
	 */
	override fun mapComponents(page: ElementsPage): List<Component> = page.components.mapNotNull { mapComponent(it, page.id) }

	/**
	 * The limit is min(numElements, rawData.size), and it is applied only to CELL nodes. LEFT puts
	 * links first, RIGHT puts them last, null drops links, and any other orientation gives an
	 * empty list. For example, numElements 3, nodes [L, C1, C2, C3, C4] and RIGHT give C1, C2, C3,
	 * L.
	 */
	override fun mapCellsWithLinks(
		orientation: String?,
		numElements: Int,
		rawData: ArrayList<ElementsNode>
	): List<Cell> {
		val elements = ArrayList<Cell>()

		// Ensure we dont try and view more indexes that the length of the list
		val maxElements = if (numElements < rawData.size) numElements else rawData.size
		// Get the foremost elements in order to render them first
		val actualElements = rawData
			.filter { it.cell.type == ElementsCell.Type.CELL }
			.take(maxElements)
		// Find the link cells and place them according to the orientation
		val linkCellsNodes = rawData.filter { it.cell.type == ElementsCell.Type.LINK }
		val orderedNodes = ArrayList<ElementsNode>()

		// The check uses maxElements, not the number of CELL nodes. For example, two link nodes
		// with numElements 2 and LEFT still return both links, while numElements 0 returns nothing
		// even when links exist.
		if (maxElements > 0) {
			if (orientation == "LEFT") {
				orderedNodes.addAll(linkCellsNodes)
				orderedNodes.addAll(actualElements)
			} else if (orientation == "RIGHT") {
				orderedNodes.addAll(actualElements)
				orderedNodes.addAll(linkCellsNodes)
			} else if (orientation == null) {
				orderedNodes.addAll(actualElements)
			}
		} else {
			return emptyList()
		}

		orderedNodes.forEach {
			elements.add(mapCell(it))
		}
		return elements
	}

	/**
	 * Derives every Cell field from the node, its cell and its delivery, then passes them
	 * positionally, so the argument order at the end must match Cell's constructor.
	 */
	@Suppress("LongMethod", "ComplexMethod")
	override fun mapCell(elementsNode: ElementsNode): Cell {
		val cell = elementsNode.cell
		val custom = !cell.customLayout.isNullOrEmpty()
		// Catch-up means the delivery has a non-empty catchupStreams list.
		val isCatchup = elementsNode.delivery?.catchupStreams?.isNullOrEmpty() == false
		// A missing broadcastEnd compares against 0, so any catch-up node without an end time
		// counts as paused. For non-live nodes, paused hides playDate and availabilityEnd further
		// down.
		val isCatchupPaused =
			isCatchup && clock.currentTimeMillis() > (elementsNode.delivery?.broadcastEnd?.time ?: 0)

		val cellImageType = cell.imageType
		// Unlisted types give null here. The raw cellImageType, not this value, drives the genre
		// image lookup.
		val imageType: Cell.ImageType? = when (cellImageType) {
			Images.Type.POSTER -> Cell.ImageType.POSTER
			Images.Type.SNAPSHOT -> Cell.ImageType.SNAPSHOT
			Images.Type.REDUCED_SNAPSHOT -> Cell.ImageType.REDUCED_SNAPSHOT
			Images.Type.BIG_POSTER -> Cell.ImageType.BIG_POSTER
			Images.Type.JUMBO_POSTER -> Cell.ImageType.JUMBO_POSTER
			Images.Type.BIG_SNAPSHOT -> Cell.ImageType.BIG_SNAPSHOT
			Images.Type.JUMBO_SNAPSHOT -> Cell.ImageType.JUMBO_SNAPSHOT
			Images.Type.SQUARE -> Cell.ImageType.SQUARE
			Images.Type.BIG_SQUARE -> Cell.ImageType.BIG_SQUARE
			Images.Type.CIRCLE -> Cell.ImageType.CIRCLE
			Images.Type.BIG_CIRCLE -> Cell.ImageType.BIG_CIRCLE
			else -> null
		}

		// Exhaustive over ElementsCell.Type, so a new enum constant will not compile until it gets
		// a branch here.
		val cellType = when (cell.type) {
			ElementsCell.Type.CELL -> {
				Cell.Type.CELL
			}

			ElementsCell.Type.MENU_SECTION -> {
				Cell.Type.MENU_SECTION
			}

			ElementsCell.Type.LINK -> {
				Cell.Type.LINK
			}

			ElementsCell.Type.BANNER -> {
				Cell.Type.BANNER
			}

			ElementsCell.Type.NETFLIX_PROMO -> {
				Cell.Type.NETFLIX_PROMO
			}

			ElementsCell.Type.DELETE -> {
				Cell.Type.DELETE
			}
		}

		// A missing selectAction, or a type other than these four, leaves the subtype null.
		val cellSubtype = when (cell.selectAction?.type) {
			ElementsSelectAction.Type.APP -> {
				Cell.CellType.APP
			}

			ElementsSelectAction.Type.CONTENT -> {
				Cell.CellType.CONTENT
			}

			ElementsSelectAction.Type.SERVICE -> {
				Cell.CellType.SERVICE
			}

			ElementsSelectAction.Type.PAGE -> {
				Cell.CellType.PAGE
			}

			else -> {
				null
			}
		}

		val cellId = cell.id
		// Falls back to the numeric cell id as text when the cell has no contentId.
		val uniqueId = cell.contentId ?: cellId.toString()
		val imageLocator = cell.imageLocator

		// Background image taken from the cell's genres, walking up to the parent genres
		val genreIds = cell.genreList
		// Only for BACKGROUND cells that have genres and an image type. For each genre in
		// repository order, the loop climbs parents until a URL locator for that image type
		// appears, and the first genre that yields one wins. For example, if genre A has no image
		// but its parent B does, B's locator is used. Non-URL locators count as missing.
		val genreImageLocator: URLImageLocator? =
			if (cell.imageFormat == ElementsCell.ImageFormat.BACKGROUND && genreIds != null && cellImageType != null) {
				genreImageUseCase.genreRepository.selectGenres(genreIds).genres.firstNotNullOfOrNull { genre ->
					var node: Genre? = genre
					var locator: URLImageLocator?

					do {
						locator = node?.images?.getTemplateLocator(cellImageType) as? URLImageLocator
						node = node?.parent
					} while (locator == null && node != null)

					locator
				}
			} else {
				null
			}

		val imageFormat: Cell.ImageFormat? = when (cell.imageFormat) {
			ElementsCell.ImageFormat.BACKGROUND -> Cell.ImageFormat.BACKGROUND
			ElementsCell.ImageFormat.ICON -> Cell.ImageFormat.ICON
			else -> null
		}

		val title = cell.title
		val description = cell.message
		val eventId = elementsNode.delivery?.deliveryId
		// Custom layouts suppress the short description and the season and episode numbers.
		val shortDescription = if (cell.subTitle != null && !custom) cell.subTitle else null
		val seasonNumber = if (!custom) cell.seasonNumber else null
		val episodeNumber = if (!custom) cell.episodeNumber else null

		// Only URL and App image locators are kept; any other kind becomes null.
		val productImageLocator = elementsNode.productImage?.imageLocator?.takeIf {
			(it is URLImageLocator || it is AppImageLocator)
		}
		// Netflix cells never get a fallback icon. START_OVER shows its icon only on
		// recording-capable setups, and a node without a product image gets none.
		val defaultImage = if (cell is NetflixCell) null else when (elementsNode.productImage?.defaultImage) {
			ProductImage.DefaultImage.FREE -> R.drawable.icon_default_channel
			ProductImage.DefaultImage.SUBSCRIPTION_FOLLOW_THE_SEASON, ProductImage.DefaultImage.SUBSCRIPTION_SERIE -> R.drawable.icon_series
			ProductImage.DefaultImage.VOD_RENTAL -> R.drawable.icon_tvod
			ProductImage.DefaultImage.VOD_SERIES -> R.drawable.icon_series
			ProductImage.DefaultImage.VOD_PURCHASE, ProductImage.DefaultImage.VOD_EST -> R.drawable.icon_default_add_on
			ProductImage.DefaultImage.UNKNOWN -> R.drawable.icon_forbidden
			ProductImage.DefaultImage.NETFLIX -> R.drawable.icon_netflix
			ProductImage.DefaultImage.START_OVER -> if (recordingCapable) R.drawable.icon_startover else null
			null -> null
		}
		val isNew = elementsNode.productImage?.isNew ?: false

		// NONE and OTHER both clear the state. BOOKMARK also controls the Netflix long-press
		// action below.
		val state = when (elementsNode.state) {
			ElementsNode.State.NEW -> Cell.CellState.NEW
			ElementsNode.State.BOOKMARK -> Cell.CellState.BOOKMARK
			ElementsNode.State.NONE, ElementsNode.State.OTHER -> null
			ElementsNode.State.NEW_EPISODE -> Cell.CellState.NEW_EPISODE
			ElementsNode.State.BOOKMARK_COMPLETED -> Cell.CellState.BOOKMARK_COMPLETED
		}

		val isBlocked = parentalControl.getRestriction(elementsNode).isBlocked

		// Live streams use the availability window. Other deliveries use the broadcast window,
		// which is hidden once catch-up is paused.
		val playDate = if (elementsNode.delivery?.isLiveStream == true) {
			elementsNode.delivery?.availabilityStart
		} else {
			elementsNode.delivery?.broadcastStart?.takeUnless { isCatchupPaused }
		}

		val availabilityEnd = if (elementsNode.delivery?.isLiveStream == true) {
			elementsNode.delivery?.availabilityEnd
		} else {
			elementsNode.delivery?.broadcastEnd?.takeUnless { isCatchupPaused }
		}
		// These raw delivery values are passed alongside the adjusted ones above, without the
		// catch-up or live adjustments.
		val availabilityStart = elementsNode.delivery?.availabilityStart
		val rawAvailabilityEnd = elementsNode.delivery?.availabilityEnd
		val visibilityStart = elementsNode.delivery?.visibilityStart
		val visibilityEnd = elementsNode.delivery?.visibilityEnd
		val selectAction = cell.selectAction
		// Netflix cells get a continue-watching action only when bookmarked, otherwise none; all
		// other cells use their own longSelect list.
		val cellSelectActions = if (cell is NetflixCell) {
			if (state == Cell.CellState.BOOKMARK) {
				listOf(ElementsSelectAction(ElementsSelectAction.Type.OTHER_SOURCES_CW))
			} else {
				null
			}
		} else {
			cell.longSelect
		}
		// A missing size or position becomes zero on each axis.
		val size = Cell.TemplateSize(
			cell.size?.width ?: 0,
			cell.size?.height ?: 0
		)
		val position = Cell.TemplatePosition(cell.position?.x ?: 0, cell.position?.y ?: 0)
		// An explicit LEFT or RIGHT wins. Otherwise the sign of x decides: x = -2 gives LEFT, x =
		// 5 gives RIGHT, and 0 or missing gives null. Non-link cells always get null.
		val linkPosition: Cell.LinkPosition? = if (cell.type == ElementsCell.Type.LINK) {
			when (cell.linkPosition) {
				LinkPosition.LEFT -> Cell.LinkPosition.LEFT
				LinkPosition.RIGHT -> Cell.LinkPosition.RIGHT
				else -> {
					when {
						cell.position?.x ?: 0 < 0 -> Cell.LinkPosition.LEFT
						cell.position?.x ?: 0 > 0 -> Cell.LinkPosition.RIGHT
						else -> null
					}
				}
			}
		} else {
			null
		}
		val linkActionLeft = cell.left
		val linkActionUp = cell.up
		val linkActionRight = cell.right
		val linkActionDown = cell.down
		val analyticsId = cell.displayName()
		val showSeries = cell is NetflixCell && cell.hasDetails
		val deliveries = cell.deliveries

		// Recording status icon of the delivery, or of a series recording that will pick it up
		val recordingIcon: Int? = recordingIconUseCase?.let { useCase ->
			val device = useCase.deviceRepository.getCurrentDevice() ?: return@let null
			// Upcoming means the broadcast ends after the current Date(), not the injected clock,
			// so programmes still airing also count. A null end time makes it false.
			val isUpcoming = elementsNode.delivery?.broadcastEnd?.after(Date()) == true
			val deviceId = device.id
			var recording: RecordingEntity? = null
			var seriesRecordingPending = false
			if (isUpcoming) {
				// Only the first recording matching this delivery on the current device is used.
				recording = useCase.recordingRepository
					.queryRecordings(elementsNode.delivery?.deliveryId, deviceId)
					.firstOrNull()
				if (recording == null) {
					// True only when all of these hold: the series has an active linked parent on
					// this device, its startSeason is not after the cell's season, no status-2
					// Recording for this event already exists, the channel reports ndvr, and some
					// delivery has a subscribed channel or a streaming playable. For example,
					// startSeason 3 against season 2 gives false; a null season counts as 0.
					seriesRecordingPending = run seriesCheck@{
						val currentDevice = useCase.deviceRepository.getCurrentDevice() ?: return@seriesCheck false
						val seriesId = cell.seriesReference ?: return@seriesCheck false
						val parent: LinkedRecordingParent? =
							useCase.recordingRepository.findLinkedRecordingParent(seriesId, currentDevice.id)
						if (parent == null || parent.isActive != true) return@seriesCheck false
						if ((parent.startSeason?.toInt() ?: 0) > (cell.seasonNumber ?: 0)) return@seriesCheck false
						val alreadyRecorded = parent.getLinkedRecordings().any {
							it.status == 2 && it is Recording && it.event?.id == elementsNode.delivery?.deliveryId
						}
						if (alreadyRecorded) return@seriesCheck false
						useCase.channelService.getChannelsByIds(listOfNotNull(elementsNode.delivery?.channelId)).firstOrNull()?.ndvr == true &&
								deliveries?.any { delivery ->
									useCase.subscriptionsRepository.isChannelSubscribed2(delivery.channelId) ||
											delivery.streams?.any { isStreamingPlayable(it as? MultiRightsPlayable) } == true
								} == true
					}
				}
			}
			// For LTV series cells, the linked series parent stands in as the recording. This
			// lookup runs even for past broadcasts, keyed by the delivery id.
			if (recording == null && cell.seriesInfo?.context == ElementsContext.LTV) {
				recording = useCase.recordingRepository.findLinkedRecordingParent(eventId.orEmpty(), deviceId)
			}
			// An actual recording's icon takes precedence over the pending-series icon; with
			// neither, the result is null.
			if (recording != null) {
				useCase.getRecordingIcon(recording)
			} else if (seriesRecordingPending) {
				R.drawable.recording_status_double_future_icon
			} else {
				null
			}
		}

		// Always false unless recording is enabled; otherwise true when any LTV delivery carries a
		// recEventId.
		val inGuide = if (CapabilityDecisions.getInstance().isRecordingEnabled()) {
			deliveries?.any {
				it.context == ElementsContext.LTV && it.recEventId != null
			} == true
		} else {
			false
		}

		var isRecordable = cell.isRecordable
		// Counts as in the library when either the guide check passes or the cell itself is
		// flagged recordable.
		val isInLibrary = inGuide || isRecordable == true

		// Requires both the VOD_RENTAL product image and the rental capability.
		val isRental = elementsNode.productImage?.defaultImage == ProductImage.DefaultImage.VOD_RENTAL &&
				CapabilityDecisions.getInstance().isRentalEnabled()

		val previewDelivery = elementsNode.delivery
		// Built only for cells with a preview whose node delivery is LTV. It wraps the delivery
		// id, channel and broadcast window, together with the content and event ids, in an Event.
		val eventPreview = if (cell.hasPreview && previewDelivery != null && previewDelivery.context == ElementsContext.LTV) {
			val content = Content()
			content.eventId = eventId
			content.contentId = cell.contentId
			val event = Event(
				0,
				previewDelivery.deliveryId,
				previewDelivery.channelId,
				previewDelivery.broadcastStart,
				previewDelivery.broadcastEnd,
				content
			)
			CellPreview(event)
		} else {
			null
		}

		return Cell(
			cellType,
			cellSubtype,
			cellId,
			uniqueId,
			imageLocator,
			genreImageLocator,
			imageFormat,
			title,
			shortDescription,
			seasonNumber,
			episodeNumber,
			description,
			productImageLocator,
			defaultImage,
			isNew,
			state,
			isBlocked,
			playDate,
			availabilityEnd,
			availabilityStart,
			rawAvailabilityEnd,
			visibilityStart,
			visibilityEnd,
			selectAction,
			cellSelectActions,
			size,
			position,
			linkPosition,
			linkActionLeft,
			linkActionUp,
			linkActionRight,
			linkActionDown,
			analyticsId,
			showSeries,
			recordingIcon,
			isInLibrary,
			isRental,
			false,
			eventPreview,
			imageType
		)
	}

	/**
	 * Maps every node in order, without the filtering or link ordering of mapCellsWithLinks.
	 */
	override fun mapCells(elementsNodes: List<ElementsNode>): ArrayList<Cell> {
		val elements = ArrayList<Cell>()
		elementsNodes.forEach {
			elements.add(mapCell(it))
		}
		return elements
	}

	/**
	 * Nodes without a banner give null and are dropped from the result. Duration is bannerDuration
	 * seconds × 1000, defaulting to 8000 ms, so 5 gives 5000. autoRunTime is also scaled by 1000.
	 */
	override fun mapBanners(
		elementsNodes: List<ElementsNode>,
		batchTransition: Boolean,
		bannerType: BannerItem.Type
	): List<BannerItem> =
		elementsNodes.map { elementNode ->
			elementNode.cell.banner?.let { banner ->
				val cell = elementNode.cell
				// Explicit last-channel and most-watched banner types win. Otherwise an LTVEVENT
				// select action gives EVENT, and anything else, including no action, gives
				// STANDARD.
				val bannerLocalType = when (banner.bannerType) {
					BannerType.LAST_CHANNELS -> BannerItem.BannerType.LAST_CHANNEL
					BannerType.MOST_WATCHED_CHANNEL -> BannerItem.BannerType.MOST_WATCHED
					else -> cell.selectAction?.let {
						when (cell.selectAction?.type) {
							ElementsSelectAction.Type.LTVEVENT -> BannerItem.BannerType.EVENT
							else -> BannerItem.BannerType.STANDARD
						}
					} ?: BannerItem.BannerType.STANDARD
				}
				val bannerTitle = when (bannerLocalType) {
					// Last-channel banners take title and logo from findChannel, which runs once
					// for each. Under the fixed-last-channel setting it ignores the id.
					BannerItem.BannerType.LAST_CHANNEL -> findChannel(banner.bannerVideo?.channelServiceId)?.name
					else -> cell.title
				}
				val bannerLogo = when (bannerLocalType) {
					BannerItem.BannerType.LAST_CHANNEL -> findChannel(banner.bannerVideo?.channelServiceId)?.images?.getTemplateLocator(
						Images.Type.LOGO
					) as? URLImageLocator
					else -> banner.logoImgLocator
				}

				// A last-channel banner without a channelServiceId is dropped, even when
				// findChannel would ignore the id.
				if (bannerLocalType == BannerItem.BannerType.LAST_CHANNEL && banner.bannerVideo?.channelServiceId == null)
					null
				else {
					// An event banner whose first delivery already ended before the current Date()
					// is dropped.
					if (bannerLocalType == BannerItem.BannerType.EVENT && cell.deliveries?.firstOrNull()?.broadcastEnd?.before(Date()) == true)
						null
					else
						BannerItem(
							cell.imageLocator,
							banner.bannerVideo?.let { mapBannerVideo(it) },
							banner.bannerVideoLive?.let { mapBannerVideo(it) },
							bannerTitle,
							(banner
								.bannerDuration?.times(1000) ?: 8000),
							cell.contentId ?: 0,
							batchTransition,
							bannerType,
							bannerLocalType,
							false,
							banner.autoRunTime * 1000,
							banner.analyticsRef,
							bannerLogo,
							cell.message,
							cell.subTitle,
							cell.deliveries?.firstOrNull()?.broadcastStart,
							cell.deliveries?.firstOrNull()?.broadcastEnd
						)
				}
			}
		}.filterNotNull()
}
