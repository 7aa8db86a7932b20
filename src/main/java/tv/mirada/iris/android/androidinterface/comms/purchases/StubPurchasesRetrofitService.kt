package tv.mirada.iris.android.androidinterface.comms.purchases

import java.util.Date
import retrofit2.Call

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Every method throws NotImplementedError as soon as it is called, so no Call is ever returned.
 * Signatures must match PurchasesRetrofitService exactly to stay overrides.
 */
class StubPurchasesRetrofitService: PurchasesRetrofitService {
    override fun make(
        headers: Map<String, String>,
        identityToken: String,
        language: String,
        productId: String,
        provider: String,
        couponCode: String?
    ): Call<GenericResponseDto> {
        TODO("Not yet implemented")
    }

    override fun consume(
        headers: Map<String, String>,
        identityToken: String,
        purchaseId: String
    ): Call<GenericResponseDto> {
        TODO("Not yet implemented")
    }

    override fun cancel(
        headers: Map<String, String>,
        identityToken: String,
        purchaseId: String
    ): Call<GenericResponseDto> {
        TODO("Not yet implemented")
    }

    override fun filterPurchases(
        headers: Map<String, String>,
        asc: Boolean,
        limit: Int?,
        markAsVisible: Boolean,
        pEpg: Boolean,
        identityToken: String,
        offset: Int?,
        language: String,
        dateDown: Date?,
        playable_type: String?
    ): Call<PurchasesDataDto> {
        TODO("Not yet implemented")
    }
}
