/*
 * Flattens content deliveries and their content into maps of plain values, lists and nested maps,
 * and rebuilds them from such maps. Writer and reader pair up key by key: contentDeliveryToMap and
 * contentToMap write, and parseContentDelivery and parseContentMap read the same names back
 * through SerializerUtils and the getStrings and getPlayables helpers. Content and delivery refer
 * to each other, so the recursion is cut in both directions: nested deliveries are written without
 * content, and on reading, the content passes itself in as their owner.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.FakeEvent
import tv.mirada.iris.android.androidinterface.model.LiveSProgramme
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Converts a [ContentDelivery] to a Map. The class is stored under "instanceType" so that
 * [parseContentDelivery] builds the same class again. The content is written only when
 * includeContent is true; a content's own deliveries are written without their content, which
 * points back to it. packageList and the content's scheduledRecordings have no mapper and are left
 * out.
 *
 * @return A Map representation, or null for a null delivery
 */
fun contentDeliveryToMap(delivery: ContentDelivery?, includeContent: Boolean): Map<String, Any?>? {
    // A null delivery maps to null, so null entries in a content's deliveries list stay null.
    if (delivery == null) return null
    // The shared fields come first, and the class-specific ones are added with +. A FakeEvent is
    // also handled by the Event branch, which takes replayable from it. So the tag test for
    // FakeEvent must come before the one for Event, or a FakeEvent would be stored as a plain
    // Event and rebuilt without its flag. Playable lists are cast element by element to Playable
    // before toMap.
    return mapOf(
        "instanceType" to when (delivery) {
            is FakeEvent -> "FakeEvent"
            is Event -> "Event"
            is LiveSProgramme -> "LiveSProgramme"
            is VODProgramme -> "VODProgramme"
            else -> "ContentDelivery"
        },
        "id" to delivery.id,
        "eventId" to delivery.eventId,
        "content" to if (includeContent) delivery.content?.let { contentToMap(it) } else null,
        "type" to delivery.type,
        "state" to delivery.state,
        "expiry" to delivery.expiry,
        "flags" to delivery.flags,
        "appDetails" to delivery.appDetails?.let { appDetailsToMap(it) },
        "tags" to delivery.tags,
        "keywords" to delivery.keywords,
        "features" to delivery.features,
        "provider" to delivery.provider,
        "providerId" to delivery.providerId,
        "providerName" to delivery.providerName,
        "isLocked" to delivery.isLocked,
        "images" to delivery.images?.toMap(),
        "products" to delivery.products?.map { it.toMap() },
        "audioLanguages" to delivery.audioLanguages,
        "subtitleLanguages" to delivery.subtitleLanguages,
        "audioFormats" to delivery.audioFormats,
        "audioTypes" to delivery.audioTypes,
        "hd" to delivery.hd,
        "is3D" to delivery.is3D,
        "preferred" to delivery.preferred,
    ) + when (delivery) {
        is Event -> mapOf(
            "ordinal" to delivery.ordinal,
            "channelId" to delivery.channelId,
            "start" to delivery.start,
            "end" to delivery.end,
            "seriesId" to delivery.seriesId,
            "catchUpPlayables" to delivery.catchUpPlayables?.map { (it as Playable).toMap() },
            "startOverPlayables" to delivery.startOverPlayables?.map { (it as Playable).toMap() },
            "startOverAvailable" to delivery.startOverAvailable,
            "catchUpStartTime" to delivery.catchUpStartTime,
            "catchUpEndTime" to delivery.catchUpEndTime,
            "replayable" to (delivery as? FakeEvent)?.replayable,
        )
        is VODProgramme -> mapOf(
            "availabilityStart" to delivery.availabilityStart,
            "availabilityEnd" to delivery.availabilityEnd,
            "playableList" to delivery.playableList?.map { (it as Playable).toMap() },
            "publicationStart" to delivery.publicationStart,
            "publicationEnd" to delivery.publicationEnd,
        )
        else -> emptyMap()
    }
}

