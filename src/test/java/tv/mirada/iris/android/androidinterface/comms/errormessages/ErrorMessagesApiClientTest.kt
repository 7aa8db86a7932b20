/*
 * Fetches error texts through ErrorMessagesApiClient after init, using a language provider set to
 * "eng". The result is a map from each error code to its texts, keyed by an upper-case language
 * code.
 */
package tv.mirada.iris.android.androidinterface.comms.errormessages

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl

/** The app's error texts in its language, from the stand-in's catalogue. */
class ErrorMessagesApiClientTest {

    @get:Rule
    val backend = StandIn()

    @Test
    fun messagesComeInTheAppLanguageForAndroid() {
        val client = ErrorMessagesApiClient(Iso3CodeLanguageProviderImpl("eng"), backend.factory(MessagesListRetrofitService::class.java))
        // init is called before fetchMessages; the test does not call fetchMessages without it.
        client.init()

        val messages = client.fetchMessages(null).data as Map<*, *>

        // The provider is given "eng", but the inner maps are keyed by "ENG".
        assertEquals(mapOf("LOGIN_FAILED" to mapOf("ENG" to "Wrong user name or password"),
            "PURCHASE_REFUSED" to mapOf("ENG" to "The purchase could not be paid")), messages)
    }
}
