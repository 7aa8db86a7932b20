package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.CopyOnWriteArrayList

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.Result

/**
 * Base of the platform services: a name, a start priority and the listeners that its
 * notifications reach.
 */
open class Service @JvmOverloads constructor(@JvmField val name: String, val priority: Int = 0) {

    private val listeners = CopyOnWriteArrayList<ServiceListener>()

    /**
     * False when the listener was already registered.
     */
    fun addListener(listener: ServiceListener): Boolean {
        return listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ServiceListener) {
        listeners.remove(listener)
    }

    /**
     * The same as addListener; the repositories that services implement name it so.
     */
    fun addServiceListener(listener: ServiceListener): Boolean = addListener(listener)

    fun removeServiceListener(listener: ServiceListener) = removeListener(listener)

    /**
     * True while the service restores its stored state.
     */
    @Volatile
    var restoring: Boolean = false

    /**
     * True once the service has told its listeners that it started.
     */
    @Volatile
    var started: Boolean = false

    /**
     * True once the service has read its stored data.
     */
    @JvmField
    var initialized: Boolean = false

    /**
     * Tells the listeners that the service started; nothing by default.
     */
    open fun notifyStarted() {
    }

    /** Tells every listener, in the order they were added. */
    open fun postNotification(notification: ServiceNotification) {
        for (listener in listeners) {
            listener.onNotification(notification)
        }
    }

    /**
     * Start-up work of the service; nothing by default.
     */
    open fun init() {
    }

    /**
     * Reads what the service keeps stored; nothing by default.
     */
    open fun loadFromCache() {
    }

    /**
     * Reads what the service keeps on disk; nothing by default.
     */
    open fun loadFromDisk() {
    }

    /**
     * Loads what the service caches before it starts; nothing by default.
     */
    open fun loadCaches() {
    }

    /**
     * Drops what the service holds; nothing by default.
     */
    open fun clearData() {
    }

    /**
     * The observer that the version info service feeds: the service itself when it is one.
     */
    open fun getVersionInfoObserver(): VersionInfoDataSourceObserver? = this as? VersionInfoDataSourceObserver

    /**
     * Logs [message] at debug level under the service's name.
     */
    fun log(message: String) {
        Logger.debug(name, message)
    }

    /**
     * Same as [log].
     */
    fun logMessage(message: String) {
        log(message)
    }

    /**
     * The tag that the service logs under: its name.
     */
    val tag: String
        get() = name

    override fun toString(): String = name

    companion object {

        /**
         * Throws a ServiceException with [message] when there is no [response].
         */
        @JvmStatic
        fun checkResponse(response: GenericResponse?, message: String) {
            if (response == null) {
                throw ServiceException(message)
            }
        }

        /**
         * Same as checkResponse(response, message); the failure is logged under [tag] and the
         * exception carries [errorCode].
         */
        @JvmStatic
        fun checkResponse(response: GenericResponse?, tag: String, message: String, errorCode: Int) {
            if (response == null) {
                Logger.error(tag, message)
                throw ServiceException(errorCode, null, message, "ERROR_KEY_NOT_FOUND")
            }
        }

        /**
         * Same as checkResponse(response, tag, message, errorCode) for a [result]: it fails when
         * there is none or it carries an error.
         */
        @JvmStatic
        fun checkResponse(result: Result<*, *>?, tag: String, message: String, errorCode: Int) {
            if (result == null || !result.isSuccess()) {
                Logger.error(tag, message)
                throw ServiceException(errorCode, result?.throwable, message, "ERROR_KEY_NOT_FOUND")
            }
        }

        /**
         * Throws a ServiceException with [message] when [result] failed; the failure is logged
         * under [tag] in the name of [service].
         */
        @JvmStatic
        fun checkResult(service: Service, result: Result<*, *>?, tag: String, message: String) {
            if (result == null || !result.isSuccess()) {
                Logger.error(tag, "$service: $message (${result?.error})")
                throw ServiceException(result?.httpCode ?: -1, result?.throwable, message, "ERROR_KEY_NOT_FOUND")
            }
        }

        /**
         * Throws [t] again, as a ServiceException when it is not one.
         */
        @JvmStatic
        fun rethrow(t: Throwable): Nothing {
            throw t as? ServiceException ?: ServiceException(-1, t)
        }
    }
}
