package unnamed

import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage

/**
 * The order of a list chosen by [index]:
 * 6, operator packages (the upgrades grid): tiers before add-ons (a package without a level last),
 * then the cheaper first, then by name;
 * 7, purchases (the rentals list): the one that ends first comes first, one without an end last.
 */
class OperatorPackageComparator(private val index: Int) : Comparator<Any?> {

    override fun compare(first: Any?, second: Any?): Int = when (index) {
        6 -> comparePackages(first as OperatorPackage, second as OperatorPackage)
        7 -> comparePurchases(first as Purchase, second as Purchase)
        else -> throw IllegalArgumentException("Unknown order $index")
    }

    private fun comparePackages(first: OperatorPackage, second: OperatorPackage): Int =
        compareValuesBy(first, second,
            { it.level?.ordinal ?: Int.MAX_VALUE },
            { it.price },
            { it.name })

    private fun comparePurchases(first: Purchase, second: Purchase): Int =
        compareValuesBy(first, second,
            { it.end == null },
            { it.end })
}
