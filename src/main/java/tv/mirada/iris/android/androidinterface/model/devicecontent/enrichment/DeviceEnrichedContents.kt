package tv.mirada.iris.android.androidinterface.model.devicecontent.enrichment

import tv.mirada.iris.android.androidinterface.model.Content

/**
 * Contents found for device entries, keyed by entry, in insertion order. Holds at most [maxSize]
 * entries: adding one more drops the oldest. Not synchronized; callers lock on the instance.
 */
class DeviceEnrichedContents(val maxSize: Int) : LinkedHashMap<String, Content>() {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Content>?): Boolean =
        size > maxSize
}
