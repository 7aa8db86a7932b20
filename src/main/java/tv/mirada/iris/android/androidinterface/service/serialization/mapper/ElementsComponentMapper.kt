/*
 * Converts between loosely typed string-keyed maps and the Elements model classes, in both
 * directions. The parse functions read each field through SerializerUtils getters. They descend
 * into nested maps and lists by casting each element to Map<String, Any?>, and they hand shared
 * sub-structures such as node targets, select actions, products and banner videos to one another.
 * The ToMap functions walk the same shapes back into nested maps and lists, mostly writing enums
 * as their name strings. No state is shared between calls, and a failed cast on any nested element
 * throws and abandons the whole outer parse.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.BannerType
import tv.mirada.iris.android.androidinterface.model.ElementsBanner
import tv.mirada.iris.android.androidinterface.model.ElementsBannerVideo
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsCorePackage
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.ElementsMenuItem
import tv.mirada.iris.android.androidinterface.model.ElementsNodeTarget
import tv.mirada.iris.android.androidinterface.model.ElementsPosition
import tv.mirada.iris.android.androidinterface.model.ElementsProduct
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.ElementsSeriesInfo
import tv.mirada.iris.android.androidinterface.model.ElementsSize
import tv.mirada.iris.android.androidinterface.model.HttpRequestMethod
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkPosition
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.PackageLevelType
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Resolution
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Builds a banner video from one raw map. parseCell calls it twice per banner, once for
 * "bannerVideo" and once for "bannerVideoLive", so both nested maps use exactly the same keys.
 */
fun parseBannerVideo(data: Map<String, Any?>): ElementsBannerVideo {
	val videoType = SerializerUtils.getEnum(data, "videoType", ElementsBannerVideo.VideoType::class.java)
	// Unlike the delivery stream lists, playables are not filtered by type, so every kind
	// toPlayable returns is kept. Each element must be a map, or the cast throws.
	val playables = SerializerUtils.getList("playables", data)?.map { (it as Map<String, Any?>).toPlayable() }
	val bannerAutoPlay = SerializerUtils.getBoolean("bannerAutoPlay", data)
	val bannerAutoPlayDelay = SerializerUtils.getInt("bannerAutoPlayDelay", data)
	val autoPlayMaxReps = SerializerUtils.getInt("autoPlayMaxReps", data)
	val channelServiceId = SerializerUtils.getString("channelServiceId", data)
	// Only the override uses the OrNull getter among the numbers here, so a missing
	// "autoPlayDurationOverride" stays null in the model instead of being turned into some
	// default.
	val autoPlayDurationOverride = SerializerUtils.getIntOrNull("autoPlayDurationOverride", data)
	return ElementsBannerVideo(videoType, playables, bannerAutoPlay, bannerAutoPlayDelay, autoPlayMaxReps, channelServiceId, autoPlayDurationOverride)
}

/**
 * Inside with(data), this is the raw cell map, so every unqualified getter call reads a top-level
 * cell key. Nested maps are passed on explicitly as it, d, sRaw or bRaw.
 */
