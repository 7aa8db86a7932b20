/*
 * Calls BrireRiaEventBuilder's static builders directly and checks the maps they return; no
 * service or network is involved. actionEvent puts the action name and the pruned parameters under
 * "action" and "params", and the other builders each turn one model object into a map holding only
 * what is set, or null when given null. The checks fix how pruning works, the order in which a
 * product's commercial type is chosen, and which subscription package wins when both kinds are
 * present.
 */
package tv.mirada.iris.android.shared.brireria.wrapper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.model.CorePackage
import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage

@RunWith(RobolectricTestRunner::class)
class BrireRiaEventBuilderTest {

    @Test
    fun actionEventStripsNullsAndEmptyMapsButKeepsEmptyListsAndSubsectionsKeepOnlyWhatIsSet() {
        // Pruning drops "a" because it is null and "b" because its only entry is null, but keeps
        // the empty list under "d".
        val params = hashMapOf<Any?, Any?>("a" to null, "b" to hashMapOf("c" to null), "d" to emptyList<String>())
        val event = BrireRiaEventBuilder.actionEvent("custom", HashMap(params))
        assertEquals("custom", event["action"])
        assertEquals(mapOf("d" to emptyList<String>()), event["params"])

        // With the flag false, the empty id and the isSubsection key are both left out.
        assertEquals(mapOf("key" to "home", "type" to "menu"), BrireRiaEventBuilder.subsectionInfo("home", "menu", "", false))
        // With the flag true, isSubsection and the id are both added.
        assertEquals(mapOf("key" to "home", "type" to "menu", "isSubsection" to true, "id" to "7"),
            BrireRiaEventBuilder.subsectionInfo("home", "menu", "7", true))

        // Only an error code and a position are set; no trickplay mode is given.
        val stop = PlaybackEventInfo().apply { errorCode = "NETWORK_TIMEOUT"; playPosition = 5L }
        val details = BrireRiaEventBuilder.playbackDetails(stop)
        // Underscores in the code become hyphens, and the same value is given as both errorCode
        // and reason.
        assertEquals(mapOf("errorCode" to "NETWORK-TIMEOUT", "reason" to "NETWORK-TIMEOUT"), details["error"])
        // The trickplay mode comes out as PLAY although none was set.
        assertEquals(mapOf("trickplayMode" to "PLAY"), details["trickplay"])
        // The play position alone produces no playtime entry.
        assertFalse(details.containsKey("playtime"))
    }

    @Test
    fun productCommercialTypeFollowsTheOrderedChecksAndAnUnparsableRentalPeriodIsDropped() {
        fun product(purchase: String?, content: String?, details: Any? = null, period: String? = null) =
            Product().apply { purchaseType = purchase; contentType = content; subscriptionDetails = details; rentalPeriod = period }
        fun type(purchase: String?, content: String?, details: Any? = null) =
            BrireRiaEventBuilder.productAttributes(product(purchase, content, details))["commercialType"]
        // The type follows from purchase type, content type and subscription details: RENTAL with
        // PPV gives PPV, RENTAL with VOD gives TVOD, FREE gives FVOD whatever the content,
        // SUBSCRIPTION with VOD gives SVOD only when details are present and FVOD without them,
        // RENTAL with PACKAGE gives GVOD, and SUBSCRIPTION with PACKAGE gives FVOD even with
        // details.
        assertEquals("PPV", type("RENTAL", "PPV"))
        assertEquals("TVOD", type("RENTAL", "VOD"))
        assertEquals("FVOD", type("FREE", "PPV"))
        assertEquals("SVOD", type("SUBSCRIPTION", "VOD", Any()))
        assertEquals("FVOD", type("SUBSCRIPTION", "VOD"))
        assertEquals("GVOD", type("RENTAL", "PACKAGE"))
        assertEquals("FVOD", type("SUBSCRIPTION", "PACKAGE", Any()))
        // A null product yields null, not an empty map.
        assertNull(BrireRiaEventBuilder.productAttributes(null))

        // A numeric period string is parsed to a Float, so "48" becomes 48.0f.
        assertEquals(48.0f, BrireRiaEventBuilder.productAttributes(product("RENTAL", "VOD", period = "48"))["rentalPeriod"])
        val unparsable = BrireRiaEventBuilder.productAttributes(product("RENTAL", "VOD", period = "two days"))
        // An unparsable period keeps its key with a null value.
        assertTrue(unparsable.containsKey("rentalPeriod") && unparsable["rentalPeriod"] == null)
        // actionEvent's null pruning then removes that key, so it never reaches a sent event.
        assertFalse((BrireRiaEventBuilder.actionEvent("p", unparsable)["params"] as Map<*, *>).containsKey("rentalPeriod"))
        // With no period given, the key is absent rather than null.
        assertFalse(BrireRiaEventBuilder.productAttributes(product("FREE", null)).containsKey("rentalPeriod"))
    }

    @Test
    fun subscriptionCorePackageWinsOverTheOperatorPackageWhoseFractionalPriceIsCut() {
        val service = CoreService().apply { id = "s1"; name = "Sports" }
        val core = CorePackage().apply { id = "cp1"; name = "Core" }
        val operator = OperatorPackage().apply { name = "op1"; description = "Operator"; price = 9.99 }
        // With a core package and an operator package both set, only the core service and core
        // package are reported, typed CORE_PACKAGE.
        val both = BrireRiaEventBuilder.subscriptionAttributes(Subscription().apply {
            coreService = service; corePackage = core; operatorPackage = operator
        })
        assertEquals(mapOf("subscriptionServiceId" to "s1", "subscriptionServiceName" to "Sports",
            "subscriptionPackageId" to "cp1", "subscriptionPackageName" to "Core", "type" to "CORE_PACKAGE"), both)
        // An operator package alone sends its name as the id and its description as the name, and
        // the price 9.99 is cut to the Int 9, not rounded up to 10.
        assertEquals(mapOf("subscriptionPackageId" to "op1", "subscriptionPackageName" to "Operator",
            "type" to "OPERATOR_PACKAGE", "price" to 9),
            BrireRiaEventBuilder.subscriptionAttributes(Subscription().apply { operatorPackage = operator }))
        // An empty subscription yields an empty map; a null one yields null.
        assertTrue(BrireRiaEventBuilder.subscriptionAttributes(Subscription()).isEmpty())
        assertNull(BrireRiaEventBuilder.subscriptionAttributes(null))
    }
}
