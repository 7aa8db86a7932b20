/*
 * Converts the platform's Gson DTOs into the app's model objects through extension functions that
 * copy fields and recurse into nested DTOs. Content mapping maps the parent chain first into one
 * shared Content object, so series and season ids carry down into the child. Its deliveries are
 * then mapped with that same Content. Each delivery picks a model subclass by which fields are set
 * and attaches mapped packages and products. Dates go through parseIrisDate and images through
 * toImages or toUrlImageLocator with the connection settings.
 */
package tv.mirada.iris.android.androidinterface.comms.commons

import tv.mirada.iris.android.androidinterface.comms.VODProduct
import tv.mirada.iris.android.androidinterface.comms.purchases.toPlayable
import tv.mirada.iris.android.androidinterface.comms.purchases.toUrlImageLocator
import tv.mirada.iris.android.androidinterface.model.AppDetailsBuilder
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.CorePackage
import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LiveSProgramme
import tv.mirada.iris.android.androidinterface.model.PPVProduct
import tv.mirada.iris.android.androidinterface.model.Package
import tv.mirada.iris.android.androidinterface.model.PackageLevelType
import tv.mirada.iris.android.androidinterface.model.PackageList
import tv.mirada.iris.android.androidinterface.model.PackageProduct
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import java.util.Locale

fun ContentDto.toContent(
    connectionSettings: PlatformConnectionSettings,
    content: Content? = null
): Content {
    val dto = this
    // Every level of the parent chain writes into the same object: the passed content, or a new
    // one made at the top. For episode → season → series, the series is mapped first. The season
    // call then sees type SERIES and copies seriesId/seriesTitle before overwriting id and title.
    // The episode call then sees SEASON and sets seasonId.
    val output: Content =
        dto.parent?.let { it.toContent(connectionSettings, content) } ?: content ?: Content()

    with(output) {

        // The parent mapped above is the series (or the season) that this content belongs to.
        if (dto.parent != null) {
            // This reads the parent's type, because the type of this dto is only assigned further
            // down; moving that assignment up would break the series and season capture.
            when (type) {
                Content.Type.SERIES -> {
                    seriesId = id
                    seriesTitle = title
                }
                Content.Type.SEASON -> seasonId = id
                else -> {}
            }
        }
        // valueOf throws IllegalArgumentException for a name that is not a Content.Type constant;
        // a missing type defaults to STANDALONE.
        type = dto.type?.let { Content.Type.valueOf(it) } ?: Content.Type.STANDALONE
        id = dto.id

        // Only the first localized entry is used; title falls back to dto.title, but description
        // and summary become null without it.
        val localizedData = dto.localizedDataList?.firstOrNull()

        title = localizedData?.title ?: dto.title
        description = localizedData?.description
        releaseYear = dto.releaseYear
        duration = dto.duration
        rating = dto.rating
        ageRating = dto.ageRating
        seasonNumber = dto.seasonNumber
        episodeNumber = dto.episodeNumber
        season = seasonNumber?.toString()
        episode = episodeNumber?.toString()
        // Uses the title just assigned, so an episode's episodeTitle equals its own title.
        episodeTitle = if (type == Content.Type.EPISODE) title else null

        // A credit without localized data adds a null name rather than being skipped; a missing
        // list gives an empty list, unlike keywords below, which stays null.
        cast =
            ArrayList(dto.cast?.map { it.localizedData?.firstOrNull()?.name } ?: emptyList())
        directors = ArrayList(
            dto.directors?.map { it.localizedData?.firstOrNull()?.name } ?: emptyList()
        )
        producers = ArrayList(
            dto.producers?.map { it.localizedData?.firstOrNull()?.name } ?: emptyList()
        )
        writers =
            ArrayList(dto.writers?.map { it.localizedData?.firstOrNull()?.name } ?: emptyList())
        artists =
            ArrayList(dto.artists?.map { it.localizedData?.firstOrNull()?.name } ?: emptyList())
        genres =
            ArrayList(dto.genres?.map { it.localizedData?.firstOrNull()?.name } ?: emptyList())

        imdbId = dto.imdbId
        tags = dto.tags
        isFeatured = dto.isFeatured
        isSeries = dto.isSeries
        keywords = dto.keywords?.let { ArrayList(it) }
        popularity = dto.popularity
        posterId = dto.posterId

        summary = localizedData?.summary
        images = localizedData?.poster?.toImages(connectionSettings)

        sortOrder = dto.sortOrder

        streams = dto.streams?.map { it.toPlayable() }
        externalUrl = dto.externalUrl
        webUrl = dto.webUrl
        // Passing this Content means each delivery points back at it instead of mapping the
        // delivery's own nested content.
        deliveries = ArrayList(
            dto.deliveries?.map { it.toDelivery(connectionSettings, this) } ?: emptyList()
        )
        // Null when there are no deliveries, and empty when none of them has a url.
        deliveryUrls = dto.deliveries?.mapNotNull { it.url }?.let { urls -> ArrayList(urls) }
        // Products without a coreService contribute null entries, keeping the list aligned with
        // dto.products.
        coreServices = dto.products?.map { product ->
            product.coreService?.toCoreService(connectionSettings)
        }?.let { ArrayList(it) }

        // Any unknown delivery type name throws IllegalArgumentException from valueOf.
        deliveryTypes = dto.deliveryTypes?.map { type -> Content.DeliveryType.valueOf(type) }?.let {
            ArrayList(it)
        }

        // True only for an exact, case-sensitive match; a missing interaction gives false.
        launchContent = dto.interaction?.select?.action == "LAUNCH_CONTENT"
    }

    return output
}

