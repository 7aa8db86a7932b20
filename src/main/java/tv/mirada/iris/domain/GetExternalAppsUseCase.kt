package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.ExternalAppsProvider

/**
 * The partner apps of the platform, from the external apps provider.
 */
class GetExternalAppsUseCase(private val externalAppsProvider: ExternalAppsProvider)
