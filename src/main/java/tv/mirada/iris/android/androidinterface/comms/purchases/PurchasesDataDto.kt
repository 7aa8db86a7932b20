/*
 * Gson model for a purchases response: short JSON keys map to index, purchase list and total,
 * which default to 0 or empty, plus an optional voucher list.
 */
package tv.mirada.iris.android.androidinterface.comms.purchases

import com.google.gson.annotations.SerializedName
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

data class PurchasesDataDto(
    @SerializedName("idx")
    private val index: Int = 0,

    @SerializedName("pur")
    val purchases: List<PurchaseDataDto> = emptyList(),

    @SerializedName("tot")
    private val totalPurchases: Int = 0,

    @SerializedName("voucher")
    val voucher: List<VoucherDto>? = null
) : GenericResponseDto()
