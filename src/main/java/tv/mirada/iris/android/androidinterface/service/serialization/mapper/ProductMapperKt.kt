/*
 * Converts a Product, with its nested Voucher, to and from a string-keyed map, using the same key
 * names in both directions. Product.toMap writes every property and hands coreService to that
 * type's own toMap. Map.toProduct creates an empty Product and fills each property from the map
 * through SerializerUtils, passing the nested coreService map to toCoreService.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Values such as the purchase window are written as they are held, without conversion. A null
 * voucher or coreService is stored as a null value rather than being left out.
 */
internal fun Product.toMap(): Map<String, Any?> {
    return mapOf(
            "system" to system,
            "id" to id,
            "type" to type,
            "commercialModel" to commercialModel,
            "rentalPeriod" to rentalPeriod,
            "viewPeriod" to viewPeriod,
            "price" to price,
            "purchaseWindowStart" to purchaseWindowStart,
            "purchaseWindowEnd" to purchaseWindowEnd,
            "coreService" to coreService?.toMap(),
            "name" to name,
            "voucher" to voucher?.let {
                mapOf(
                        "id" to it.id,
                        "price" to it.price,
                        "discount" to it.discount,
                        "productId" to it.productId,
                        "description" to it.description,
                        "contentTitleRedeemed" to it.contentTitleRedeemed,
                        "expirationTime" to it.expirationTime,
                        "redemptionTime" to it.redemptionTime,
                        "quantity" to it.quantity
                )
            },
            "isDownloadable" to isDownloadable
    )
}

/**
 * Starts from an empty Product and assigns each property; on the left `this` is the Product, while
 * this@toProduct is the source map.
 */
internal fun Map<*, *>.toProduct() = Product().apply {
    this.system = SerializerUtils.optString("system", this@toProduct)
    this.id = SerializerUtils.optString("id", this@toProduct)
    this.type = SerializerUtils.optString("type", this@toProduct)
    this.commercialModel = SerializerUtils.optString("commercialModel", this@toProduct)
    this.rentalPeriod = SerializerUtils.optString("rentalPeriod", this@toProduct)
    this.viewPeriod = SerializerUtils.optString("viewPeriod", this@toProduct)
    this.price = SerializerUtils.optString("price", this@toProduct)
    // The purchase window dates use getDate, while most other product keys use optString.
    this.purchaseWindowStart = SerializerUtils.getDate("purchaseWindowStart", this@toProduct)
    this.purchaseWindowEnd = SerializerUtils.getDate("purchaseWindowEnd", this@toProduct)
    // An absent "coreService" map leaves coreService null; otherwise toCoreService builds it from
    // the nested map.
    this.coreService = SerializerUtils.optMap<Map<String, Any>>("coreService", this@toProduct)?.toCoreService()
    this.name = SerializerUtils.optString("name", this@toProduct)
    this.voucher = SerializerUtils.optMap<Map<*, *>>("voucher", this@toProduct)?.let {
        // The voucher's id, price, discount, the two dates and quantity are read with get* calls,
        // while productId, description and contentTitleRedeemed use optString. The arguments
        // follow the key order that toMap writes.
        Voucher(
                SerializerUtils.getString("id", it),
                SerializerUtils.getString("price", it),
                SerializerUtils.getInt("discount", it),
                SerializerUtils.optString("productId", it),
                SerializerUtils.optString("description", it),
                SerializerUtils.optString("contentTitleRedeemed", it),
                SerializerUtils.getDate("expirationTime", it),
                SerializerUtils.getDate("redemptionTime", it),
                SerializerUtils.getInt("quantity", it)
        )
    }
    // isDownloadable is read with getBoolean, and toMap always writes this key.
    this.isDownloadable = SerializerUtils.getBoolean("isDownloadable", this@toProduct)
}