fun DeliveryDto.toDelivery(
    connectionSettings: PlatformConnectionSettings,
    content: Content? = null,
    ordinal: Int? = null
): ContentDelivery {
    // Branch order matters: a channelName makes an Event even if isLiveS or programmeId is also
    // set; isLiveS wins over programmeId.
    val delivery = when {
        this.channelName != null -> Event().also {
            it.id = channelName
            it.catchUpStartTime = start.parseIrisDate()
            it.catchUpEndTime = end.parseIrisDate()
            it.ordinal = ordinal
            it.channelId = channelId
            it.start = catchUpStart.parseIrisDate()
            it.end = catchUpEnd.parseIrisDate()
            it.startOverAvailable = startOverAvailable
            it.startOverPlayables = startOverStreams?.map { dto -> dto.toPlayable() }?.let { ArrayList(it) }
            it.catchUpPlayables = catchUpStreams?.map { dto -> dto.toPlayable() }?.let { ArrayList(it) }
            it.packageList = packages?.map { dto -> dto.toPackage(connectionSettings) }?.let {
                PackageList(ArrayList(it))
            }
        }
        this.isLiveS -> LiveSProgramme().also {
            it.id = programmeId
            it.availabilityStart = start.parseIrisDate()
            it.availabilityEnd = end.parseIrisDate()
            it.publicationStart = publicationStart.parseIrisDate()
            it.publicationEnd = publicationEnd.parseIrisDate()
        }
        this.programmeId != null -> VODProgramme().also {
            it.id = programmeId
            it.availabilityStart = start.parseIrisDate()
            it.availabilityEnd = end.parseIrisDate()
            it.publicationStart = publicationStart.parseIrisDate()
            it.publicationEnd = publicationEnd.parseIrisDate()
            it.playableList = streams?.map { dto -> dto.toPlayable() }?.let { ArrayList(it) }
        }
        else -> ContentDelivery()
    }

    // A caller-supplied Content takes precedence, so the nested content DTO is mapped only when
    // none is given.
    delivery.content = content ?: this.content?.let { it.toContent(connectionSettings) }
    delivery.type = type
    delivery.state = state
    delivery.expiry = expiry
    delivery.flags = flags

    val builder = AppDetailsBuilder()
    builder.appLink = appLink
    // Reads the id set by the branch above, so it must stay after the delivery is built; a plain
    // ContentDelivery keeps its default id.
    builder.deliveryId = delivery.id
    builder.appPackage = appPackage
    builder.appData = properties?.get(AndroidIrisInterface.APP_DATA_PROPERTY)
    delivery.appDetails = builder.build()

    // The HashSet drops tags duplicated between tags and extraTags. The resulting list follows
    // hash order, not input order, and is empty when both are null.
    delivery.tags = HashSet<String>().also {
        tags?.let { temp -> it.addAll(temp) }
        extraTags?.let { temp -> it.addAll(temp) }
    }.let { ArrayList<String>(it) }
    delivery.keywords = keywords?.let {
        ArrayList<String>(it)
    } ?: ArrayList<String>()
    delivery.features = HashSet<String>().also {
        features?.let { temp -> it.addAll(temp) }
        extraFeatures?.let { temp -> it.addAll(temp) }
    }.let { ArrayList<String>(it) }

    delivery.provider = provider
    delivery.providerId = providerId
    delivery.providerName = providerName
    delivery.isLocked = isLocked

    // Delivery images come only from the attached content, so they are null when there is none.
    delivery.images = delivery.content?.images

    delivery.products = ArrayList(products?.map { it.toProduct(connectionSettings) } ?: emptyList())

    return delivery
}

