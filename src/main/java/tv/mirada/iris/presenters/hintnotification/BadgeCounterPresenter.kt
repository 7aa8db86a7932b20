package tv.mirada.iris.presenters.hintnotification

import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.domain.IrisNotificationsUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase

/**
 * Feeds the badge with the notifications service's badge count while started: on start and on
 * every notification of the notifications service or of the dynamic configuration. With push
 * notifications switched off in the configuration, or no count, the badge is empty.
 */
class BadgeCounterPresenter(
    private val view: BadgeCounterContract.View,
    private val notificationsUseCase: IrisNotificationsUseCase,
    private val notificationsRegistration: SingleServiceListenerRegistrationUseCase,
    private val configurationRegistration: SingleServiceListenerRegistrationUseCase,
    private val configuration: DynamicConfigurationService
) : ServiceNotificationListener {

    fun start() {
        notificationsRegistration.registerListener(this)
        configurationRegistration.registerListener(this)
        showCount()
    }

    fun stop() {
        notificationsRegistration.removeListener(this)
        configurationRegistration.removeListener(this)
    }

    override fun onServiceNotification(serviceName: String, type: String) {
        showCount()
    }

    private fun showCount() {
        val enabled = configuration.hasConfiguration(IrisDynamicConfigurationKey.PUSH_ENABLED)
        val count = notificationsUseCase.repository.getNotificationsData().badgeCount
        view.showCount(if (enabled && count > 0) count.toString() else "")
    }
}
