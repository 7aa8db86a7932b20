/*
 * Chooses which single delivery of a content item should be shown by trying stages in a fixed
 * order and returning the first hit. Launch or deep-link content goes through VOD programmes with
 * app details and then LiveS deliveries. Everything else goes through live events, upcoming
 * events, VOD, the most recent catch-up, the oldest started event and finally recordings.
 * DeliveryQuery flags switch stages on and off. filterAvailableForOtt narrows lists without ever
 * emptying them. selectElementsDelivery converts ElementsDelivery items into model deliveries,
 * runs the same search and maps the winner back by id.
 */
package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LiveSProgramme
import tv.mirada.iris.android.androidinterface.model.Resolution
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.model.toEvent
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository

class SelectDeliveryToBeShownUseCase(
        private val deliveryAvailableForOTTUseCase: DeliveryAvailableForOTTUseCase,
        private val recordingRepository: RecordingRepository,
        private val deviceRepository: DeviceRepository,
) {

    /**
     * Search switches for findDelivery; every flag defaults to true, so a default query runs each
     * non-deep-link stage in order.
     */
    data class DeliveryQuery(
            val includeEvents: Boolean = true,
            val includeVods: Boolean = true,
            val includeCatchup: Boolean = true,
            val includeRecordings: Boolean = true,
            val prioritizeDeepLink: Boolean = false //if true is set, ignores other flags and only searches the deep link / LiveS deliveries
    ) {
        companion object
    }

    fun findDeliveryToBeShown(content: Content?): ContentDelivery? {
        // Launch content gets a deep-link-only query; any other content, including null, searches
        // events, VOD and catch-up but never recordings.
        val deliveryQuery = if (content?.isLaunchContent == true) {
            DeliveryQuery(
                    includeEvents = false,
                    includeVods = false,
                    includeCatchup = false,
                    includeRecordings = false,
                    prioritizeDeepLink = true)
        } else {
            DeliveryQuery(
                    includeEvents = true,
                    includeVods = true,
                    includeCatchup = true,
                    includeRecordings = false)
        }
        return findDelivery(content, deliveryQuery)
    }

    /**
     * Stages run in a fixed order and each returns as soon as it finds something, so an earlier
     * stage always wins over a later one; null comes back when content is null or no enabled stage
     * matches.
     */
    fun findDelivery(content: Content?, deliveryQuery: DeliveryQuery): ContentDelivery? {
        content ?: return null

        //deep link search: launch content or prioritized deep links
        if (deliveryQuery.prioritizeDeepLink || content.isLaunchContent) {
            val deliveriesList = content.deliveries
            val nonLiveSDeliveries = deliveriesList.filterVodProgrammes().filter { it !is LiveSProgramme }
            val liveSDeliveries = deliveriesList.filterIsInstance<LiveSProgramme>()
            // Order of preference here: a VOD programme available now with app details, then a
            // live LiveS, then a LiveS starting today or later, then the earliest future LiveS,
            // and last any VOD with app details that is not available now.
            return nonLiveSDeliveries
                    .filter { EventUtil.isNowBetween(it.availabilityStart, it.availabilityEnd) }
                    .firstOrNull { it.appDetails != null }
                    ?: run {
                        //if this fails: LiveS
                        liveSDeliveries.filter { it.isLive() }.selectPreferredDelivery()
                                ?: liveSDeliveries.filter { EventUtil.isTodayOrAfter(it.availabilityStart) }
                                        .selectPreferredDelivery()
                                ?: liveSDeliveries.filter { EventUtil.isAfterTimestamp(it.availabilityStart) }
                                        .fold(null as LiveSProgramme?) { earliest, delivery ->
                                            if (earliest == null) {
                                                delivery
                                            } else {
                                                when {
                                                    // Equal starts keep the preferred one and otherwise
                                                    // the one seen first, so for two 18:00 deliveries
                                                    // where only the second is preferred, the second
                                                    // wins.
                                                    delivery.availabilityStart == earliest.availabilityStart -> if (earliest.preferred) {
                                                        earliest
                                                    } else if (delivery.preferred) {
                                                        delivery
                                                    } else {
                                                        earliest
                                                    }
                                                    // A null start never replaces the current earliest,
                                                    // because the comparison only counts when it is
                                                    // true.
                                                    delivery.availabilityStart?.before(earliest.availabilityStart) == true -> delivery
                                                    else -> earliest
                                                }
                                            }
                                        }
                                ?: nonLiveSDeliveries
                                        .filter { !EventUtil.isNowBetween(it.availabilityStart, it.availabilityEnd) }
                                        .firstOrNull { it.appDetails != null }
                    }
        }

        // Lazy, so buildEventList runs only when a stage that needs the event list is reached,
        // which skips it for queries that stop at VOD.
        val deliveryList by lazy { content.buildEventList(this) }
        //all deliveries can be included based on their validity; OTT limits are also taken into account

        //1.  check for anything that is currently live
        if (deliveryQuery.includeEvents) {
            // The global ignoreOttAvailability switch only affects the live and upcoming stages;
            // the catch-up stage always filters, and the started-events stage never does.
            val deliveries = if (AndroidIrisInterface.ignoreOttAvailability) deliveryList
            else filterAvailableForOtt(deliveryList)
            // selectPreferredDelivery returns the first preferred item or else the first item: for
            // [A, B(preferred)] it returns B, and for [A, C] it returns A.
            deliveries.filter { it.isLive() }
                    .selectPreferredDelivery()?.let {
                        return it
                    }

            //2. if nothing is live: upcoming programme
            deliveries.filter { it.start != null && it.isUpcoming() }
                    .selectPreferredDelivery()?.let {
                        return it
                    }
        }

        //3. VOD
        if (deliveryQuery.includeVods) {
            content.deliveries?.let {
                // Only deliveries that are VODProgramme instances count here, and OTT filtering
                // runs before the type filter, so the fallback to all deliveries depends on
                // non-VOD items too.
                filterAvailableForOtt(it).filterVodProgrammes().selectPreferredDelivery()?.let {
                    return it
                }
            }
        }

        if (deliveryQuery.includeCatchup) {
            //4. catch up
            filterAvailableForOtt(deliveryList
                    .filter {
                        // The null end check also keeps the after() comparison below from
                        // receiving a null end.
                        it.end != null && it.isEnded() && it.isCatchUpAvailable()
                    })
                    .fold(null as Event?) { mostRecent, delivery ->
                        if (mostRecent == null) {
                            delivery
                        } else {
                            when {
                                // Picks the latest end, with preferred winning ties: ends at 20:00
                                // and 21:00 give the 21:00 event, and two 21:00 events give the
                                // preferred one, or the first seen if neither is preferred.
                                delivery.end == mostRecent.end -> if (mostRecent.preferred) {
                                    //do not override current most recent
                                    mostRecent
                                } else if (delivery.preferred) {
                                    delivery
                                } else {
                                    mostRecent
                                }
                                delivery.end?.after(mostRecent.end) == true -> delivery
                                else -> mostRecent
                            }
                        }
                    }?.let {
                        return it
                    }
        }

        if (deliveryQuery.includeEvents) {
            //5. over
            deliveryList
                    .filter {
                        // Among events that have started, this keeps the earliest start, breaking
                        // ties the same way as the catch-up fold.
                        it.start != null && it.isStarted()
                    }
                    .fold(null as Event?) { oldest, delivery ->
                        if (oldest == null) {
                            delivery
                        } else {
                            when {
                                delivery.start == oldest.start -> if (oldest.preferred) {
                                    //do not override current oldest
                                    oldest
                                } else if (delivery.preferred) {
                                    delivery
                                } else {
                                    oldest
                                }
                                delivery.start?.before(oldest.start) == true -> delivery
                                else -> oldest
                            }
                        }
                    }?.let {
                        return it
                    }
        }

        if (deliveryQuery.includeRecordings) {
            //6. recordings
            val activePvr = deviceRepository.getActivePvr()
            // Without an active PVR this search is skipped; otherwise it returns the first event
            // in list order that has at least one recording on that PVR.
            activePvr?.let { pvr ->
                deliveryList.firstOrNull { event ->
                    recordingRepository.queryRecordings(event.id, pvr.id).isNotEmpty()
                }
            }?.let {
                return it
            }

            //fall back to scheduled recordings whose event is live or already started
            content.scheduledRecordings
                    ?.let { recordingRepository.filterRecordingList(it) }
                    ?.filterIsInstance<EventScheduledRecording>()?.firstNotNullOfOrNull {
                        // The first scheduled recording whose event is live or has started wins;
                        // recording types other than EventScheduledRecording are ignored.
                        it.event.takeIf { it.isLive() || it.isStarted() }
                    }?.let {
                        return it
                    }
        }
        return null
    }

    /**
     * The flag-driven search is reused by mapping each Elements item to a model delivery whose id
     * can be traced back to the source item.
     */
    fun selectElementsDelivery(deliveries: List<ElementsDelivery>, query: DeliveryQuery): ElementsDelivery? {
        val mergedContent = deliveries.map {
            when (it.context) {
                // The recording event takes recEventId as its id, which is what the second lookup
                // below matches on.
                ElementsContext.RECORDING -> {
                    it.toEvent().apply {
                        this.id = it.recEventId
                    }
                }
                ElementsContext.VOD -> if (it.isLiveStream) {
                    LiveSProgramme()
                } else {
                    VODProgramme()
                }.apply {
                    id = it.deliveryId
                    availabilityStart = it.availabilityStart
                    availabilityEnd = it.availabilityEnd
                    publicationStart = it.visibilityStart
                    publicationEnd = it.visibilityEnd
                    playableList = it.streams
                    // Only HD resolution marks a VOD or LiveS delivery as preferred, so HD wins
                    // whenever the search picks among equals.
                    preferred = it.resolution == Resolution.HD
                    appDetails = it.appDetails
                }
                else -> it.toEvent()
            }
        }
        // A throwaway Content is built with isLaunchContent left at its default, so only the
        // query's prioritizeDeepLink flag can trigger the deep-link search.
        val contentDelivery = findDelivery(Content().apply { this.deliveries = ArrayList(mergedContent) }, query)
        // Matches by deliveryId first, then falls back to a RECORDING item whose recEventId equals
        // the chosen id; a null search result gives null.
        return deliveries.firstOrNull { contentDelivery != null && it.deliveryId == contentDelivery.id }
                ?: deliveries.firstOrNull {
                    contentDelivery != null && it.context == ElementsContext.RECORDING && it.recEventId == contentDelivery.id
                }
    }

    //keeps the deliveries available for OTT, or all of them if none is available
    fun <T : ContentDelivery> filterAvailableForOtt(deliveries: List<T>): List<T> {
        // Example: with three deliveries where none is OTT-available, all three are returned; if
        // one is available, only that one is returned.
        val availableDeliveries = deliveries.filter { deliveryAvailableForOTTUseCase.isAvailableForOtt(it) }
        return if (availableDeliveries.isNotEmpty()) availableDeliveries else deliveries
    }

    private fun <T : ContentDelivery> List<T>.selectPreferredDelivery(): T? {
        if (isEmpty()) {
            return null
        }

        firstOrNull { it.preferred }?.let {
            return it
        }

        // Reached only when no item is preferred, so list order decides.
        return first()
    }

    private fun List<ContentDelivery>.filterVodProgrammes(): ArrayList<VODProgramme> {
        // The copy keeps only VODProgramme items; other delivery types in the list are dropped.
        return ArrayList(this.filterIsInstance<VODProgramme>())
    }
}