fun parseCell(data: Map<String, Any?>): ElementsCell { with(data) {
	// The type is read with the non-null enum getter, and cellToMap later calls type.name without
	// a null check, so every parsed cell carries a type. The optional enums below use
	// getEnumOrNull instead.
	val type = SerializerUtils.getEnum(this, "type", ElementsCell.Type::class.java)
	val ordinal = SerializerUtils.getInt("ordinal", this)
	// The locator is built only when an "imageLocator" map is present. A missing key gives a null
	// imageLocator without calling toImageLocator.
	val imageLocator = SerializerUtils.getMap("imageLocator", this)?.let { it.toImageLocator() }
	val imageFormat = SerializerUtils.getEnumOrNull(this, "imageFormat", ElementsCell.ImageFormat::class.java)
	val imageType = SerializerUtils.getEnumOrNull(this, "imageType", Images.Type::class.java)
	val title = SerializerUtils.getString("title", this)
	val contentTitle = SerializerUtils.getString("contentTitle", this)
	val subTitle = SerializerUtils.getString("subTitle", this)
	val message = SerializerUtils.getString("message", this)
	val episodeTitle = SerializerUtils.getString("episodeTitle", this)
	val parentalRating = SerializerUtils.getIntOrNull("parentalRating", this)
	val isAdult = SerializerUtils.getBoolean("isAdult", this)
	// Size and position objects exist only if their nested map exists, and then both coordinates
	// are read from that inner map. For example, {"width": 1920, "height": 1080} becomes
	// ElementsSize(1920, 1080), and sizeToMap writes it back under the same two keys.
	val size = SerializerUtils.getMap("size", this)?.let { ElementsSize(SerializerUtils.getInt("width", it), SerializerUtils.getInt("height", it)) }
	val position = SerializerUtils.getMap("position", this)?.let { ElementsPosition(SerializerUtils.getInt("x", it), SerializerUtils.getInt("y", it)) }
	val linkPosition = SerializerUtils.getEnumOrNull(this, "linkPosition", LinkPosition::class.java)
	val genreList = SerializerUtils.getList("genreList", this)
	// The four focus directions each name a target by component ordinal and node ordinal through
	// parseNodeTarget. A direction whose key is absent stays null.
	val up = SerializerUtils.getMap("up", this)?.let { parseNodeTarget(it) }
	val down = SerializerUtils.getMap("down", this)?.let { parseNodeTarget(it) }
	val left = SerializerUtils.getMap("left", this)?.let { parseNodeTarget(it) }
	val right = SerializerUtils.getMap("right", this)?.let { parseNodeTarget(it) }
	val select = SerializerUtils.getMap("select", this)?.let { parseSelectAction(it) }
	// "select" is a single action map, while "longSelect" is a list of them. Every list element is
	// cast to a map before parseSelectAction, so one non-map entry throws for the whole cell.
	val longSelect = SerializerUtils.getList("longSelect", this)?.map { parseSelectAction(it as Map<String, Any?>) }
	val contentId = SerializerUtils.getString("contentId", this)

	// Each delivery element is cast to a map, so a non-map entry throws ClassCastException and
	// aborts parsing of the whole cell. The three stream lists keep only the MultiRightsPlayable
	// results of toPlayable. Any other playable kind is dropped without error, so a list
	// holding only those kinds comes out empty rather than null. A missing stream key still gives
	// null.
	val deliveries = SerializerUtils.getList("deliveries", this)?.map { dRaw ->
		val d = dRaw as Map<String, Any?>
		// Within a delivery, context uses the non-null enum getter and deliveryId the
		// required-string getter, while the other fields are optional. cellToMap reads
		// d.context.name with no null check.
		ElementsDelivery(
			context = SerializerUtils.getEnum(d, "context", ElementsContext::class.java),
			deliveryId = SerializerUtils.getRequiredString("deliveryId", d),
			broadcastStart = SerializerUtils.getDateTime("broadcastStart", d),
			broadcastEnd = SerializerUtils.getDateTime("broadcastEnd", d),
			availabilityStart = SerializerUtils.getDateTime("availabilityStart", d),
			availabilityEnd = SerializerUtils.getDateTime("availabilityEnd", d),
			visibilityStart = SerializerUtils.getDateTime("visibilityStart", d),
			visibilityEnd = SerializerUtils.getDateTime("visibilityEnd", d),
			isLiveStream = SerializerUtils.getBoolean("isLiveStream", d),
			visibilityCatchupStart = SerializerUtils.getDateTime("visibilityCatchupStart", d),
			visibilityCatchupEnd = SerializerUtils.getDateTime("visibilityCatchupEnd", d),
			channelId = SerializerUtils.getString("channelId", d),
			resolution = SerializerUtils.getEnumOrNull(d, "resolution", Resolution::class.java),
			streams = SerializerUtils.getList("streams", d)?.map { (it as Map<String, Any?>).toPlayable() }?.filterIsInstance<MultiRightsPlayable>(),
			startOverStreams = SerializerUtils.getList("startOverStreams", d)?.map { (it as Map<String, Any?>).toPlayable() }?.filterIsInstance<MultiRightsPlayable>(),
			catchupStreams = SerializerUtils.getList("catchupStreams", d)?.map { (it as Map<String, Any?>).toPlayable() }?.filterIsInstance<MultiRightsPlayable>(),
			products = SerializerUtils.getList("products", d)?.map { pRaw -> parseProduct(pRaw as Map<String, Any?>) },
			bookmarkId = SerializerUtils.getIntOrNull("bookmarkId", d),
			bookmarkProgress = SerializerUtils.getIntOrNull("bookmarkProgress", d),
			recEventId = SerializerUtils.getString("recEventId", d),
			recParentId = SerializerUtils.getString("recParentId", d),
			recStatus = SerializerUtils.getIntOrNull("recStatus", d),
			recActive = SerializerUtils.getBooleanOrNull("recActive", d),
			recExpiration = SerializerUtils.getString("recExpiration", d),
			recLastModified = SerializerUtils.getString("recLastModified", d),
			recErrorCode = SerializerUtils.getString("recErrorCode", d),
			recWatched = SerializerUtils.getBooleanOrNull("recWatched", d),
			recProtected = SerializerUtils.getBooleanOrNull("recProtected", d),
			recDeviceId = SerializerUtils.getString("recDeviceId", d),
			recType = SerializerUtils.getString("recType", d),
			appDetails = SerializerUtils.getMap("appDetails", d)?.let { parseAppDetails(it) },
			bookmarkLastUpdated = SerializerUtils.getDateTime("bookmarkLastUpdated", d)
		)
	}

	// In series info, context is read with the OrNull getter, unlike a delivery's context. A
	// series entry can therefore have products but no context.
	val seriesInfo = SerializerUtils.getMap("seriesInfo", this)?.let { sRaw ->
		ElementsSeriesInfo(
			context = SerializerUtils.getEnumOrNull(sRaw, "context", ElementsContext::class.java),
			products = SerializerUtils.getList("products", sRaw)?.map { parseProduct(it as Map<String, Any?>) }
		)
	}

	val seasonNumber = SerializerUtils.getIntOrNull("seasonNumber", this)
	val episodeNumber = SerializerUtils.getIntOrNull("episodeNumber", this)
	val seriesReference = SerializerUtils.getString("seriesReference", this)
	val deepLink = SerializerUtils.getString("deepLink", this)
	val hasPreview = SerializerUtils.getBoolean("hasPreview", this)
	// Both video maps inside a banner go through parseBannerVideo. bannerType uses the non-null
	// enum getter, but autoRunTime is read as a plain Int next to the optional bannerDuration.
	val banner = SerializerUtils.getMap("banner", this)?.let { bRaw ->
		ElementsBanner(
			bannerType = SerializerUtils.getEnum(bRaw, "bannerType", BannerType::class.java),
			bannerVideo = SerializerUtils.getMap("bannerVideo", bRaw)?.let { parseBannerVideo(it) },
			bannerVideoLive = SerializerUtils.getMap("bannerVideoLive", bRaw)?.let { parseBannerVideo(it) },
			bannerDuration = SerializerUtils.getIntOrNull("bannerDuration", bRaw),
			autoRun = SerializerUtils.getBoolean("autoRun", bRaw),
			autoRunTime = SerializerUtils.getInt("autoRunTime", bRaw),
			analyticsRef = SerializerUtils.getString("analyticsRef", bRaw),
			externalRef = SerializerUtils.getString("externalRef", bRaw),
			logoImgLocator = SerializerUtils.getMap("logoImgLocator", bRaw)?.let { it.toImageLocator() },
			fullscreen = SerializerUtils.getBoolean("fullscreen", bRaw)
		)
	}
	// The wishlist timestamp uses the same date-time getter as the delivery timestamps, not
	// getDate.
	val wishlistLastUpdated = SerializerUtils.getDateTime("wishlistLastUpdated", this)

	// Every value is passed by name, so reordering ElementsCell's constructor parameters cannot
	// silently swap two fields of the same type here.
	return ElementsCell(
		type = type,
		ordinal = ordinal,
		imageLocator = imageLocator,
		imageFormat = imageFormat,
		imageType = imageType,
		title = title,
		contentTitle = contentTitle,
		subTitle = subTitle,
		message = message,
		episodeTitle = episodeTitle,
		parentalRating = parentalRating,
		isAdult = isAdult,
		size = size,
		position = position,
		linkPosition = linkPosition,
		genreList = genreList,
		up = up,
		down = down,
		left = left,
		right = right,
		select = select,
		longSelect = longSelect,
		contentId = contentId,
		deliveries = deliveries,
		seriesInfo = seriesInfo,
		seasonNumber = seasonNumber,
		episodeNumber = episodeNumber,
		seriesReference = seriesReference,
		deepLink = deepLink,
		hasPreview = hasPreview,
		banner = banner,
		wishlistLastUpdated = wishlistLastUpdated
	)
} }