fun CorePackageDto.toCorePackage(connectionSettings: PlatformConnectionSettings): CorePackage {
    return CorePackage().also { cp ->
        cp.id = id
        cp.name = name
        // Uppercasing with Locale.ROOT keeps valueOf independent of the device locale; an unknown
        // level still throws.
        cp.levelType = level?.let { PackageLevelType.valueOf(it.uppercase(Locale.ROOT)) }
        cp.description = description
        cp.code = code
        cp.externalId = externalId
        logos?.let {
            cp.logo = it.logo.toUrlImageLocator(connectionSettings)
        }
    }
}

fun CoreServiceDto.toCoreService(connectionSettings: PlatformConnectionSettings): CoreService {
    return CoreService().also { cs ->
        cs.id = id
        cs.name = name
        cs.packages = packages?.map { it.toCorePackage(connectionSettings) }?.let { ArrayList(it) }
        cs.description = description
        cs.logo = logo?.toUrlImageLocator(connectionSettings)
    }
}

fun PackageDto.toPackage(connectionSettings: PlatformConnectionSettings): Package {
    return Package().also { p ->
        p.id = id
        p.name = name
        p.category = category
        p.code = code
        p.externalId = externalId
        p.provider = provider
        p.rank = rank
        p.products = products?.map {
            val product = it.toProduct(connectionSettings)
            if (product is PackageProduct) {
                val parentPackage = product.parentPackage
                // toProduct leaves a placeholder Package holding only an id. It is swapped for
                // this full package when the id is null or matches. For example, a product
                // pointing at package "B" inside package "A" keeps its placeholder.
                if (parentPackage?.id == null || parentPackage.id == p.id) {
                    product.parentPackage = p
                }
            }
            product
        }?.toMutableList() ?: ArrayList()
        p.description = description
        p.startDate = startDate.parseIrisDate()
        p.endDate = endDate.parseIrisDate()
        // The cast throws ClassCastException for any programme whose delivery maps to a type that
        // is not a VODProgramme.
        p.programmes = programmes?.map { it.toDelivery(connectionSettings) as VODProgramme }?.let { ArrayList(it) }
                ?: ArrayList<VODProgramme>()
        // Localized values replace name and description even when they are null.
        localizedData?.firstOrNull()?.let {
            p.name = it.name
            p.description = it.description
            p.images = it.poster?.toImages(connectionSettings)
        }
    }
}

fun ProductDto.toProduct(connectionSettings: PlatformConnectionSettings): Product {
    // A null or unrecognised type string yields a base Product; a PACKAGE gets a placeholder
    // parent that toPackage may replace.
    val product = when (this.type) {
        "VOD" -> VODProduct()
        "PACKAGE" -> PackageProduct().also { pp ->
            pp.parentPackage = Package().also { p ->
                p.id = packageId ?: parentId
            }
        }
        "PPV" -> PPVProduct().also {
            it.eventStart = eventStart.parseIrisDate()
            it.eventEnd = eventEnd.parseIrisDate()
        }
        else -> Product()
    }

    return product.also {
        it.name = name
        it.id = id
        // Purchases are matched by productId (PurchaseService.findPurchaseForPackages).
        it.productId = id
        it.type = type
        it.description = description
        it.duration = duration?.toString()
        it.rentalPeriod = rentalPeriod?.toString()
        it.price = price?.toString()
        it.validFrom = validFrom.parseIrisDate()
        it.validTo = validTo.parseIrisDate()
        it.coreService = coreService?.toCoreService(connectionSettings)
        it.localizedName = localizedData?.firstOrNull()?.name
        // Entitlement is judged only by the presence of an entitlement object, and a null
        // available counts as false.
        it.isEntitled = entitlement != null
        it.available = available == true
    }

}
