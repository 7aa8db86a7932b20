package tv.mirada.iris.android.androidinterface.model

import java.util.EnumMap
import java.util.HashMap

import tv.mirada.iris.android.androidinterface.service.ApplicationStatus

/**
 * Equality and hashCode both use modules, revision and statusMap, so changing any of them alters
 * the hash of an instance already stored in a hash collection.
 */
class ModuleMap {

    @JvmField val modules = HashMap<String, Module>()
    val statusMap = EnumMap<ApplicationStatus, Int>(ApplicationStatus::class.java)
    @JvmField var revision: Int = 0

    /**
     * Keeps one revision per status; a second call for the same status overwrites the earlier one.
     */
    fun putStatus(status: ApplicationStatus, revision: Int) {
        statusMap[status] = revision
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ModuleMap

        if (modules != other.modules) return false
        if (revision != other.revision) return false
        if (statusMap != other.statusMap) return false

        return true
    }

    override fun hashCode(): Int {
        var result = modules.hashCode()
        result = 31 * result + revision
        result = 31 * result + statusMap.hashCode()
        return result
    }
}