/**
 * Converts a Map written by [contentDeliveryToMap] back to a delivery of the stored class. A
 * stored content is parsed with it; otherwise the delivery points to the given content (the
 * content whose deliveries are being parsed), which may be null.
 *
 * @return The delivery, or null when data is not a map or has an unknown instanceType
 */
fun parseContentDelivery(data: Any?, content: Content?): ContentDelivery? {
    // Anything but a map gives null, and so does a map whose instanceType is missing or is not one
    // of the five tags.
    if (data !is Map<*, *>) return null
    // FakeEvent takes its replayable flag in its constructor, so that key is read here; the other
    // classes start empty and are filled below. The else branch returns from the whole function.
    val delivery = when (data["instanceType"]) {
        "FakeEvent" -> FakeEvent(null, null, null, SerializerUtils.getBoolean("replayable", data))
        "Event" -> Event()
        "LiveSProgramme" -> LiveSProgramme()
        "VODProgramme" -> VODProgramme()
        "ContentDelivery" -> ContentDelivery()
        else -> return null
    }
    // Each key is looked up by the same name that contentDeliveryToMap wrote it under.
    delivery.id = SerializerUtils.getString("id", data)
    delivery.eventId = SerializerUtils.getString("eventId", data)
    // A stored content map wins, and the given content is used only when none is stored.
    // Deliveries written by contentToMap carry no content, so when parseContentMap reads them,
    // this line picks up the content being built.
    delivery.content = SerializerUtils.getMap("content", data)?.let { parseContentMap(it) } ?: content
    delivery.type = SerializerUtils.getInt("type", data)
    delivery.state = SerializerUtils.getString("state", data)
    delivery.expiry = SerializerUtils.getString("expiry", data)
    delivery.flags = SerializerUtils.getInt("flags", data)
    // appDetails and images are rebuilt from their nested maps only when such a map is present.
    delivery.appDetails = SerializerUtils.getMap("appDetails", data)?.let { parseAppDetails(it) }
    delivery.tags = getStrings("tags", data)
    delivery.keywords = getStrings("keywords", data)
    delivery.features = getStrings("features", data)
    delivery.provider = SerializerUtils.getString("provider", data)
    delivery.providerId = SerializerUtils.getString("providerId", data)
    delivery.providerName = SerializerUtils.getString("providerName", data)
    delivery.isLocked = SerializerUtils.getFlag("isLocked", data)
    delivery.images = SerializerUtils.getMap("images", data)?.toImages()
    // Every element must be a map, or the cast throws ClassCastException.
    delivery.products = SerializerUtils.getList("products", data)?.mapTo(ArrayList()) { (it as Map<*, *>).toProduct() }
    delivery.audioLanguages = getStrings("audioLanguages", data)
    delivery.subtitleLanguages = getStrings("subtitleLanguages", data)
    delivery.audioFormats = getStrings("audioFormats", data)
    delivery.audioTypes = getStrings("audioTypes", data)
    delivery.hd = SerializerUtils.getFlag("hd", data)
    delivery.is3D = SerializerUtils.getFlag("is3D", data)
    delivery.preferred = SerializerUtils.getFlag("preferred", data)
    // Reads the Event keys, FakeEvent included; replayable was already read in the constructor.
    if (delivery is Event) {
        delivery.ordinal = SerializerUtils.getInt("ordinal", data)
        delivery.channelId = SerializerUtils.getString("channelId", data)
        delivery.start = SerializerUtils.getDate("start", data)
        delivery.end = SerializerUtils.getDate("end", data)
        delivery.seriesId = SerializerUtils.getString("seriesId", data)
        delivery.catchUpPlayables = getPlayables("catchUpPlayables", data)
        delivery.startOverPlayables = getPlayables("startOverPlayables", data)
        delivery.startOverAvailable = SerializerUtils.getFlag("startOverAvailable", data)
        delivery.catchUpStartTime = SerializerUtils.getDate("catchUpStartTime", data)
        delivery.catchUpEndTime = SerializerUtils.getDate("catchUpEndTime", data)
    }
    // Only a VODProgramme has these keys stored.
    if (delivery is VODProgramme) {
        delivery.availabilityStart = SerializerUtils.getDate("availabilityStart", data)
        delivery.availabilityEnd = SerializerUtils.getDate("availabilityEnd", data)
        delivery.playableList = getPlayables("playableList", data)
        delivery.publicationStart = SerializerUtils.getDate("publicationStart", data)
        delivery.publicationEnd = SerializerUtils.getDate("publicationEnd", data)
    }
    return delivery
}

