package tv.mirada.iris.android.androidinterface.comms.externalapps

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ExternalApp

/**
 * Outcome of an external apps ratings fetch; the data is the list of apps. Failures carry
 * GENERIC_ERROR with the HTTP and platform codes, or codes -1 and the Throwable.
 */
class ExternalAppsResult private constructor(
    httpCode: Int,
    irisCode: Short,
    error: ExternalAppsError?,
    apps: List<ExternalApp>?,
    throwable: Throwable?
) : Result<ExternalAppsError, List<ExternalApp>>(httpCode, irisCode, error, apps, throwable) {

    /**
     * A successful reply; apps must be a List of ExternalApp or null.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(httpCode: Int, apps: Any?) : this(httpCode, 0, null, apps as List<ExternalApp>?, null)

    constructor(irisCode: Short, httpCode: Int) :
        this(httpCode, irisCode, ExternalAppsError.GENERIC_ERROR, null, null)

    constructor(throwable: Throwable) : this(-1, -1, ExternalAppsError.GENERIC_ERROR, null, throwable)
}
