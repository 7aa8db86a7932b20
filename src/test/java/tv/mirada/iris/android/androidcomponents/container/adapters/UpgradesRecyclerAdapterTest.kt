/*
 * Checks how UpgradesRecyclerAdapter lays out a mixed list of operator packages: tiers come first
 * and add-ons after, each group under one title row and sorted by rising price.
 */
package tv.mirada.iris.android.androidcomponents.container.adapters

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.PackageLevelType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage

/** The upgrades grid's order: tiers under their title, then add-ons under theirs, the cheaper first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpgradesRecyclerAdapterTest {

    /**
     * Sets only name, level and price; every other field keeps the value OperatorPackage() gives
     * it.
     */
    private fun pack(name: String, level: PackageLevelType, price: Double) = OperatorPackage().apply {
        this.name = name
        this.level = level
        this.price = price
    }

    @Test
    fun tiersThenAddOnsEachUnderOneTitleCheaperFirst() {
        // A set-up activity is built because the adapter's constructor takes one.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = UpgradesRecyclerAdapter(activity)
        // The input mixes levels and is out of price order within each level.
        val packages = arrayListOf(
            pack("sports", PackageLevelType.ADDON, 9.99),
            pack("max", PackageLevelType.TIER, 29.99),
            pack("basic", PackageLevelType.TIER, 19.99),
            pack("films", PackageLevelType.ADDON, 4.99)
        )
        // Four packages plus two titles give itemCount 6: title, basic, max, title, films, sports.
        adapter.setOperatorPackages(packages)
        // 0 is a title, 1 a package.
        assertEquals(listOf(0, 1, 1, 0, 1, 1), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // setOperatorPackages sorts the passed list itself: tiers 19.99 then 29.99, then add-ons
        // 4.99 then 9.99.
        assertEquals(listOf("basic", "max", "films", "sports"), packages.map { it.name })
    }
}
