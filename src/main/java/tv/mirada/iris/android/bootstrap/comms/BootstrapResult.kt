package tv.mirada.iris.android.bootstrap.comms

import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapError

/**
 * The outcome of a bootstrap load: the data, or the error that stopped it (error is null on
 * success).
 */
data class BootstrapResult<T>(val error: BootstrapError?, val bootstrapData: T?)
