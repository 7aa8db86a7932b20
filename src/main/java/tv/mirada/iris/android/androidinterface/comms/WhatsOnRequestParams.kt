package tv.mirada.iris.android.androidinterface.comms

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Category

/**
 * The filter of a "what's on" request: which channels, which time span and which events. Unset
 * values are left out of the request.
 */
class WhatsOnRequestParams {

    var channelListId: String? = null
    var channelIds: List<String>? = null
    var providerId: String? = null
    var startDate: Date? = null
    var endDate: Date? = null
    /** Only events that carry one of the category's tags. */
    var category: Category? = null
    var recordableOnly: Boolean? = null
    var catchUpOnly: Boolean? = null
    var offset: Int? = null
    var limit: Int? = null
}