/**
 * Enum values such as type and deliveryTypes are stored by name and read back with getEnum and
 * valueOf. Deliveries are written with includeContent false, so the map holds no copy of this
 * content inside its own deliveries, and the conversion ends.
 */
private fun contentToMap(content: Content): Map<String, Any?> = with(content) {
    // The key names must stay as parseContentMap reads them; if one is renamed here, that field is
    // not restored after a reload.
    mapOf(
        "id" to id,
        "contentId" to contentId,
        "eventId" to eventId,
        "type" to type?.name,
        "title" to title,
        "displayTitle" to displayTitle,
        "description" to description,
        "summary" to summary,
        "releaseYear" to releaseYear,
        "year" to year,
        "duration" to duration,
        "rating" to rating,
        "ageRating" to ageRating,
        "parentalRating" to parentalRating,
        "contentRating" to contentRating,
        "level" to level,
        "seasonNumber" to seasonNumber,
        "episodeNumber" to episodeNumber,
        "season" to season,
        "episode" to episode,
        "episodeTitle" to episodeTitle,
        "sequenceNumber" to sequenceNumber,
        "seriesId" to seriesId,
        "seriesTitle" to seriesTitle,
        "seasonId" to seasonId,
        "cast" to cast,
        "actors" to actors,
        "directors" to directors,
        "producers" to producers,
        "writers" to writers,
        "artists" to artists,
        "presenters" to presenters,
        "creators" to creators,
        "genres" to genres,
        "countries" to countries,
        "category" to category,
        "genreId" to genreId,
        "imdbId" to imdbId,
        "tags" to tags,
        "keywords" to keywords,
        "isFeatured" to isFeatured,
        "isSeries" to isSeries,
        "popularity" to popularity,
        "posterId" to posterId,
        "images" to images?.toMap(),
        "imageUrl" to imageUrl,
        "sortOrder" to sortOrder,
        "streams" to streams?.map { it.toMap() },
        "trailers" to trailers?.map { it.toMap() },
        "externalUrl" to externalUrl,
        "webUrl" to webUrl,
        "deliveries" to deliveries?.map { contentDeliveryToMap(it, false) },
        "deliveryUrls" to deliveryUrls,
        "sections" to sections,
        "coreServices" to coreServices?.map { it?.toMap() },
        "services" to services?.map { it?.toMap() },
        "deliveryTypes" to deliveryTypes?.map { it.name },
        "launchContent" to launchContent,
        "liveBlocked" to liveBlocked,
    )
}

/**
 * Built with apply so that this, the new Content, can be passed as the owner of its parsed
 * deliveries.
 */