/**
 * Builds the component description with positional arguments, so their order must follow
 * ElementsComponentData's constructor. "sections" and "items" are fetched with getAny and cast
 * straight to an iterable of maps. If either key is missing or holds something else, the cast
 * throws, and a non-map element fails when map reaches it. Each section entry becomes an
 * ElementsSection with its own select action. Menu items go through parseMenuItem. "expires" is
 * read with getDate, while "refreshStart" uses getDateTime.
 */
fun parseComponentData(data: Map<String, Any?>): ElementsComponentData {
	return ElementsComponentData(
		SerializerUtils.getRequiredString("id", data),
		SerializerUtils.getString("page", data),
		SerializerUtils.getString("version", data),
		emptyList(),
		SerializerUtils.getString("title", data),
		SerializerUtils.getMap("size", data)?.let { ElementsSize(SerializerUtils.getInt("width", it), SerializerUtils.getInt("height", it)) },
		(SerializerUtils.getAny("sections", data) as Iterable<Map<String, Any?>>).map { sRaw ->
			ElementsSection(
				ordinal = SerializerUtils.getInt("ordinal", sRaw),
				imagePath = SerializerUtils.getString("imagePath", sRaw),
				imageUrl = SerializerUtils.getString("imageUrl", sRaw),
				focusedImagePath = SerializerUtils.getString("focusedImagePath", sRaw),
				focusedImageUrl = SerializerUtils.getString("focusedImageUrl", sRaw),
				selectedImagePath = SerializerUtils.getString("selectedImagePath", sRaw),
				selectedImageUrl = SerializerUtils.getString("selectedImageUrl", sRaw),
				title = SerializerUtils.getString("title", sRaw),
				select = SerializerUtils.getMap("select", sRaw)?.let { parseSelectAction(it) },
				remoteKey = SerializerUtils.getEnumOrNull(sRaw, "remoteKey", ElementsSection.RemoteKey::class.java),
				hideSectionName = SerializerUtils.getBoolean("hideSectionName", sRaw),
				packageId = SerializerUtils.getString("packageId", sRaw),
				parentalRating = SerializerUtils.getIntOrNull("parentalRating", sRaw),
				isAdult = SerializerUtils.getBoolean("isAdult", sRaw)
			)
		},
		(SerializerUtils.getAny("items", data) as Iterable<Map<String, Any?>>).map { parseMenuItem(it) },
		SerializerUtils.getIntOrNull("id", data),
		SerializerUtils.getIntOrNull("id", data),
		emptyList(),
		SerializerUtils.getDate("expires", data),
		SerializerUtils.getDateTime("refreshStart", data),
		SerializerUtils.getIntOrNull("refreshPeriod", data)
	)
}

