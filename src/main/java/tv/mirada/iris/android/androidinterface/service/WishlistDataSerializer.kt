/*
 * Stores a WishlistData as nothing but its list of ids, through SerializerUtils.writeList, and
 * rebuilds it from readList; when readList gives null, readFrom returns null instead of an empty
 * WishlistData.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.WishlistData
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class WishlistDataSerializer(
  storageService: DataStorageService
) : ByteArraySerializer<WishlistData>(storageService) {
  override fun writeTo(
    data: WishlistData,
    stream: DataOutputStream
  ) {
    SerializerUtils.writeList(data.wishlist, stream)
  }

  override fun readFrom(stream: DataInputStream): WishlistData? {
    return SerializerUtils.readList(stream)?.run {
      WishlistData(this.toList())
    }
  }
}
