/*
 * Runs MakePurchaseTask for a rental product against a backend that is started once for the whole
 * class and stopped after it. Each test gets its own AppDriver, which is stopped after the test. A
 * purchase builds and executes the task, waits until the task hands itself to its callback, and
 * then reads three flags from it. The user logs in first, and the test waits until the user
 * service reports the login before any purchase is made.
 */
package tv.mirada.iris.android.androidcomponents.utility

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * A title's rental bought behind the household PIN, after log-in: a wrong PIN is refused before
 * any request; the right one reaches billing, which answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class MakePurchaseTaskTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    private fun rental() = Product().apply {
        productId = "prod-vod1"
        companyId = "store"
    }

    private fun purchase(pin: String): MakePurchaseTask {
        var finished: MakePurchaseTask? = null
        MakePurchaseTask({ finished = it }, rental(), pin, true).execute()
        // Execute does not block, so this polls until the callback has stored the task; the flags
        // are read only after the task has reported back.
        app.awaitTrue { finished != null }
        return finished!!
    }

    @Test
    fun aWrongPinIsRefusedAndTheRightOneMeetsUnpaidBilling() {
        // Waiting on isLoggedIn matters because the login completes in the background and
        // purchases need a logged-in user.
        app.logIn("ben", "ben123")
        app.awaitTrue { AndroidIrisInterface.userService?.isLoggedIn() == true }

        val wrongPin = purchase("0000")
        // A wrong PIN leaves needsConfirmation true, and neither success nor a network error is
        // set.
        assertEquals(listOf(true, false, false),
            listOf(wrongPin.needsConfirmation, wrongPin.purchaseSucceeded, wrongPin.networkError))

        val unpaid = purchase("4321")
        // The right PIN clears needsConfirmation, yet the purchase does not succeed and no network
        // error is reported, which is how an unpaid answer from billing shows.
        assertEquals(listOf(false, false, false),
            listOf(unpaid.needsConfirmation, unpaid.purchaseSucceeded, unpaid.networkError))
    }
}