/**
 * Parses one menu entry and, recursively, all of its sub-entries. The recursion goes as deep as
 * the subSections nesting and stops at an entry whose list is empty.
 */
fun parseMenuItem(data: Map<String, Any?>): ElementsMenuItem {
	val ordinal = SerializerUtils.getInt("ordinal", data)
	val sectionOrdinal = SerializerUtils.getInt("sectionOrdinal", data)
	// Every level must carry a "subSections" iterable, because this cast fails on a missing key. A
	// leaf needs an empty list, for example {"ordinal": 0, "sectionOrdinal": 1, "subSections":
	// []}, which gives a child with no sub-entries.
	val subSections = (SerializerUtils.getAny("subSections", data) as Iterable<Map<String, Any?>>).map { parseMenuItem(it) }
	return ElementsMenuItem(ordinal, sectionOrdinal, subSections)
}

/**
 * Reads the two ordinals that identify a focus target. parseCell uses it for all four directions,
 * and nodeTargetToMap writes back the same two keys.
 */
fun parseNodeTarget(data: Map<String, Any?>): ElementsNodeTarget {
	val componentOrdinal = SerializerUtils.getInt("componentOrdinal", data)
	val nodeOrdinal = SerializerUtils.getInt("nodeOrdinal", data)
	return ElementsNodeTarget(componentOrdinal, nodeOrdinal)
}