private fun parseContentMap(data: Map<String, Any?>): Content = Content().apply {
    // The order of the reads does not matter, since each value is looked up by its key.
    id = SerializerUtils.getString("id", data)
    contentId = SerializerUtils.getString("contentId", data)
    eventId = SerializerUtils.getString("eventId", data)
    // Reads the enum from the name that contentToMap stored.
    type = SerializerUtils.getEnum(data, "type", Content.Type::class.java)
    title = SerializerUtils.getString("title", data)
    displayTitle = SerializerUtils.getString("displayTitle", data)
    description = SerializerUtils.getString("description", data)
    summary = SerializerUtils.getString("summary", data)
    // releaseYear is stored as an int and year as a string, so the two keys are read with
    // different getters.
    releaseYear = SerializerUtils.getInt("releaseYear", data)
    year = SerializerUtils.getString("year", data)
    duration = SerializerUtils.getInt("duration", data)
    rating = SerializerUtils.getInt("rating", data)
    ageRating = SerializerUtils.getInt("ageRating", data)
    parentalRating = SerializerUtils.getInt("parentalRating", data)
    contentRating = SerializerUtils.getString("contentRating", data)
    level = SerializerUtils.getInt("level", data)
    seasonNumber = SerializerUtils.getInt("seasonNumber", data)
    episodeNumber = SerializerUtils.getInt("episodeNumber", data)
    season = SerializerUtils.getString("season", data)
    episode = SerializerUtils.getString("episode", data)
    episodeTitle = SerializerUtils.getString("episodeTitle", data)
    sequenceNumber = SerializerUtils.getString("sequenceNumber", data)
    seriesId = SerializerUtils.getString("seriesId", data)
    seriesTitle = SerializerUtils.getString("seriesTitle", data)
    seasonId = SerializerUtils.getString("seasonId", data)
    cast = getStrings("cast", data)
    actors = getStrings("actors", data)
    directors = getStrings("directors", data)
    producers = getStrings("producers", data)
    writers = getStrings("writers", data)
    artists = getStrings("artists", data)
    presenters = getStrings("presenters", data)
    creators = getStrings("creators", data)
    genres = getStrings("genres", data)
    countries = getStrings("countries", data)
    category = SerializerUtils.getString("category", data)
    genreId = SerializerUtils.getString("genreId", data)
    imdbId = SerializerUtils.getString("imdbId", data)
    tags = getStrings("tags", data)
    keywords = getStrings("keywords", data)
    isFeatured = SerializerUtils.getFlag("isFeatured", data)
    isSeries = SerializerUtils.getFlag("isSeries", data)
    // Any stored number is accepted, so an Int 7 becomes 7.0; a value that is not a number gives
    // null.
    popularity = (SerializerUtils.getAny("popularity", data) as? Number)?.toDouble()
    posterId = SerializerUtils.getString("posterId", data)
    images = SerializerUtils.getMap("images", data)?.toImages()
    imageUrl = SerializerUtils.getString("imageUrl", data)
    sortOrder = SerializerUtils.getInt("sortOrder", data)
    // Streams and trailers must be lists of maps, since getPlayables casts each element.
    streams = getPlayables("streams", data)
    trailers = getPlayables("trailers", data)
    externalUrl = SerializerUtils.getString("externalUrl", data)
    webUrl = SerializerUtils.getString("webUrl", data)
    // Each delivery points back to this content, which is not stored with it.
    deliveries = SerializerUtils.getList("deliveries", data)?.mapTo(ArrayList()) { parseContentDelivery(it, this) }
    deliveryUrls = getStrings("deliveryUrls", data)
    sections = getStrings("sections", data)
    // Null elements stay null, matching the writer's it?.toMap(); map elements are converted by
    // toCoreService.
    coreServices = SerializerUtils.getList("coreServices", data)?.mapTo(ArrayList()) { (it as Map<String, Any>?)?.toCoreService() }
    services = SerializerUtils.getList("services", data)?.mapTo(ArrayList()) { (it as Map<String, Any>?)?.toCoreService() }
    // valueOf throws IllegalArgumentException for a name that is not a DeliveryType, and a null
    // element fails the String cast.
    deliveryTypes = SerializerUtils.getList("deliveryTypes", data)?.mapTo(ArrayList()) { Content.DeliveryType.valueOf(it as String) }
    launchContent = SerializerUtils.getFlag("launchContent", data)
    liveBlocked = SerializerUtils.getFlag("liveBlocked", data)
}

/**
 * Null elements are kept, since each is cast to String?. A null list from SerializerUtils gives
 * null, not an empty list.
 */
private fun getStrings(key: String, data: Map<*, *>): ArrayList<String?>? =
    SerializerUtils.getList(key, data)?.mapTo(ArrayList()) { it as String? }

/**
 * Each element is cast to a map before toPlayable, so a non-map element throws ClassCastException.
 */
private fun getPlayables(key: String, data: Map<*, *>): ArrayList<Playable>? =
    SerializerUtils.getList(key, data)?.mapTo(ArrayList()) { (it as Map<*, *>).toPlayable() }
