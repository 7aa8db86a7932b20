/*
 * Carries out the navigation requests of the MyDownloads screen through a fragment that it holds
 * only weakly. Opening an operator package sends a local broadcast built by
 * OperatorPackageFragment.createIntent, so a receiver elsewhere does the navigation. Playback
 * creates a new PlayerHelper on every call.
 */
package tv.mirada.iris.screens.mydownloads

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import tv.mirada.iris.android.androidcomponents.utility.PlayerHelper
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.televisa.utility.PlayerHelperListenerImplementation
import tv.mirada.iris.screens.operatorpackage.OperatorPackageFragment

class MyDownloadsWireframe(fragment: Fragment) : MyDownloadsContract.Wireframe {

    /**
     * A weak reference, so the wireframe does not keep a finished fragment in memory.
     */
    private val fragmentRef = WeakReference(fragment)

    override fun navigateToOperatorPackage(operatorPackage: OperatorPackage) {
        // Once the fragment has been collected, the request is silently dropped.
        val fragment = fragmentRef.get() ?: return
        LocalBroadcastManager.getInstance(fragment.requireContext())
            .sendBroadcast(OperatorPackageFragment.createIntent(operatorPackage))
    }

    override fun openContentDelivery(
        contentDelivery: ContentDelivery,
        deliveryId: String
    ) {
        // Same rule as above: with no fragment there is nothing to play from.
        val fragment = fragmentRef.get() ?: return
        PlayerHelper(
            fragment,
            PlayerHelperListenerImplementation(),
            null
        ).playContent(contentDelivery, deliveryId, null)
    }
}