/**
 * Turns one raw product map into an ElementsProduct. Both delivery products and series-info
 * products come through here. type, commercialModel and id are required, since productToMap uses
 * the first two without null checks.
 */
fun parseProduct(data: Map<String, Any?>): ElementsProduct {
	val type = SerializerUtils.getEnum(data, "type", ElementsProduct.Type::class.java)
	val id = SerializerUtils.getRequiredString("id", data)
	// Purchase windows are read with getDate rather than getDateTime, unlike the delivery
	// timestamps.
	val purchaseWindowStart = SerializerUtils.getDate("purchaseWindowStart", data)
	val purchaseWindowEnd = SerializerUtils.getDate("purchaseWindowEnd", data)
	val commercialModel = SerializerUtils.getEnum(data, "commercialModel", ElementsProduct.CommercialModel::class.java)
	val coreServiceId = SerializerUtils.getIntOrNull("coreServiceId", data)
	val price = SerializerUtils.getIntOrNull("price", data)
	val image = SerializerUtils.getMap("image", data)?.let { it.toImageLocator() }
	// The raw key is "corePackageList" while the model field is corePackages. productToMap writes
	// the same raw key back. Each package needs an "id" and a "name", and each entry is cast to a
	// map.
	val corePackages = SerializerUtils.getList("corePackageList", data)?.map { cRaw ->
		val c = cRaw as Map<String, Any?>
		ElementsCorePackage(
			id = SerializerUtils.getRequiredString("id", c),
			name = SerializerUtils.getRequiredString("name", c),
			type = SerializerUtils.getEnum(c, "type", PackageLevelType::class.java),
			level = SerializerUtils.getIntOrNull("level", c),
			context = SerializerUtils.getString("context", c),
			image = SerializerUtils.getMap("image", c)?.let { it.toImageLocator() },
			hideLogo = SerializerUtils.getBoolean("hideLogo", c)
		)
	}
	// The product-level hideLogo is separate from the per-package hideLogo read above, and both
	// come from keys with the same name at different levels.
	val hideLogo = SerializerUtils.getBoolean("hideLogo", data)
	return ElementsProduct(type, id, purchaseWindowStart, purchaseWindowEnd, commercialModel, coreServiceId, price, image, corePackages, hideLogo)
}

/**
 * Reads what selecting a cell or section does. Only type is required; every other field is
 * optional and may stay null. parseCell and parseComponentData both call it.
 */
fun parseSelectAction(data: Map<String, Any?>): ElementsSelectAction {
	val type = SerializerUtils.getEnum(data, "type", ElementsSelectAction.Type::class.java)
	val context = SerializerUtils.getEnumOrNull(data, "context", ElementsContext::class.java)
	val url = SerializerUtils.getString("url", data)
	val appReference = SerializerUtils.getString("appReference", data)
	val appFriendlyName = SerializerUtils.getString("appFriendlyName", data)
	val channelId = SerializerUtils.getString("channelId", data)
	val pageId = SerializerUtils.getString("pageId", data)
	val personalised = SerializerUtils.getBooleanOrNull("personalised", data)
	val requestMethod = SerializerUtils.getEnumOrNull(data, "requestMethod", HttpRequestMethod::class.java)
	// params is kept as the raw nested map with no typing of its own, and selectActionToMap puts
	// the same object back under "params".
	val params = SerializerUtils.getMap("params", data)
	val packageId = SerializerUtils.getString("packageId", data)
	val operatorPackageId = SerializerUtils.getString("operatorPackageId", data)
	return ElementsSelectAction(type, context, url, appReference, appFriendlyName, channelId, pageId, personalised, requestMethod, params, packageId, operatorPackageId)
}

