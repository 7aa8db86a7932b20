/*
 * Builds ParentalControlImpl by hand. Its ProfileRepository is a JDK dynamic proxy that answers
 * only getActiveProfile, and its strategies are an EnumMap filled only after the control exists,
 * because each strategy takes the control. The tests ask getAssetStatus about contents carrying a
 * parentalRating and about home-page cells, and check the BlockingStatus against the profile's
 * type, limit, control flag and adult flag. When no profile is active, the account limit decides
 * instead. The last test wraps the control in two override classes.
 */
package tv.mirada.iris.domain.parental

import java.lang.reflect.Proxy
import java.util.EnumMap
import org.junit.Assert.assertEquals
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.ProfileValidationStrategy
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.parental.SeriesEpisodeParentalControlOverride
import tv.mirada.iris.presenters.parental.UnlockedChannelEventParentalOverride

/** The parental rules: a rating against the active profile's limit (or the account's), and adult assets. */
class ParentalControlRulesTest {

    /**
     * Among the positional arguments, type is the sixth, the limit the seventh, the control flag
     * the ninth and the adult flag the thirteenth; all others stay fixed.
     */
    private fun profile(type: Profile.Type, limit: Int?, control: Boolean, adult: Boolean = false) = Profile(
        "p", null, null, "P", "2025-01-01T00:00:00.000Z", type, limit, null, control, false, null, false, adult, false,
        false, emptyList(), null
    )

    /** Parental control as the application builds it, for [active] and an account limit of [accountLimit]. */
    private fun control(active: Profile?, accountLimit: Int? = null, enabled: Boolean = true): ParentalControlImpl {
        // Every repository call other than getActiveProfile returns null.
        val repository = Proxy.newProxyInstance(ProfileRepository::class.java.classLoader, arrayOf(ProfileRepository::class.java)) { _, method, _ ->
            if (method.name == "getActiveProfile") active else null
        } as ProfileRepository
        val strategies: MutableMap<Profile.Type, ProfileValidationStrategy> = EnumMap(Profile.Type::class.java)
        // The account limit is passed as a lambda, so each call reads the accountLimit given here.
        val control = ParentalControlImpl(enabled, strategies, repository, { accountLimit }, 18)
        // Filled only now because each strategy needs the control it belongs to.
        strategies[Profile.Type.ADULT] = AdultStrategy(control)
        strategies[Profile.Type.MINOR] = MinorStrategy(control, null, false)
        return control
    }

    /**
     * A content with only a parental rating set.
     */
    private fun rated(rating: Int) = Content().apply { parentalRating = rating }

    /**
     * Any cell type serves, since the tests vary only the rating and the adult flag.
     */
    private fun cell(rating: Int?, adult: Boolean = false) =
        ElementsNode(ElementsCell(ElementsCell.Type.values().first(), 0, parentalRating = rating, isAdult = adult), null, ElementsNode.State.NONE)

    @Test
    fun aTitleRatedAboveTheProfileLimitNeedsThePinAndOneAtTheLimitDoesNot() {
        val adult = control(profile(Profile.Type.ADULT, 12, control = true))
        // 16 is above the limit of 12, so the title is restricted.
        assertEquals(BlockingStatus.RESTRICTED, adult.getAssetStatus(rated(16)))
        assertEquals(true, adult.getAssetStatus(rated(16)).requiresPin)
        // A rating equal to the limit (12) passes.
        assertEquals(BlockingStatus.NONE, adult.getAssetStatus(rated(12)))
        // A home page cell is judged by its own rating.
        assertEquals(BlockingStatus.RESTRICTED, adult.getAssetStatus(cell(16)))
        // A cell with no rating is not blocked.
        assertEquals(BlockingStatus.NONE, adult.getAssetStatus(cell(null)))
    }

    @Test
    fun theLimitAppliesToAnAdultProfileOnlyWithParentalControlOnAndToAMinorProfileAlways() {
        // An adult profile with its control flag off ignores its limit.
        assertEquals(BlockingStatus.NONE, control(profile(Profile.Type.ADULT, 12, control = false)).getAssetStatus(rated(16)))
        // A minor profile applies its limit of 7 to 12 even with the flag off.
        assertEquals(BlockingStatus.RESTRICTED, control(profile(Profile.Type.MINOR, 7, control = false)).getAssetStatus(rated(12)))
    }

    @Test
    fun adultAssetsAskForThePinWhereTheProfileAllowsThemAndAreDisabledElsewhere() {
        // Adult content on a profile that allows it asks for the PIN (ADULT).
        assertEquals(BlockingStatus.ADULT, control(profile(Profile.Type.ADULT, 18, control = false, adult = true)).getAssetStatus(cell(0, adult = true)))
        assertEquals(BlockingStatus.ADULT_DISABLED, control(profile(Profile.Type.ADULT, 18, control = false)).getAssetStatus(cell(0, adult = true)))
        // A minor profile gets ADULT_DISABLED even with the adult flag set.
        assertEquals(BlockingStatus.ADULT_DISABLED, control(profile(Profile.Type.MINOR, 7, control = true, adult = true)).getAssetStatus(cell(0, adult = true)))
        assertEquals(false, BlockingStatus.ADULT_DISABLED.requiresPin)
    }

    @Test
    fun withoutAnActiveProfileTheAccountLimitAppliesAndWithParentalControlOffNothingIsBlocked() {
        // With no active profile the account limit of 12 blocks 16, and with no account limit even
        // 18 passes.
        assertEquals(BlockingStatus.RESTRICTED, control(null, accountLimit = 12).getAssetStatus(rated(16)))
        assertEquals(BlockingStatus.NONE, control(null).getAssetStatus(rated(18)))
        // With parental control disabled, even a minor profile with its control flag on lets 18
        // through.
        assertEquals(BlockingStatus.NONE, control(profile(Profile.Type.MINOR, 7, control = true), enabled = false).getAssetStatus(rated(18)))
    }

    @Test
    fun aTitleUnlockedWithThePinLetsItselfThroughAndKeepsAnotherAboveTheLimitBlocked() {
        val adult = control(profile(Profile.Type.ADULT, 12, control = true))
        val film = rated(16).apply { id = "film" }
        val other = rated(16).apply { id = "other" }
        // Neither override lets "other" through: one unlocks only the film, the other is given no
        // channel event.
        for (unlocked in listOf(SeriesEpisodeParentalControlOverride(adult, film), UnlockedChannelEventParentalOverride(adult, null))) {
            assertEquals(BlockingStatus.RESTRICTED, unlocked.getStatus(other))
        }
        // The series override lets through the content it was built with.
        assertEquals(BlockingStatus.NONE, SeriesEpisodeParentalControlOverride(adult, film).getStatus(film))
    }
}
