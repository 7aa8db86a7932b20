package tv.mirada.iris.android.shared.brireria.wrapper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrireRiaEventBuilderTest {

    @Test
    fun actionEventStripsNullsAndEmptyMapsButKeepsEmptyListsAndSubsectionsKeepOnlyWhatIsSet() {
        val params = hashMapOf<Any?, Any?>("a" to null, "b" to hashMapOf("c" to null), "d" to emptyList<String>())
        val event = BrireRiaEventBuilder.actionEvent("custom", HashMap(params))
        assertEquals("custom", event["action"])
        assertEquals(mapOf("d" to emptyList<String>()), event["params"])

        assertEquals(mapOf("key" to "home", "type" to "menu"), BrireRiaEventBuilder.subsectionInfo("home", "menu", "", false))
        assertEquals(mapOf("key" to "home", "type" to "menu", "isSubsection" to true, "id" to "7"),
            BrireRiaEventBuilder.subsectionInfo("home", "menu", "7", true))

        val stop = PlaybackEventInfo().apply { errorCode = "NETWORK_TIMEOUT"; playPosition = 5L }
        val details = BrireRiaEventBuilder.playbackDetails(stop)
        assertEquals(mapOf("errorCode" to "NETWORK-TIMEOUT", "reason" to "NETWORK-TIMEOUT"), details["error"])
        assertEquals(mapOf("trickplayMode" to "PLAY"), details["trickplay"])
        assertFalse(details.containsKey("playtime"))
    }
}
