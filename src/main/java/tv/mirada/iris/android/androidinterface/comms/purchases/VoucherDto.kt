/*
 * Gson model for an earned voucher: description and expiry date stay null when missing, the date
 * is kept as a raw String, and discount and quantity default to 0.
 */
package tv.mirada.iris.android.androidinterface.comms.purchases

import com.google.gson.annotations.SerializedName

data class VoucherDto(
    @SerializedName("earnedVoucherDescription")
    val description: String? = null,

    @SerializedName("earnedVoucherExpiryDate")
    val expiryDate: String? = null,

    @SerializedName("earnedVoucherDiscount")
    val discount: Int = 0,

    @SerializedName("earnedVouchers")
    val quantity: Int = 0
)
