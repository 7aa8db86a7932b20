/*
 * Holds the user's account as public fields that the reply mapping fills in and Java or Kotlin
 * callers read directly. The no-argument constructor leaves every field at its default. The copy
 * constructor carries each field over one by one, and that is how LoginResponse's success
 * constructor takes over a fetched account. Since the class extends GenericResponse, it can go
 * wherever a bare success reply is taken.
 */
package tv.mirada.iris.android.androidinterface.comms

import java.util.Date

import org.json.JSONObject

import tv.iris.logger.model.SondaStatus
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.Endpoint

/**
 * The user's account as the platform returns it. Fields the reply leaves out stay null (or
 * false).
 */
open class UserResponse() : GenericResponse() {

    @JvmField
    var userId: String? = null
    @JvmField
    var name: String? = null
    @JvmField
    var email: String? = null
    @JvmField
    var mobile: String? = null
    @JvmField
    var lastModified: Date? = null
    @JvmField
    var subscriptionDate: Date? = null
    @JvmField
    var subscriberId: String? = null
    @JvmField
    var profileGroup: String? = null
    /**
     * Mutable JSON objects: a copy made by the copy constructor holds these same instances, so a
     * change made through either object shows in both.
     */
    @JvmField
    var profile: JSONObject? = null
    @JvmField
    var settings: JSONObject? = null
    @JvmField
    var sondaStatus: SondaStatus? = null
    @JvmField
    var region: String? = null
    @JvmField
    var partition: String? = null
    @JvmField
    var usage: String? = null
    @JvmField
    var endpoint: Endpoint? = null
    @JvmField
    var favourites: ChannelList? = null
    @JvmField
    var blockedChannels: ChannelList? = null
    @JvmField
    var channelList: ChannelList? = null
    @JvmField
    var secondaryChannelList: ChannelList? = null
    @JvmField
    var operatorList: List<String>? = null
    @JvmField
    var features: List<String>? = null
    /**
     * A plain Boolean, so a reply without it reads as false, while adult and parentalEnabled below
     * are nullable and keep absent apart from false.
     */
    @JvmField
    var vip: Boolean = false
    @JvmField
    var adult: Boolean? = null
    @JvmField
    var parentalEnabled: Boolean? = null
    @JvmField
    var parentalPin: String? = null
    @JvmField
    var skippedProfileCreation: Boolean = false
    @JvmField
    var householdId: String? = null
    @JvmField
    var partnerId: String? = null
    @JvmField
    var accountType: String? = null
    @JvmField
    var accountStatus: String? = null
    @JvmField
    var timezoneId: String? = null
    /**
     * Null when the reply gave no limit, which is not the same as a limit of 0.
     */
    @JvmField
    var deviceLimit: Int? = null

    /**
     * A copy of [other]'s fields; the objects they refer to are shared.
     */
    constructor(other: UserResponse) : this() {
        // Every field is assigned by hand; a field added to the class stays at its default in
        // copies unless it is also assigned here.
        userId = other.userId
        name = other.name
        email = other.email
        mobile = other.mobile
        lastModified = other.lastModified
        subscriptionDate = other.subscriptionDate
        subscriberId = other.subscriberId
        profileGroup = other.profileGroup
        profile = other.profile
        settings = other.settings
        sondaStatus = other.sondaStatus
        region = other.region
        partition = other.partition
        usage = other.usage
        endpoint = other.endpoint
        favourites = other.favourites
        blockedChannels = other.blockedChannels
        channelList = other.channelList
        secondaryChannelList = other.secondaryChannelList
        operatorList = other.operatorList
        features = other.features
        vip = other.vip
        adult = other.adult
        parentalEnabled = other.parentalEnabled
        parentalPin = other.parentalPin
        skippedProfileCreation = other.skippedProfileCreation
        householdId = other.householdId
        partnerId = other.partnerId
        accountType = other.accountType
        accountStatus = other.accountStatus
        timezoneId = other.timezoneId
        deviceLimit = other.deviceLimit
    }
}