/**
 * Writes videoType as the enum value itself, not its name, unlike most enum fields in this file.
 * Each playable is cast to Playable and serialised with toMap.
 */
fun bannerVideoToMap(video: ElementsBannerVideo): Map<String, Any?> = mapOf(
	"videoType" to video.videoType,
	"playables" to video.playables?.map { (it as Playable).toMap() },
	"bannerAutoPlay" to video.bannerAutoPlay,
	"bannerAutoPlayDelay" to video.bannerAutoPlayDelay,
	"autoPlayMaxReps" to video.autoPlayMaxReps,
	"channelServiceId" to video.channelServiceId,
	"autoPlayDurationOverride" to video.autoPlayDurationOverride
)

/**
 * Mirrors parseCell key for key. Enums with a name call are written as strings, and nested models
 * go through the matching ToMap helpers. Absent optional parts become null entries rather than
 * missing keys, because mapOf always includes every listed key.
 */
fun cellToMap(cell: ElementsCell): Map<String, Any?> = with(cell) { mapOf(
	"type" to type.name,
	"ordinal" to ordinal,
	"imageLocator" to imageLocator?.let { it.toMap() },
	"imageFormat" to imageFormat?.name,
	"imageType" to imageType?.name,
	"title" to title,
	"contentTitle" to contentTitle,
	"subTitle" to subTitle,
	"message" to message,
	"episodeTitle" to episodeTitle,
	"parentalRating" to parentalRating,
	"isAdult" to isAdult,
	"size" to size?.let { sizeToMap(it) },
	"position" to position?.let { mapOf("x" to it.x, "y" to it.y) },
	"linkPosition" to linkPosition?.name,
	"genreList" to genreList,
	"up" to up?.let { nodeTargetToMap(it) },
	"down" to down?.let { nodeTargetToMap(it) },
	"left" to left?.let { nodeTargetToMap(it) },
	"right" to right?.let { nodeTargetToMap(it) },
	"select" to select?.let { selectActionToMap(it) },
	"longSelect" to longSelect?.map { selectActionToMap(it) },
	"contentId" to contentId,
	"deliveries" to deliveries?.map { d -> mapOf(
		"context" to d.context.name,
		"deliveryId" to d.deliveryId,
		"broadcastStart" to d.broadcastStart,
		"broadcastEnd" to d.broadcastEnd,
		"availabilityStart" to d.availabilityStart,
		"availabilityEnd" to d.availabilityEnd,
		"visibilityStart" to d.visibilityStart,
		"visibilityEnd" to d.visibilityEnd,
		"isLiveStream" to d.isLiveStream,
		"visibilityCatchupStart" to d.visibilityCatchupStart,
		"visibilityCatchupEnd" to d.visibilityCatchupEnd,
		"channelId" to d.channelId,
		"resolution" to d.resolution?.name,
		"streams" to d.streams?.map { (it as Playable).toMap() },
		"startOverStreams" to d.startOverStreams?.map { (it as Playable).toMap() },
		"catchupStreams" to d.catchupStreams?.map { (it as Playable).toMap() },
		"products" to d.products?.map { productToMap(it as ElementsProduct) },
		"bookmarkId" to d.bookmarkId,
		"bookmarkProgress" to d.bookmarkProgress,
		"recEventId" to d.recEventId,
		"recParentId" to d.recParentId,
		"recStatus" to d.recStatus,
		"recActive" to d.recActive,
		"recExpiration" to d.recExpiration,
		"recLastModified" to d.recLastModified,
		"recErrorCode" to d.recErrorCode,
		"recWatched" to d.recWatched,
		"recProtected" to d.recProtected,
		"recDeviceId" to d.recDeviceId,
		"recType" to d.recType,
		"appDetails" to d.appDetails?.let { appDetailsToMap(it) },
		"bookmarkLastUpdated" to d.bookmarkLastUpdated
	)},
	"seriesInfo" to seriesInfo?.let { s -> mapOf(
		"context" to s.context?.name,
		"products" to s.products?.map { productToMap(it) }
	)},
	"seasonNumber" to seasonNumber,
	"episodeNumber" to episodeNumber,
	"seriesReference" to seriesReference,
	"deepLink" to deepLink,
	"hasPreview" to hasPreview,
	"banner" to banner?.let { b -> mapOf(
		"bannerType" to b.bannerType,
		"bannerVideo" to b.bannerVideo?.let { bannerVideoToMap(it) },
		"bannerVideoLive" to b.bannerVideoLive?.let { bannerVideoToMap(it) },
		"bannerDuration" to b.bannerDuration,
		"autoRun" to b.autoRun,
		"autoRunTime" to b.autoRunTime,
		"analyticsRef" to b.analyticsRef,
		"externalRef" to b.externalRef,
		"logoImgLocator" to b.logoImgLocator?.let { it.toMap() },
		"fullscreen" to b.fullscreen
	)},
	"wishlistLastUpdated" to wishlistLastUpdated
) }

