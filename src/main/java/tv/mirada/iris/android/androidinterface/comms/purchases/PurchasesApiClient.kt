/*
 * Turns the purchases API into Results for PurchaseService. setBaseUrl must run first to build the
 * Retrofit service; fetchPurchases and createPurchase then call it with execute() on the caller's
 * thread. Each response passes through toResult, which accepts only a 2xx answer whose body
 * carries error code 0 and otherwise keeps the HTTP and body codes. Thrown failures, including a
 * service not yet built or a null userId, go through errorResult instead. toPurchase turns
 * purchase DTOs into Purchase models, parsing dates with toDate and converting nested deliveries
 * and packages with connectionSettings.
 */
package tv.mirada.iris.android.androidinterface.comms.purchases

import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParsePosition
import java.util.Date

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.PurchaseFilterResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.commons.toCorePackage
import tv.mirada.iris.android.androidinterface.comms.commons.toDelivery
import tv.mirada.iris.android.androidinterface.comms.commons.toPackage
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PurchaseService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

import unnamed.ModeProvider

/**
 * Purchase data source of PurchaseService. The userId the service passes is sent as the identity
 * token. Every request runs synchronously; any failure comes back as a GENERIC_ERROR Result.
 */
class PurchasesApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory,
    private val connectionSettings: PlatformConnectionSettings,
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val modeProvider: ModeProvider
) : PurchaseService.PurchaseDataSource {

    /**
     * Held through the Iso3CodeLanguageProvider interface; its getLanguage fills the language
     * parameter of both requests.
     */
    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    /**
     * setBaseUrl replaces this and request threads read it, so volatile makes a new service
     * visible at once. While it is still null, the !! in each request throws and the catch returns
     * a GENERIC_ERROR Result.
     */
    @Volatile
    private var retrofitService: PurchasesRetrofitService? = null

    override fun setBaseUrl(baseUrl: String?) {
        // The factory gets the base URL before createService is called; the service it returns
        // then replaces the old one for later requests.
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as PurchasesRetrofitService?
    }

    /**
     * Group purchases are asked for with pEpg, historic (no longer visible) ones with
     * markAsVisible.
     */
    override fun fetchPurchases(
        userId: String?,
        includeGroupPurchases: Boolean,
        includeHistoricPurchases: Boolean
    ): Result<PurchaseError, PurchaseFilterResponse> = try {
        // userId!! turns a null user into a NullPointerException, which the catch below turns into
        // GENERIC_ERROR. The null limit, offset, dateDown and playable_type are left out of the
        // query, and asc is always sent as false.
        val response = retrofitService!!.filterPurchases(
            emptyMap(),
            asc = false,
            limit = null,
            markAsVisible = includeHistoricPurchases,
            pEpg = includeGroupPurchases,
            identityToken = userId!!,
            offset = null,
            language = languageProvider.getLanguage(),
            dateDown = null,
            playable_type = null
        ).execute()
        response.toResult { body ->
            PurchaseFilterResponse().also {
                // Each DTO becomes a Purchase through toPurchase, and the mapped list is copied
                // into a new ArrayList for the purchases property.
                it.purchases = ArrayList(body.purchases.map { dto -> dto.toPurchase() })
            }
        }
    } catch (t: Throwable) {
        errorResult(t)
    }

    /**
     * companyId is the provider of the product and voucher the coupon code, left out when null.
     */
    override fun createPurchase(
        userId: String?,
        productId: String?,
        companyId: String?,
        voucher: String?
    ): Result<PurchaseError, GenericResponse> = try {
        // A null productId throws here, as a null userId does. A null companyId is sent as an
        // empty provider field rather than left out; only couponCode is omitted when null.
        val response = retrofitService!!.make(
            emptyMap(),
            identityToken = userId!!,
            language = languageProvider.getLanguage(),
            productId = productId!!,
            provider = companyId.orEmpty(),
            couponCode = voucher
        ).execute()
        // The model needs nothing from the body beyond its error code, so success yields an empty
        // GenericResponse.
        response.toResult { GenericResponse() }
    } catch (t: Throwable) {
        errorResult(t)
    }

    /**
     * The purchases API has no voucher look-up, so this always fails.
     */
    override fun fetchVoucher(companyCode: String?, voucherCode: String?): Result<PurchaseError, GenericResponse> =
        Result(PurchaseError.GENERIC_ERROR, null)

    /**
     * A body error code or an HTTP failure gives GENERIC_ERROR with both codes kept.
     */
    private fun <D : GenericResponseDto, T> Response<D>.toResult(map: (D) -> T): Result<PurchaseError, T> {
        val body = body()
        // Success needs all three: a 2xx status, a parsed body and body error 0. For example, HTTP
        // 200 with error 7 gives Result(200, 7, GENERIC_ERROR). HTTP 500 gives Result(500, -1,
        // GENERIC_ERROR), because Retrofit leaves body() null for a non-2xx response.
        return if (isSuccessful && body != null && body.error.toInt() == 0) {
            Result(code(), 0, null, map(body), null)
        } else {
            Result(code(), body?.error ?: (-1).toShort(), PurchaseError.GENERIC_ERROR, null, null)
        }
    }

    /**
     * -1 for both codes marks a failure that produced no response; the throwable is kept for the
     * caller.
     */
    private fun <T> errorResult(t: Throwable): Result<PurchaseError, T> =
        Result(-1, -1, PurchaseError.GENERIC_ERROR, null, t)

    private fun PurchaseDataDto.toPurchase(): Purchase = Purchase().also {
        it.sys = system
        it.purId = purchaseId
        it.productId = productId
        it.typ = type
        it.dat = date.toDate()
        it.startDate = start.toDate()
        it.endDate = end.toDate()
        it.cst = contentStart.toDate()
        it.cet = contentEnd.toDate()
        it.price = price
        it.ext = externalId
        // as? leaves the field null, instead of throwing, when the converted delivery is not an
        // Event; the same holds for VODProgramme on the next line.
        it.eve = event?.toDelivery(connectionSettings) as? Event
        it.vod = vod?.toDelivery(connectionSettings) as? VODProgramme
        it.pac = pack?.toPackage(connectionSettings)
        it.corePackage = corePackage?.toCorePackage(connectionSettings)
        it.voucherPrice = voucherPrice
    }

    /**
     * Platform dates are ISO 8601; a missing or malformed date gives null.
     */
    private fun String?.toDate(): Date? = this?.let {
        // ISO8601Utils throws on malformed text such as "yesterday", and the catch turns that into
        // null. ParsePosition(0) starts parsing at the first character.
        try {
            ISO8601Utils.parse(it, ParsePosition(0))
        } catch (e: Exception) {
            null
        }
    }
}
