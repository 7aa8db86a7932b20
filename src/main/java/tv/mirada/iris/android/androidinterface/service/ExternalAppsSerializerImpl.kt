package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream

import tv.mirada.iris.android.androidinterface.model.ExternalApp
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Stores the external apps as one map holding the "apps" list; each app is a map of its
 * packageId and parentalRating.
 */
class ExternalAppsSerializerImpl(dataStorageService: DataStorageService) :
    ByteArraySerializer<List<ExternalApp>>(dataStorageService), ExternalAppsSerializer {

    /**
     * Null when nothing readable is stored.
     */
    override fun readFrom(inStream: DataInputStream): List<ExternalApp>? {
        val map = SerializerUtils.readMap(inStream) ?: return null
        return SerializerUtils.getList("apps", map)?.map {
            ExternalApp(
                SerializerUtils.getRequiredString("packageId", it),
                SerializerUtils.getIntOrNull("parentalRating", it)
            )
        }
    }

    override fun writeTo(obj: List<ExternalApp>, outStream: DataOutputStream) {
        SerializerUtils.writeMap(
            mapOf(
                "apps" to obj.map { mapOf("packageId" to it.packageId, "parentalRating" to it.parentalRating) }
            ),
            outStream,
            true
        )
    }
}
