package tv.mirada.iris.android.androidinterface.comms.user;

import java.io.IOException;

import tv.mirada.iris.android.androidinterface.comms.Result;

/**
 * Result of a user or subscriber request, with {@link UserError} as its error type.
 *
 * The platform's error codes map as 0 no error, 2 SUBSCRIBER_DEACTIVATED, 3
 * CONCURRENT_MODIFICATION; any other code is GENERIC_ERROR.
 */
public class UserResult<D> extends Result<UserError, D>
{
    /**
     * A reply that carries the platform error code irisStatusCode; 0 means success with no data.
     */
    public UserResult(final short irisStatusCode, final int httpStatusCode)
    {
        super(httpStatusCode, irisStatusCode, toUserError(irisStatusCode), null, null);
    }

    /**
     * A successful reply.
     */
    public UserResult(final int httpStatusCode, final D data)
    {
        super(httpStatusCode, (short) 0, null, data, null);
    }

    /**
     * A reply that could not be used, such as one without a body.
     */
    public UserResult(final int httpStatusCode, final UserError error)
    {
        super(httpStatusCode, (short) -1, error, null, null);
    }

    /**
     * A request that failed before a reply was read: an IOException is a NETWORK_ERROR, anything
     * else a GENERIC_ERROR.
     */
    public UserResult(final Throwable throwable)
    {
        super(-1, (short) -1, throwable instanceof IOException ? UserError.NETWORK_ERROR : UserError.GENERIC_ERROR,
                null, throwable);
    }

    /**
     * The same as the error.
     */
    public UserError getUserError()
    {
        return error;
    }

    private static UserError toUserError(final short irisStatusCode)
    {
        switch (irisStatusCode)
        {
            case 0:
                return null;
            case 2:
                return UserError.SUBSCRIBER_DEACTIVATED;
            case 3:
                return UserError.CONCURRENT_MODIFICATION;
            default:
                return UserError.GENERIC_ERROR;
        }
    }
}
