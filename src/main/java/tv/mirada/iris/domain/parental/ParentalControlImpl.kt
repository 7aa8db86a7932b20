package tv.mirada.iris.domain.parental

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.ProfileValidationStrategy
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * Parental control for the active profile. Each profile type has its strategy; the map may be
 * filled after construction. While disabled, or without an active profile whose type has a
 * strategy, only the rating limit applies (and nothing at all while disabled).
 */
class ParentalControlImpl(
    private val enabled: Boolean,
    private val strategies: Map<Profile.Type, ProfileValidationStrategy>,
    private val profileRepository: ProfileRepository,
    private val ratingProvider: RatingProvider,
    private val defaultRating: Int
) : ParentalControl {

    /**
     * The account's rating limit, used for profiles that have none of their own; null when the
     * account has none either.
     */
    fun interface RatingProvider {
        fun getRating(): Int?
    }

    /**
     * The active profile's limit, else the account's, else the default rating.
     */
    override fun getLevel(): Int? = limitFor(profileRepository.getActiveProfile())

    override fun getStatus(vararg assets: ParentalControlBlockable?): BlockingStatus {
        var status = BlockingStatus.NONE
        for (asset in assets) {
            val assetStatus = getAssetStatus(asset)
            if (assetStatus == BlockingStatus.ADULT_DISABLED) {
                return assetStatus
            }
            if (status == BlockingStatus.NONE) {
                status = assetStatus
            }
        }
        return status
    }

    override fun getAssetStatus(blockable: ParentalControlBlockable?): BlockingStatus {
        if (!enabled || blockable == null) {
            return BlockingStatus.NONE
        }
        val profile = profileRepository.getActiveProfile()
        val strategy = profile?.let { strategies[it.type] }
        return if (profile != null && strategy != null) {
            strategy.getAssetStatus(profile, blockable)
        } else {
            getStatusByLevel(levelOf(blockable))
        }
    }

    /**
     * RESTRICTED above the limit of getLevel(), NONE otherwise.
     */
    override fun getStatusByLevel(level: Int?): BlockingStatus {
        val limit = getLevel()
        return if (enabled && level != null && limit != null && level > limit) BlockingStatus.RESTRICTED else BlockingStatus.NONE
    }

    override fun hasBlockingRule(blockable: ParentalControlBlockable?): Boolean =
        getAssetStatus(blockable) != BlockingStatus.NONE

    override fun getStatusForId(id: String?): BlockingStatus = getStatusByLevel(id?.trim()?.toIntOrNull())

    /**
     * The rating rule of the strategies: RESTRICTED when the asset is rated above the profile's
     * limit. It applies only while the profile has parental control on, unless always is true.
     */
    fun getRatingStatus(profile: Profile, blockable: ParentalControlBlockable, always: Boolean = false): BlockingStatus {
        if (!always && !profile.parentalControlEnabled) {
            return BlockingStatus.NONE
        }
        val level = levelOf(blockable) ?: return BlockingStatus.NONE
        val limit = limitFor(profile) ?: return BlockingStatus.NONE
        return if (level > limit) BlockingStatus.RESTRICTED else BlockingStatus.NONE
    }

    /**
     * Adult assets are the ones that flag themselves blocked (an adult channel, a locked
     * delivery).
     */
    fun isAdult(blockable: ParentalControlBlockable): Boolean = blockable.isBlocked == true

    private fun limitFor(profile: Profile?): Int? =
        profile?.parentalRating ?: ratingProvider.getRating() ?: defaultRating

    companion object {
        /**
         * The rating level of a content, of a delivery's content or of a page cell; null for
         * other assets.
         */
        @JvmStatic
        fun levelOf(blockable: ParentalControlBlockable?): Int? = when (blockable) {
            is Content -> blockable.level ?: blockable.parentalRating
            is ContentDelivery -> blockable.content?.let { it.level ?: it.parentalRating }
            is ElementsNode -> blockable.cell.level
            else -> null
        }
    }
}
