/*
 * Carries one scheduled or recorded delivery: its broadcast, availability, visibility and catch-up
 * windows, stream and product lists, bookmark state and recording fields. Only context and
 * deliveryId must be passed; every other field defaults to null or false. The
 * ParentalControlBlockable members are derived from fields, not stored, and toEvent reads a subset
 * of these fields to build an Event.
 */
package tv.mirada.iris.android.androidinterface.model

import java.util.Date

data class ElementsDelivery(
        val context: ElementsContext,
        val deliveryId: String?,
        val broadcastStart: Date? = null,
        val broadcastEnd: Date? = null,
        val availabilityStart: Date? = null,
        val availabilityEnd: Date? = null,
        val visibilityStart: Date? = null,
        val visibilityEnd: Date? = null,
        val isLiveStream: Boolean = false,
        val visibilityCatchupStart: Date? = null,
        val visibilityCatchupEnd: Date? = null,
        val channelId: String? = null,
        val resolution: Resolution? = null,
        val streams: List<Any?>? = null,
        val startOverStreams: List<Any?>? = null,
        val catchupStreams: List<Any?>? = null,
        val products: List<Any?>? = null,
        val bookmarkId: Int? = null,
        val bookmarkProgress: Int? = null,
        val recEventId: String? = null,
        val recParentId: String? = null,
        val recStatus: Int? = null,
        val recActive: Boolean? = null,
        val recExpiration: String? = null,
        val recLastModified: String? = null,
        val recErrorCode: String? = null,
        val recWatched: Boolean? = null,
        val recProtected: Boolean? = null,
        val recDeviceId: String? = null,
        val recType: String? = null,
        val appDetails: AppDetails? = null,
        val bookmarkLastUpdated: Date? = null
): ParentalControlBlockable {

    /**
     * Title comes from channelId, so it is a channel id rather than a programme name, and it is
     * null whenever channelId is.
     */
    override val title: String?
        get() = channelId

    override val deepLinkData: DeepLinkData? get() = appDetails?.deepLinkData

    /**
     * Always null, as is sortOrder below; no blocking state is derived from the delivery.
     */
    override val isBlocked: Boolean? get() = null

    override val sortOrder: Int? get() = null

}
