package tv.mirada.iris.android.androidinterface.comms.user;

/**
 * Why a user or subscriber request failed.
 */
public enum UserError
{
    GENERIC_ERROR,
    /**
     * The request did not reach the server.
     */
    NETWORK_ERROR,
    SUBSCRIBER_DEACTIVATED,
    /**
     * The data was changed elsewhere since it was read.
     */
    CONCURRENT_MODIFICATION
}
