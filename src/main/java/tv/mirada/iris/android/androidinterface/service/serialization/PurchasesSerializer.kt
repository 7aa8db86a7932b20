/*
 * Saves a PurchaseList as a map with a single key, "purchaseList", holding one map per Purchase,
 * and reads it back. writeTo copies each Purchase field under its own short key. It nests events,
 * VOD programmes, packages, products, images and the core package through the mapper helpers, and
 * readFrom undoes each step with the matching parse or conversion helper. Dates go through getDate
 * on read. Content-delivery entries are read back with parseContentDelivery and then narrowed with
 * as?, so an entry that parses to a different type becomes null instead of throwing.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.ArrayList
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Package
import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.androidinterface.model.PurchaseList
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseContentDelivery
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.contentDeliveryToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toCorePackage
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toImages
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toProduct
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getDate
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getInt
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getOptionalInt
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getOptionalList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getOptionalMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getOptionalString
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.readMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.writeMap

/**
 * The constructor is protected; like the other serializers, it takes the storage service from the
 * caller.
 */
class PurchasesSerializer protected constructor(dataStorageService: DataStorageService) : ByteArraySerializer<PurchaseList>(
    dataStorageService
) {
    /**
     * A new PurchaseList is always returned here, never null, with its purchases replaced by the
     * stored list.
     */
    override fun readFrom(dataInputStream: DataInputStream): PurchaseList? {
        val purchaseList = PurchaseList()
        val map = readMap(dataInputStream)
        val list = getList("purchaseList", map)
        // The mapped list is copied into an ArrayList, which keeps the stored purchase order.
        purchaseList.purchases = ArrayList(list.map {
            Purchase().apply {
                username = getOptionalString("username", it)
                sys = getOptionalString("sys", it)
                purId = getOptionalString("purId", it)
                prdId = getOptionalString("prdId", it)
                typ = getOptionalString("typ", it)
                dat = getDate("dat", it)
                sta = getDate("sta", it)
                end = getDate("end", it)
                cst = getDate("cst", it)
                cet = getDate("cet", it)
                pri = getOptionalString("pri", it)
                ext = getOptionalString("ext", it)
                // A missing "eve" map gives a null event, and a map that parses to something other
                // than an Event also gives null because of as?.
                eve = getOptionalMap("eve", it)?.let {
                    parseContentDelivery(it, null) as? Event
                }
                vod = getOptionalMap("vod", it)?.let {
                    parseContentDelivery(it, null) as? VODProgramme
                }
                // Package fields are rebuilt one by one from the nested map that writeTo creates
                // for "pac". A missing "pac" leaves pac null.
                pac = getOptionalMap("pac", it)?.let { packageMap ->
                    Package().apply {
                        id = getOptionalString("id", packageMap)
                        name = getOptionalString("name", packageMap)
                        type = getOptionalString("type", packageMap)
                        parentalRating = getOptionalInt("parentalRating", packageMap)
                        // The three counts are read with getInt, unlike parentalRating, which uses
                        // getOptionalInt.
                        contentCount = getInt("contentCount", packageMap)
                        eventCount = getInt("eventCount", packageMap)
                        vodCount = getInt("vodCount", packageMap)
                        // Each product element is cast to Map<*, *>, so an element that is not a
                        // map throws ClassCastException.
                        products = getOptionalList("products", packageMap)?.mapTo(ArrayList()) {
                            (it as Map<*, *>).toProduct()
                        }
                        synopsis = getOptionalString("synopsis", packageMap)
                        images = getOptionalMap("images", packageMap)?.let { it.toImages() }
                        start = getDate("start", packageMap)
                        end = getDate("end", packageMap)
                        // Entries that do not parse to a VODProgramme become null elements, so the
                        // list keeps the same size as the stored one.
                        vodProgrammes = getOptionalList("vodProgrammes", packageMap)?.let { programmes ->
                            ArrayList(programmes.map {
                                parseContentDelivery(it, null) as? VODProgramme
                            })
                        }
                    }
                }
                // The core package is rebuilt by toCorePackage from the map that writeTo produces
                // with cpac.toMap().
                cpac = getOptionalMap("cpac", it)?.let { it.toCorePackage() }
                voucherPrice = getOptionalString("voucherPrice", it)
            }
        })
        return purchaseList
    }

    override fun writeTo(data: PurchaseList, dataOutputStream: DataOutputStream) {
        val outputData = data.purchases.map {
            // linkedMapOf keeps insertion order, and null field values are stored as explicit
            // entries, not left out.
            linkedMapOf<String, Any?>().apply {
                put("username", it.username)
                put("sys", it.sys)
                put("purId", it.purId)
                put("prdId", it.prdId)
                put("typ", it.typ)
                put("dat", it.dat)
                put("sta", it.sta)
                put("end", it.end)
                put("cst", it.cst)
                put("cet", it.cet)
                put("pri", it.pri)
                put("ext", it.ext)
                // Events and VOD programmes are written with contentDeliveryToMap(…, true) and
                // read back by parseContentDelivery, so the two sides must agree on that map
                // shape.
                put("eve", contentDeliveryToMap(it.eve, true))
                put("vod", contentDeliveryToMap(it.vod, true))
                // A null package is stored as a null value, which readFrom then reads back as a
                // missing "pac".
                put("pac", it.pac?.let {
                    mapOf(
                        "id" to it.id,
                        "name" to it.name,
                        "type" to it.type,
                        "parentalRating" to it.parentalRating,
                        "contentCount" to it.contentCount,
                        "eventCount" to it.eventCount,
                        "vodCount" to it.vodCount,
                        "products" to it.products?.map {
                            it.toMap()
                        },
                        "synopsis" to it.synopsis,
                        "images" to it.images?.let { it.toMap() },
                        "start" to it.start,
                        "end" to it.end,
                        "vodProgrammes" to it.vodProgrammes?.map {
                            contentDeliveryToMap(it, true)
                        }
                    )
                })
                put("cpac", it.cpac?.toMap())
                put("voucherPrice", it.voucherPrice)
            }
        }
        // The single top-level key must match the "purchaseList" key that readFrom passes to
        // getList.
        writeMap(mapOf("purchaseList" to outputData), dataOutputStream, true)
    }
}
