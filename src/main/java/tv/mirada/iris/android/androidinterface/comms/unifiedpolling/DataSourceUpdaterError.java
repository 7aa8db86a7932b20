package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

/**
 * Why an update check of the unified polling or version info API failed.
 */
public enum DataSourceUpdaterError
{
    GENERIC_ERROR,
    /**
     * HTTP 401: the session is not valid.
     */
    UNAUTHORIZED
}
