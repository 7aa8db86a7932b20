/*
 * Routes ad banner actions to the app navigation manager. Opening a deep link switches the
 * navigation context to AD_BANNER for the duration of the call. It forwards a copy of the link
 * data whose package name is derived from the provider, then restores the earlier context.
 */
package tv.mirada.iris.screens.elements.ads

import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.AdsContract
import tv.mirada.iris.presenters.LaunchContentContract

class AdsWireframe: AdsContract.Wireframe, LaunchContentContract.Wireframe
{
    override fun launchContent(extraInfo: String?)
    {
        // No second argument is passed for content launches.
        Assemblers.navigationManager.launchContent(extraInfo, null)
    }

    override fun openDeepLink(pDeepLinkData: DeepLinkData, origin: NotificationOrigin?)
    {
        // Saved so it can be put back once the deep link call returns.
        val lastContext = Assemblers.navigationManager.navigationContext
        Assemblers.navigationManager.navigationContext = ApplicationNavigationManager.NavigationContext.AD_BANNER

        // Known provider codes map to fixed app package names by exact, case-sensitive match; any
        // other code keeps the package name already in the data.
        Assemblers.navigationManager.openDeepLink(
            DeepLinkData(
                pDeepLinkData.extras,
                pDeepLinkData.provider,
                pDeepLinkData.contentId,
                pDeepLinkData.url,
                when(pDeepLinkData.provider)
                {
                    "NETFLIX" -> "com.netflix.ninja"
                    "FLIXOLE" -> "com.flixole.android"
                    "AMAZON" -> "com.amazon.avod.thirdpartyclient"
                    "DISNEY" -> "com.disney.disneyplus"
                    "STARPLUS" -> "com.disney.starplus"
                    "HBOMAX" -> "com.hbo.hbonow"
                    "STINGRAY" -> "com.stingray.tv.stingraymusic"
                    "VIX" -> "com.univision.prendetv"
                    else -> pDeepLinkData.packageName
                },
                pDeepLinkData.action
            ),
            null
        )

        // Restores the saved context so only this deep link call runs under AD_BANNER.
        Assemblers.navigationManager.navigationContext = lastContext
    }
}
