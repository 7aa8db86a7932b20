package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

/**
 * Maps the HTTP status of a failed update check to a {@link DataSourceUpdaterError}.
 */
public final class UnifiedPollingErrorMapper
{
    private UnifiedPollingErrorMapper()
    {
    }

    /**
     * 401 gives UNAUTHORIZED; any other status gives GENERIC_ERROR.
     */
    public static DataSourceUpdaterError fromHttpCode(final int httpCode)
    {
        if (httpCode == 401)
        {
            return DataSourceUpdaterError.UNAUTHORIZED;
        }
        return DataSourceUpdaterError.GENERIC_ERROR;
    }

    /**
     * Same mapping as {@link #fromHttpCode(int)}.
     */
    public static DataSourceUpdaterError map(final int httpCode)
    {
        return fromHttpCode(httpCode);
    }
}
