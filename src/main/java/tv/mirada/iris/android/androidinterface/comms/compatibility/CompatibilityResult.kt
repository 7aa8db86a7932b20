package tv.mirada.iris.android.androidinterface.comms.compatibility

import tv.mirada.iris.android.androidinterface.comms.Result

/**
 * Outcome of a compatibility check; the data is [enabled]. A result with an error is never
 * enabled. The no-argument result (no answer, codes -1) counts as enabled, so an unreachable
 * server does not lock the app out.
 */
class CompatibilityResult private constructor(
    httpCode: Int,
    irisCode: Short,
    error: CompatibilityError?,
    val enabled: Boolean
) : Result<CompatibilityError, Boolean>(httpCode, irisCode, error, enabled, null) {

    constructor() : this(-1, -1, null, true)

    constructor(httpCode: Int, irisCode: Short, enabled: Boolean) : this(httpCode, irisCode, null, enabled)

    constructor(httpCode: Int, irisCode: Short, error: CompatibilityError) : this(httpCode, irisCode, error, false)
}
