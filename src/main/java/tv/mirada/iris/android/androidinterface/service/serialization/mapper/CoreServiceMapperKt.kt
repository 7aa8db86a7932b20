package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Converts a Map to a [CoreService].
 *
 * @return A CoreService object
 */
internal fun Map<String, Any>.toCoreService(): CoreService {
    val coreService = CoreService()

    coreService.id = SerializerUtils.getString("id", this)
    coreService.name = SerializerUtils.getString("name", this)
    // An absent or null hideLogo reads as false.
    coreService.hideLogo = SerializerUtils.getBoolean("hideLogo", this) ?: false

    // Parse corePackages
    coreService.corePackages = SerializerUtils.getList("corePackages", this)
        ?.map { pkgMap -> (pkgMap as Map<String, Any>?)?.toCorePackage() }

    return coreService
}

/**
 * Converts a [CoreService] to a Map.
 *
 * @return A Map representation
 */
internal fun CoreService.toMap(): Map<String, Any?> {
    // Null packages stay as null entries, so list positions are kept. A null corePackages gives a
    // null value, not an empty list.
    val corePackagesList = corePackages
        ?.map { pkg -> pkg?.toMap() }

    return mapOf(
        "id" to id,
        "name" to name,
        "hideLogo" to hideLogo,
        "corePackages" to corePackagesList
    )
}
