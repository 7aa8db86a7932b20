/*
 * Writes the three id lists of SubscriptionsActive one after another with SerializerUtils and
 * reads them back in the same order: channelIds, packageIds, subscriptionIds.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.SubscriptionsActive
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Simple serialization utility for Subscriptions.
 */
class SubscriptionsActiveSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<SubscriptionsActive>(dataStorageService) {

    override fun readFrom(input: DataInputStream): SubscriptionsActive? {
            val channelIds = SerializerUtils.readList(input)?.toMutableList()
            val packageIds = SerializerUtils.readList(input)?.toMutableList()
            val subscriptionIds = SerializerUtils.readList(input)?.toMutableList()
            // Lists are written as channelIds, packageIds, subscriptionIds
            return if (channelIds != null && packageIds != null && subscriptionIds != null)
                // Returns null unless all three lists were read; each one is copied into a mutable
                // list before being passed on.
                SubscriptionsActive(packageIds, subscriptionIds, channelIds)
            else
                null
    }

    override fun writeTo(data: SubscriptionsActive, output: DataOutputStream) {
        // The order of these writes fixes the stream layout that readFrom relies on.
        SerializerUtils.writeList(data.channelIds, output)
        SerializerUtils.writeList(data.packageIds, output)
        SerializerUtils.writeList(data.subscriptionIds, output)
    }
}