/**
 * Recurses over sub-entries the same way parseMenuItem does. It always writes a list, empty for a
 * leaf, so the "subSections" key that parseMenuItem requires is present in the output.
 */
fun menuItemToMap(item: ElementsMenuItem): Map<String, Any?> = mapOf(
	"ordinal" to item.ordinal,
	"sectionOrdinal" to item.sectionOrdinal,
	"subSections" to item.subSections.map { menuItemToMap(it) }
)

/**
 * Writes the two ordinals under the same keys parseNodeTarget reads, so the target parses back to
 * an equal pair of ordinals.
 */
fun nodeTargetToMap(target: ElementsNodeTarget): Map<String, Any?> = mapOf(
	"componentOrdinal" to target.componentOrdinal,
	"nodeOrdinal" to target.nodeOrdinal
)

/**
 * Writes the core packages under "corePackageList", the key parseProduct reads. Package and
 * product enums are written as names, and image locators go through toMap.
 */
fun productToMap(product: ElementsProduct): Map<String, Any?> = mapOf(
	"type" to product.type.name,
	"id" to product.id,
	"purchaseWindowStart" to product.purchaseWindowStart,
	"purchaseWindowEnd" to product.purchaseWindowEnd,
	"commercialModel" to product.commercialModel.name,
	"coreServiceId" to product.coreServiceId,
	"price" to product.price,
	"image" to product.image?.let { it.toMap() },
	"corePackageList" to product.corePackages?.map { c -> mapOf(
		"id" to c.id,
		"name" to c.name,
		"type" to c.type.name,
		"level" to c.level,
		"context" to c.context,
		"image" to c.image?.let { it.toMap() },
		"hideLogo" to c.hideLogo
	)},
	"hideLogo" to product.hideLogo
)

/**
 * Optional enums become a null entry when absent, because the safe call skips name. params passes
 * through unchanged.
 */
fun selectActionToMap(action: ElementsSelectAction): Map<String, Any?> = mapOf(
	"type" to action.type.name,
	"context" to action.context?.name,
	"url" to action.url,
	"appReference" to action.appReference,
	"appFriendlyName" to action.appFriendlyName,
	"channelId" to action.channelId,
	"pageId" to action.pageId,
	"personalised" to action.personalised,
	"requestMethod" to action.requestMethod?.name,
	"params" to action.params,
	"packageId" to action.packageId,
	"operatorPackageId" to action.operatorPackageId
)

/**
 * Used by cellToMap for a cell's size. The keys match the ones parseCell and parseComponentData
 * read for a size map.
 */
fun sizeToMap(size: ElementsSize): Map<String, Any?> = mapOf(
	"width" to size.width,
	"height" to size.height
)
