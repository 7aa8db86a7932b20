package tv.mirada.iris.android.televisa.application

/**
 * Supplies the session values that the logger sends with a sonda. Any of them is null while it is
 * not known, for example before login.
 */
interface LogPublisher {
    fun getBusinessId(): String?

    fun getRegionId(): String?

    fun getUser(): String?

    fun getLoginToken(): String?
}
