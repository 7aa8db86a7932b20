package tv.mirada.iris.android.androidinterface.comms.devicecontent

import tv.mirada.iris.android.androidinterface.model.AppPackageName

/**
 * Enrichment limits per external app, keyed by the app's package name.
 */
data class ExternalAppConfig(val configs: Map<AppPackageName, ExternalAppElementsConfig>)
