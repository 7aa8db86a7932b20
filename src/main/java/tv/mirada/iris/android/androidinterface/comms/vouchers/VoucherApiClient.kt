/*
 * Builds voucher requests from a shared header map that the user and profile callbacks keep up to
 * date, and sends them synchronously through a Retrofit service that is rebuilt on each base URL
 * change. Every response is turned into a Result. A call made before setBaseUrl, or after the
 * factory returned null, fails at the !! and is caught like any other error.
 */
package tv.mirada.iris.android.androidinterface.comms.vouchers

import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParsePosition
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.androidinterface.service.VouchersService

/**
 * Vouchers data source of VouchersService. The session token of the logged-in user goes in the
 * Authorization header. Any failure comes back as a GENERIC_ERROR Result.
 */
internal class VoucherApiClient(
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val retrofitServiceFactory: RetrofitServiceFactory
) : VouchersService.VouchersDataSource {

    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    /**
     * Volatile, so a service swapped in by setBaseUrl on one thread is seen by requests made on
     * another.
     */
    @Volatile
    private var retrofitService: VouchersRetrofitService? = null

    /**
     * ConcurrentHashMap rejects null values, so a missing value removes its key.
     */
    private val headers = ConcurrentHashMap<String, String>()

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as VouchersRetrofitService?
    }

    override fun onUserLoggedIn(u: User?) {
        // A null user or a null token keeps the key with an empty value instead of dropping it.
        headers["Authorization"] = u?.authToken.orEmpty()
    }

    override fun onProfileChanged(p: Profile?) {
        if (p == null) headers.remove("IRIS-PROFILE-ID") else headers["IRIS-PROFILE-ID"] = p.id
    }

    override fun onUserSessionRemoved() {
        // Only the token is dropped; the profile id stays until onProfileChanged(null) is called.
        headers.remove("Authorization")
    }

    /**
     * The active vouchers.
     */
    override fun fetchVouchers(): Result<VouchersError, List<Voucher>> = fetch(false)

    /**
     * The active, redeemed and expired vouchers.
     */
    override fun fetchAllVouchers(): Result<VouchersError, List<Voucher>> = fetch(true)

    /**
     * Success yields a fresh GenericResponse; the reply body only decides whether the call
     * succeeded or failed.
     */
    override fun redeemVoucher(voucher: String): Result<VouchersError, GenericResponse> = try {
        retrofitService!!.redeem(headers, voucher).execute().toResult { GenericResponse() }
    } catch (t: Throwable) {
        Result(-1, -1, VouchersError.GENERIC_ERROR, null, t)
    }

    private fun fetch(all: Boolean): Result<VouchersError, List<Voucher>> = try {
        retrofitService!!.getVouchers(headers, languageProvider.getLanguage(), all).execute()
            .toResult { body -> body.vouchers.orEmpty().map { it.toVoucher() } }
    } catch (t: Throwable) {
        Result(-1, -1, VouchersError.GENERIC_ERROR, null, t)
    }

    private fun <D : GenericResponseDto, T> Response<D>.toResult(map: (D) -> T): Result<VouchersError, T> {
        val body = body()
        // Success needs a 2xx status, a body and error code 0. For example, status 200 with body
        // error 4 gives Result(200, 4, GENERIC_ERROR), and status 500 with no body gives
        // Result(500, -1, GENERIC_ERROR).
        return if (isSuccessful && body != null && body.error.toInt() == 0) {
            // An exception thrown by map escapes to the caller's try and becomes the -1, -1
            // result.
            Result(code(), 0, null, map(body), null)
        } else {
            Result(code(), body?.error ?: (-1).toShort(), VouchersError.GENERIC_ERROR, null, null)
        }
    }

    private fun VouchersRetrofitService.VoucherDto.toVoucher() = Voucher(
        id, price, discount, productId, description, contentTitleRedeemed,
        expirationTime.toDate(), redemptionTime.toDate(), quantity
    )

    /**
     * A missing or malformed date gives null.
     */
    private fun String?.toDate(): Date? = this?.let {
        try {
            // ParsePosition(0) starts parsing at the first character; the exception thrown on bad
            // input is caught below.
            ISO8601Utils.parse(it, ParsePosition(0))
        } catch (e: Exception) {
            null
        }
    }
}
