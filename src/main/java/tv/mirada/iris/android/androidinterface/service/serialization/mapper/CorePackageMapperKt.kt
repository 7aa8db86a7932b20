/*
 * Converts CorePackage objects to and from String-keyed maps, one extension function per
 * direction. Both functions use the same six keys (id, name, levelType, level, context and
 * hideLogo), so a key renamed in one must also be renamed in the other.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.CorePackage
import tv.mirada.iris.android.androidinterface.model.PackageLevelType
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Converts a Map to a [CorePackage].
 *
 * @return A CorePackage object
 */
internal fun Map<String, Any>.toCorePackage(): CorePackage {
    val corePackage = CorePackage()

    corePackage.id = SerializerUtils.getString("id", this)
    corePackage.name = SerializerUtils.getString("name", this)
    corePackage.levelType = SerializerUtils.getEnum(this, "levelType", PackageLevelType::class.java)
    corePackage.level = SerializerUtils.getInt("level", this)
    corePackage.context = SerializerUtils.getString("context", this)
    // A null result from getBoolean becomes false rather than leaving hideLogo null.
    corePackage.hideLogo = SerializerUtils.getBoolean("hideLogo", this) ?: false

    return corePackage
}

/**
 * Converts a [CorePackage] to a Map.
 *
 * @return A Map representation
 */
internal fun CorePackage.toMap(): Map<String, Any?> {
    // levelType is written as its enum constant name, or null when it is unset; the other fields
    // go in as held.
    return mapOf(
        "id" to id,
        "name" to name,
        "levelType" to levelType?.name,
        "level" to level,
        "context" to context,
        "hideLogo" to hideLogo
    )
}
