/*
 * Persists IrisNotificationsData as one map written with SerializerUtils.writeMap: the
 * notification list plus version, badge counter, language, tokens and topic lists. writeTo
 * flattens each IrisNotification into its own map and uses cellToMap for the cell. readFrom
 * rebuilds each notification with typed SerializerUtils getters and parseCell. Both methods use
 * the same key set, so a field added to one has to be added to the other.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.cellToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseCell
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class IrisNotificationSerializer(dataStorageService: DataStorageService):
        ByteArraySerializer<IrisNotificationsData>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): IrisNotificationsData? {
        return SerializerUtils.readMap(stream)?.let {
            // Apart from irisNotifications, the arguments are passed by position, so their order
            // has to follow the IrisNotificationsData constructor. Swapping two getString or
            // getList calls here would still compile but put the values into the wrong fields.
            IrisNotificationsData(
                    SerializerUtils.getString("version", it),
                    SerializerUtils.getInt("badgeCounter", it),
                    SerializerUtils.getString("language", it),
                    irisNotifications = SerializerUtils.getList("irisNotifications", it).map {
                        // Inside this lambda `it` is a single notification entry, cast to a map,
                        // and a non-map entry throws ClassCastException because this method
                        // catches nothing. The outer `it` is back in scope once the lambda closes,
                        // for hardwareNotificationId onward.
                        val item = it as Map<*,*>
                        // publicationDate is read with getDate and the two expiry dates with
                        // getOptionalDate. The id and the four boolean flags also go through typed
                        // getters, keyed exactly as writeTo writes them.
                        IrisNotification(
                            SerializerUtils.getId("id", item),
                            SerializerUtils.getString("groupId", item),
                            SerializerUtils.getBoolean("shown", item),
                            SerializerUtils.getBoolean("globalShown", item),
                            SerializerUtils.getBoolean("localShown", item),
                            SerializerUtils.getBoolean("interacted", item),
                            parseCell(SerializerUtils.getMap("cell", item)),
                            SerializerUtils.getDate("publicationDate", item),
                            SerializerUtils.getOptionalDate("validityExpiryDate", item),
                            SerializerUtils.getOptionalDate("messageExpiryDate", item)
                        )
                    },
                    SerializerUtils.getString("hardwareNotificationId", it),
                    SerializerUtils.getString("externalToken", it),
                    SerializerUtils.getList("topics", it),
                    SerializerUtils.getList("topicsToUnsubscribe", it),
                    SerializerUtils.getList("subscribedTopics", it)

            )
        }
    }

    /**
     * A null data fails the parameter's null check.
     */
    override fun writeTo(data: IrisNotificationsData, stream: DataOutputStream) {
        data.also {
            val map = mapOf(
                    "version" to it.version,
                    "badgeCounter" to it.badgeCounter,
                    "language" to it.language,
                    "irisNotifications" to (it.irisNotifications.map {
                        // The id and the dates are stored as the objects held, with no conversion
                        // here. Only the cell goes through a mapper.
                        mapOf(
                                "id" to it.id,
                                "groupId" to it.groupId,
                                "shown" to it.shown,
                                "globalShown" to it.globalShown,
                                "localShown" to it.localShown,
                                "interacted" to it.interacted,
                                "cell" to cellToMap(it.cell),
                                "publicationDate" to it.publicationDate,
                                "validityExpiryDate" to it.validityExpiryDate,
                                "messageExpiryDate" to it.messageExpiryDate
                        )
                    }),
                    "hardwareNotificationId" to it.hardwareNotificationId,
                    "externalToken" to it.externalToken,
                    "topics" to it.topics,
                    "topicsToUnsubscribe" to it.topicsToUnsubscribe,
                    "subscribedTopics" to it.subscribedTopics

            )

            SerializerUtils.writeMap(map, stream, true)
        }
    }
}
