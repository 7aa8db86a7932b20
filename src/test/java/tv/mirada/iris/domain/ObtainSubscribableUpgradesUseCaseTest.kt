/*
 * Checks the upgrade-list use case in two ways. The first runs end to end, logging in against the
 * shared backend and waiting until the subscriptions service has delivered the user's packages.
 * The second calls the static buildUpgradeList directly on hand-built package types. That direct
 * test shows the rule: broadcast packages come first, then those of the first remaining type,
 * names are not repeated, and the broadcast type is removed from the caller's mutable list.
 */
package tv.mirada.iris.domain

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackageType
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/** The upgrades offered to the signed-in user, and the rule that picks them from the package types. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ObtainSubscribableUpgradesUseCaseTest {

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

    /**
     * Nullable because only the first test starts an app; stopApp skips the stop when none was
     * started.
     */
    private var app: AppDriver? = null

    @After
    fun stopApp() {
        app?.stop()
    }

    @Test
    fun theUpgradesOfferedAreThePackagesTheUserHasNot() {
        // Stored in the field as well, so @After can stop it even when an assertion fails.
        val app = AppDriver().also { this.app = it }
        app.logIn("ben", "ben123")
        app.awaitTrue { AndroidIrisInterface.userService?.isLoggedIn() == true }
        // The user's packages arrive after the log-in.
        app.awaitTrue { ObtainSubscribableUpgradesUseCase(AndroidIrisInterface.subscriptionsService).subscribableUpgrades.value != null }
        // A fresh use case over the same service reads the packages that have arrived by then.
        val result = ObtainSubscribableUpgradesUseCase(AndroidIrisInterface.subscriptionsService).subscribableUpgrades
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("pkg-basic", "pkg-premium", "pkg-downloads", "pkg-downloads-family"), (result.value as List<OperatorPackage>).map { it.name })
    }

    /**
     * A package with nothing but a name, enough here because the tests compare only names.
     */
    private fun pack(name: String) = OperatorPackage().apply { this.name = name }

    private fun type(name: String, vararg packages: String) = OperatorPackageType().apply {
        this.name = name
        this.packages = packages.map { pack(it) }.toTypedArray()
    }

    @Test
    fun broadcastPackagesComeFirstThenTheFirstOtherTypeWithoutRepeatedNames() {
        // VOD also lists b (already in BROADCAST) and v1 twice, and DNP is a second other type.
        // The result a, b, v1, v2 keeps b once, v1 once, and leaves out DNP's d.
        val types = mutableListOf(type("VOD", "b", "v1", "v1", "v2"), type("BROADCAST", "a", "b"), type("DNP", "d"))
        val upgrades = ObtainSubscribableUpgradesUseCase.buildUpgradeList(types)
        assertEquals(listOf("a", "b", "v1", "v2"), upgrades.map { it.name })
        // The broadcast type was taken out of the caller's list.
        assertEquals(listOf("VOD", "DNP"), types.map { it.name })
    }
}
