/*
 * Converts a ModuleMap to and from the nested map that SerializerUtils writes and reads, with
 * ByteArraySerializer handling the storage around it. writeTo flattens the revision, the modules
 * and the per-status delays under three fixed keys, and readFrom rebuilds a ModuleMap from those
 * same keys. Status delays are keyed by ApplicationStatus constant name. On read, keys that match
 * no constant are dropped, and on write, missing or negative delays are dropped.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.ModuleMap
import tv.mirada.iris.android.androidinterface.service.ApplicationStatus
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getInt
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getOptionalString
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getString
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.readMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.writeMap

class ModuleMapSerializer(dataStorageService: DataStorageService) :
    ByteArraySerializer<ModuleMap>(dataStorageService) {
    /**
     * Returns null only when readMap gives null; otherwise a ModuleMap is built even if its nested
     * maps are empty.
     */
    override fun readFrom(dataInputStream: DataInputStream): ModuleMap? {
        val map = readMap(dataInputStream)
        var moduleMap: ModuleMap? = null
        if (map != null) {
            // The revision is stored under the key "refreshDelayInSeconds", so this key must stay
            // the same as the one writeTo uses for data.revision.
            moduleMap = ModuleMap().apply { revision = getInt("refreshDelayInSeconds", map) }
            moduleMap.modules.putAll(
                getMap("modules", map).mapValues {
                    // Each module keeps its stored key, and only the inner map is turned into a
                    // Module: name is read with getString, while version and rawData may be
                    // absent.
                    it.value.let { module ->
                        Module(
                            getString("name", module),
                            getOptionalString("version", module),
                            getOptionalString("rawData", module)
                        )
                    }
                }
            )
            // A stored key such as a renamed or removed status name matches no constant, so
            // firstOrNull yields null and the entry is skipped.
            getMap("refreshDelayInSecondsByStatus", map).forEach {
                // The value is cast to Number before toInt, so any numeric type the map reader
                // yields is accepted; for example, a stored Long 30 becomes 30.
                ApplicationStatus.values().firstOrNull { status -> status.name == it.key }
                    ?.let { status -> moduleMap.putStatus(status, (it.value as Number).toInt()) }
            }
        }
        return moduleMap
    }

    override fun writeTo(data: ModuleMap, dataOutputStream: DataOutputStream) {
        // The output keeps each module key and stores a null value when modules.get returns null
        // for it.
        val modules = data.modules.keys.associate {
            it to data.modules.get(it)?.let {
                mapOf(
                    "name" to it.name,
                    "version" to it.version,
                    "rawData" to it.rawData
                )
            }
        }
        // A delay of 0 is kept, because only values below zero fail the check; an explicit
        // negative delay is therefore dropped just like a missing one.
        val delaysByStatus = mutableMapOf<String, Int>()
        ApplicationStatus.values().forEach {
            // A missing delay is treated as -1 and left out
            (data.statusMap[it] ?: -1)
                .let { delay -> if (delay >= 0) delaysByStatus[it.name] = delay }
        }

        // These three keys must match the ones readFrom looks up.
        val map = mapOf(
            "refreshDelayInSeconds" to data.revision,
            "modules" to modules,
            "refreshDelayInSecondsByStatus" to delaysByStatus
        )
        writeMap(map, dataOutputStream, false)
    }
}
