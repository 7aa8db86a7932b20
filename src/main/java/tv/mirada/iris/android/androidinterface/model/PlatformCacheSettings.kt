/*
 * Holds seven cache-related values fixed at construction, and compares, hashes and prints them
 * field by field. Those three methods all handle pvrSelectionCache last, although it is third in
 * the constructor. A companion property supplies the EPG future-days count from configuration.
 */
package tv.mirada.iris.android.androidinterface.model

import tv.mirada.iris.domain.IrisConfigurationUseCase

/**
 * Platform-wide settings relating to cached data.
 */
class PlatformCacheSettings constructor(
    val tonightStartHour: Int,
    val nowInterval: Int,
    val pvrSelectionCache: Boolean,
    val nowPeriodDuration: Int,
    val channelGroupHours: Int,
    val channelGroupOffsetHours: Int,
    val channelGroupOriginHour: Int) {

  /**
   * Returns false for null or any other class, then stops at the first differing field.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PlatformCacheSettings

    if (tonightStartHour != other.tonightStartHour) return false
    if (nowInterval != other.nowInterval) return false
    if (nowPeriodDuration != other.nowPeriodDuration) return false
    if (channelGroupHours != other.channelGroupHours) return false
    if (channelGroupOffsetHours != other.channelGroupOffsetHours) return false
    if (channelGroupOriginHour != other.channelGroupOriginHour) return false
    if (pvrSelectionCache != other.pvrSelectionCache) return false

    return true
  }

  override fun hashCode(): Int {
    var result = tonightStartHour.hashCode()
    result = 31 * result + nowInterval.hashCode()
    result = 31 * result + nowPeriodDuration.hashCode()
    result = 31 * result + channelGroupHours.hashCode()
    result = 31 * result + channelGroupOffsetHours.hashCode()
    result = 31 * result + channelGroupOriginHour.hashCode()
    // The flag adds 1 for true and 0 for false. For example, with every int at 0 and the flag
    // true, the hash is 31*0 + 1 = 1.
    result = 31 * result + (if (pvrSelectionCache) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "PlatformCacheSettings(tonightStartHour=$tonightStartHour, " +
        "nowInterval=$nowInterval, " +
        "nowPeriodDuration=$nowPeriodDuration, " +
        "channelGroupHours=$channelGroupHours, " +
        "channelGroupOffsetHours=$channelGroupOffsetHours, " +
        "channelGroupOriginHour=$channelGroupOriginHour, "+
        "pvrSelectionCache=$pvrSelectionCache)"
  }

  class Builder

  /**
   * epgFutureDays is not cached: each read calls IrisConfigurationUseCase.getInstance().getInt, so
   * a changed configuration value shows up on the next access.
   */
  companion object {

    /**
     * Get the number of days in the future to cache EPG.
     *
     * @return number of days in the future
     */
    @JvmStatic
    val epgFutureDays: Int
      get() = IrisConfigurationUseCase.getInstance().getInt(IrisDynamicConfigurationKey.EPG_FUTURE_DAYS)
  }
}
