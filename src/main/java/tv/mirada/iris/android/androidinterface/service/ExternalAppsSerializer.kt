package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.ExternalApp

/**
 * Stores the external apps list under a cache file name.
 */
interface ExternalAppsSerializer : Serializer<List<ExternalApp>>
