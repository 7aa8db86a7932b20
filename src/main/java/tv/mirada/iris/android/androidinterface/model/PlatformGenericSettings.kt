/*
 * Holds an app version, an app name, an adult content filter flag and nineteen service-enabled
 * flags, all fixed at construction. equals, hashCode and toString each walk the same twenty-two
 * fields in constructor order. Two instances built from the same values therefore compare equal
 * and share a hash. Any new constructor field has to be added to all three methods, or instances
 * that differ only in that field will compare equal and print alike.
 */
package tv.mirada.iris.android.androidinterface.model

/**
 * Platform-wide settings relating to broad features and service activation.
 */
class PlatformGenericSettings constructor(
    val appVersionString: String?,
    val appNameString: String,
    val adultContentFilter: Boolean,
    val channelServiceEnabled: Boolean,
    val genreServiceEnabled: Boolean,
    val contentServiceEnabled: Boolean,
    val eventServiceEnabled: Boolean,
    val recordingServiceEnabled: Boolean,
    val deviceServiceEnabled: Boolean,
    val purchaseServiceEnabled: Boolean,
    val bookmarkServiceEnabled: Boolean,
    val compatibilityServiceEnabled: Boolean,
    val playableServiceEnabled: Boolean,
    val subscriptionsServiceEnabled: Boolean,
    val playbackConcurrencyServiceEnabled: Boolean,
    val errorMessagesServiceEnabled: Boolean,
    val operatorInvoiceServiceEnabled: Boolean,
    val mosaicServiceEnabled: Boolean,
    val vouchersServiceEnabled: Boolean,
    val downloadServiceEnabled: Boolean,
    val deepLinkServiceEnabled: Boolean,
    val virtualChannelsServiceEnabled: Boolean) {

  /**
   * Stops at the first field that differs, so fields later in the list are not compared once a
   * difference is found.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The javaClass comparison also rejects null, because null?.javaClass is null and never
    // matches this class.
    if (other?.javaClass != javaClass) return false

    other as PlatformGenericSettings

    // Kotlin's != on the nullable String treats two nulls as equal and calls equals when the left
    // side is non-null.
    if (appVersionString != other.appVersionString) return false
    if (appNameString != other.appNameString) return false
    if (adultContentFilter != other.adultContentFilter) return false
    if (channelServiceEnabled != other.channelServiceEnabled) return false
    if (genreServiceEnabled != other.genreServiceEnabled) return false
    if (contentServiceEnabled != other.contentServiceEnabled) return false
    if (eventServiceEnabled != other.eventServiceEnabled) return false
    if (recordingServiceEnabled != other.recordingServiceEnabled) return false
    if (deviceServiceEnabled != other.deviceServiceEnabled) return false
    if (purchaseServiceEnabled != other.purchaseServiceEnabled) return false
    if (bookmarkServiceEnabled != other.bookmarkServiceEnabled) return false
    if (compatibilityServiceEnabled != other.compatibilityServiceEnabled) return false
    if (playableServiceEnabled != other.playableServiceEnabled) return false
    if (subscriptionsServiceEnabled != other.subscriptionsServiceEnabled) return false
    if (playbackConcurrencyServiceEnabled != other.playbackConcurrencyServiceEnabled) return false
    if (errorMessagesServiceEnabled != other.errorMessagesServiceEnabled) return false
    if (operatorInvoiceServiceEnabled != other.operatorInvoiceServiceEnabled) return false
    if (mosaicServiceEnabled != other.mosaicServiceEnabled) return false
    if (vouchersServiceEnabled != other.vouchersServiceEnabled) return false
    if (downloadServiceEnabled != other.downloadServiceEnabled) return false
    if (deepLinkServiceEnabled != other.deepLinkServiceEnabled) return false
    if (virtualChannelsServiceEnabled != other.virtualChannelsServiceEnabled) return false

    return true
  }

  override fun hashCode(): Int {
    // A null appVersionString seeds the hash with 0 instead of throwing.
    var result = appVersionString?.hashCode() ?: 0
    result = 31 * result + appNameString.hashCode()
    // Each flag multiplies the running value by 31 and adds 1 for true or 0 for false, so line
    // order matters. For example, starting from seed 0 and a name hash h, the value after the name
    // line is h. With adultContentFilter true it becomes 31*h + 1. Swapping two flag lines changes
    // the hash of instances whose flags differ.
    result = 31 * result + (if (adultContentFilter) 1 else 0)
    result = 31 * result + (if (channelServiceEnabled) 1 else 0)
    result = 31 * result + (if (genreServiceEnabled) 1 else 0)
    result = 31 * result + (if (contentServiceEnabled) 1 else 0)
    result = 31 * result + (if (eventServiceEnabled) 1 else 0)
    result = 31 * result + (if (recordingServiceEnabled) 1 else 0)
    result = 31 * result + (if (deviceServiceEnabled) 1 else 0)
    result = 31 * result + (if (purchaseServiceEnabled) 1 else 0)
    result = 31 * result + (if (bookmarkServiceEnabled) 1 else 0)
    result = 31 * result + (if (compatibilityServiceEnabled) 1 else 0)
    result = 31 * result + (if (playableServiceEnabled) 1 else 0)
    result = 31 * result + (if (subscriptionsServiceEnabled) 1 else 0)
    result = 31 * result + (if (playbackConcurrencyServiceEnabled) 1 else 0)
    result = 31 * result + (if (errorMessagesServiceEnabled) 1 else 0)
    result = 31 * result + (if (operatorInvoiceServiceEnabled) 1 else 0)
    result = 31 * result + (if (mosaicServiceEnabled) 1 else 0)
    result = 31 * result + (if (vouchersServiceEnabled) 1 else 0)
    result = 31 * result + (if (downloadServiceEnabled) 1 else 0)
    result = 31 * result + (if (deepLinkServiceEnabled) 1 else 0)
    // Int multiplication wraps on overflow, so the result may be negative. Only equal instances
    // are required to produce the same value.
    result = 31 * result + (if (virtualChannelsServiceEnabled) 1 else 0)
    return result
  }

  /**
   * Concatenates every field in constructor order; a null appVersionString prints as null, and
   * each flag prints as true or false.
   */
  override fun toString(): String {
    return "PlatformGenericSettings(appVersionString=$appVersionString, " +
        "appNameString=$appNameString, " +
        "adultContentFilter=$adultContentFilter, " +
        "channelServiceEnabled=$channelServiceEnabled, " +
        "genreServiceEnabled=$genreServiceEnabled, " +
        "contentServiceEnabled=$contentServiceEnabled, " +
        "eventServiceEnabled=$eventServiceEnabled, " +
        "recordingServiceEnabled=$recordingServiceEnabled, " +
        "deviceServiceEnabled=$deviceServiceEnabled, " +
        "purchaseServiceEnabled=$purchaseServiceEnabled, " +
        "bookmarkServiceEnabled=$bookmarkServiceEnabled, " +
        "compatibilityServiceEnabled=$compatibilityServiceEnabled, " +
        "playableServiceEnabled=$playableServiceEnabled, " +
        "subscriptionsServiceEnabled=$subscriptionsServiceEnabled, " +
        "playbackConcurrencyServiceEnabled=$playbackConcurrencyServiceEnabled, " +
        "errorMessagesServiceEnabled=$errorMessagesServiceEnabled, " +
        "operatorInvoiceServiceEnabled=$operatorInvoiceServiceEnabled, " +
        "mosaicServiceEnabled=$mosaicServiceEnabled, " +
        "vouchersServiceEnabled=$vouchersServiceEnabled, " +
        "downloadServiceEnabled=$downloadServiceEnabled, " +
        "deepLinkServiceEnabled=$deepLinkServiceEnabled, " +
        "virtualChannelsServiceEnabled=$virtualChannelsServiceEnabled)"
  }

  class Builder
}
