/*
 * Saves a User as a string-keyed map through SerializerUtils.writeMap and rebuilds it from the map
 * that SerializerUtils.readMap returns. The endpoint, subscriber and sonda status are nested maps,
 * and both profiles are stored as JSON text. writeTo and readFrom must use the same key names: a
 * key renamed on only one side is written but never read back. Fields that readFrom does not find
 * keep whatever the User, Subscriber or SondaStatus constructor gives them, except features, which
 * becomes an empty list.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.ArrayList
import org.json.JSONObject
import tv.iris.logger.model.SondaStatus
import tv.mirada.iris.android.androidinterface.model.Endpoint
import tv.mirada.iris.android.androidinterface.model.Subscriber
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class UserSerializer(
  dataStorageService: DataStorageService
) : ByteArraySerializer<User>(dataStorageService) {
  override fun writeTo(
    data: User,
    stream: DataOutputStream
  ) {
    // with(data) lets each entry read the User's properties without a receiver, and the block's
    // map becomes the value written at the end.
    val user = with(data) {
      mapOf(
        // readFrom makes the User from this entry as its user name (the constructor's first value).
        "name" to username,
        "sessionToken" to sessionToken,
        "renewSessionToken" to renewSessionToken,
        "email" to email,
        "mobile" to mobile,
        "favouriteChannelListId" to favouriteChannelListId,
        "blockedChannelListId" to blockedChannelListId,
        "subscriberId" to subscriberId,
        "region" to region,
        "timeZoneId" to timeZoneId,
        "lastModified" to lastModified,
        "profile" to profileJson().toString(),
        "profileGroup" to profileGroup,
        "vip" to vip,
        "defaultEndpoint" to defaultEndpoint?.run {
          // Only baseUrl and extraParams are kept, so readFrom can rebuild the Endpoint from these
          // two keys alone.
          mapOf("baseUrl" to baseUrl, "extraParams" to extraParams)
        },
        "operatorList" to operatorList,
        "features" to features,
        "subscriber" to subscriber?.run {
          // The subscriber's lastModified is written as it stands and read back with getString,
          // while the user's own lastModified is read with getDate.
          mapOf(
            "id" to id,
            "parentalControl" to parentalControl,
            "pin" to pin,
            "lastModified" to lastModified,
            "profile" to profileJson().toString(),
            "purchaseNeedsPIN" to purchaseNeedsPIN,
            "createProfilePinRequired" to createProfilePinRequired,
            "usage" to usage,
            "region" to region,
            "type" to type,
            "zipCode" to zipCode,
            "maxOTTDevices" to maxOTTDevices,
            "cooldown" to cooldown,
            "remaining" to remaining
          )
        },
        "sondaStatus" to sondaStatus.run {
          // The keys isActive and isEnabled differ from the property names active and enabled, and
          // readFrom reads the same keys back.
          mapOf(
            "isActive" to active,
            "modules" to modules,
            "logLevel" to logLevel,
            "hardwareId" to hardwareId,
            "endTime" to endTime,
            "isEnabled" to enabled
          )
        },
        "isSkippedProfileCreation" to skippedProfileCreation,
        "partition" to partition,
        "usage" to usage,
        "isParentalEnabled" to parentalLockEnabled
      )
    }
    SerializerUtils.writeMap(user, stream, true)
  }

  override fun readFrom(stream: DataInputStream): User? {
    // The safe cast makes anything other than a Map, including a null from readMap, end in the
    // null on the else branch.
    return with(SerializerUtils.readMap(stream) as? Map<String, *>) {
      if (this != null) {
        // Name and session token are the only constructor values; every other field is set on the
        // new User in the also block.
        User(
          SerializerUtils.requireString("name", this),
          SerializerUtils.requireString("sessionToken", this)
        ).also {
          it.renewSessionToken = SerializerUtils.getString("renewSessionToken", this)
          it.email = SerializerUtils.getString("email", this)
          it.mobile = SerializerUtils.getString("mobile", this)
          it.favouriteChannelListId = SerializerUtils.getString("favouriteChannelListId", this)
          it.blockedChannelListId = SerializerUtils.getString("blockedChannelListId", this)
          it.subscriberId = SerializerUtils.getString("subscriberId", this)
          it.region = SerializerUtils.getString("region", this)
          it.timeZoneId = SerializerUtils.getString("timeZoneId", this)
          it.lastModified = SerializerUtils.getDate("lastModified", this)
          // The stored text is parsed into a JSONObject and printed again, so a profile that is
          // not valid JSON makes the org.json constructor throw JSONException out of readFrom.
          it.profile = SerializerUtils.getString("profile", this)?.let(::JSONObject)?.toString()
          it.profileGroup = SerializerUtils.getString("profileGroup", this)
          it.vip = SerializerUtils.getBoolean("vip", this)
          it.defaultEndpoint =
            SerializerUtils.getMap("defaultEndpoint", this)?.let { endpoint: Map<String, Any?> ->
              Endpoint(
                SerializerUtils.requireString("baseUrl", endpoint),
                SerializerUtils.getString("extraParams", endpoint)
              )
            }
          // The list is copied into an ArrayList, and stays null when the entry is absent.
          it.operatorList = SerializerUtils.getList("operatorList", this)?.let(::ArrayList)
          // Unlike operatorList, an absent features entry gives an empty list rather than null.
          it.features = SerializerUtils.getList("features", this) ?: emptyList()
          it.subscriber =
            SerializerUtils.getMap("subscriber", this)?.let { subscriber: MutableMap<String, Any?> ->
              Subscriber().also {
                it.id = SerializerUtils.getString("id", subscriber)
                it.parentalControl = SerializerUtils.getInt("parentalControl", subscriber)
                it.pin = SerializerUtils.getString("pin", subscriber)
                it.lastModified = SerializerUtils.getString("lastModified", subscriber)
                it.profile = SerializerUtils.getString("profile", subscriber)
                  ?.let(::JSONObject)?.toString()
                it.purchaseNeedsPIN = SerializerUtils.getFlag("purchaseNeedsPIN", subscriber)
                it.createProfilePinRequired =
                  SerializerUtils.getFlag("createProfilePinRequired", subscriber)
                it.usage = SerializerUtils.getString("usage", subscriber)
                it.region = SerializerUtils.getString("region", subscriber)
                it.type = SerializerUtils.getString("type", subscriber)
                it.zipCode = SerializerUtils.getString("zipCode", subscriber)
                it.maxOTTDevices = SerializerUtils.getInt("maxOTTDevices", subscriber)
                it.cooldown = SerializerUtils.getInt("cooldown", subscriber)
                it.remaining = SerializerUtils.getInt("remaining", subscriber)
              }
            }
          it.sondaStatus =
            SondaStatus().also {
              SerializerUtils.getMap("sondaStatus", this)?.let { sondaStatus ->
                it.active = SerializerUtils.getBoolean("isActive", sondaStatus)
                it.modules = SerializerUtils.getList("modules", sondaStatus)?.let(::ArrayList) as ArrayList<String>?
                it.logLevel = SerializerUtils.getString("logLevel", sondaStatus)
                it.hardwareId = SerializerUtils.getString("hardwareId", sondaStatus)
                it.endTime = sondaStatus["endTime"] as Long
                it.enabled = SerializerUtils.getBoolean("isEnabled", sondaStatus)
              }
            }
          it.skippedProfileCreation = SerializerUtils.getBoolean("isSkippedProfileCreation", this)
          it.partition = SerializerUtils.getString("partition", this)
          it.usage = SerializerUtils.getString("usage", this)
          it.parentalLockEnabled = SerializerUtils.getBoolean("isParentalEnabled", this)
          // A "password" entry is never written back by writeTo; when one is present it moves to
          // the secure storage under "pass", where the re-login reads it.
          val pass = SerializerUtils.getString("password", this)
          if (pass != null) {
            AndroidIrisInterface.secureStorage.store(pass, "pass")
          }
        }
      } else {
        null
      }
    }
  }
}
