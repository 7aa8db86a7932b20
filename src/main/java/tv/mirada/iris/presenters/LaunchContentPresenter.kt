/*
 * Launches partner apps for deliveries and content. Each path resolves AppDetails and shows the
 * empty state when there are none; otherwise it fetches deep-link data through the background
 * executor, and the wireframe then opens it. launchDelivery and launchContent both end in
 * launchApp, and launchContent also rejects expired deliveries.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.AppDetails
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.domain.DeliveryExpiredUseCase
import tv.mirada.iris.domain.GetDeepLinkUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.parental.ParentalControl

class LaunchContentPresenter(
    view: LaunchContentHelper.View,
    private val wireframe: LaunchContentContract.Wireframe,
    private val executor: BackgroundTasksService,
    private val deepLinkUseCase: GetDeepLinkUseCase,
    private val selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    private val parentalControl: ParentalControl,
    private val deliveryExpired: DeliveryExpiredUseCase

) : LaunchContentContract.Presenter {

    /**
     * This assignment compiles only because LaunchContentHelper.View is a subtype of
     * LaunchContentContract.View.
     */
    private val view: LaunchContentContract.View = view

    override fun launchApp(appDetails: AppDetails, origin: NotificationOrigin?) {
        view.showLoading()

        // Three lambdas: the first hides loading, the second fetches the deep-link data, and the
        // third receives that data and opens it with the given origin; when each runs is up to
        // BackgroundTasksService.
        executor.execute(
            {
                view.hideLoading()
            },
            {
                deepLinkUseCase.getDeepLinkData(appDetails)
            },
            { deepLinkData: DeepLinkData ->
                wireframe.openDeepLink(deepLinkData, origin)
            }
        )
    }

    override fun launchDelivery(delivery: ElementsDelivery?, origin: NotificationOrigin?) {
        // apply returns the non-null AppDetails, so the elvis branch runs only when delivery or
        // its appDetails is null.
        delivery?.appDetails?.apply { launchApp(this, origin) } ?: view.showEmptyState()
    }

    override fun launchContent(content: Content?) {
        // The delivery to be shown is launched unless it has expired or names no app.
        val delivery = selectDeliveryToBeShownUseCase.findDeliveryToBeShown(content)
        val appDetails = delivery?.appDetails
        if (appDetails == null || deliveryExpired.isExpired(delivery)) {
            view.showEmptyState()
        } else {
            launchApp(appDetails, null)
        }
    }


}
