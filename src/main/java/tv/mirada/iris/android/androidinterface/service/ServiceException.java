/*
 * Checked exception carrying a numeric error code and a string error key alongside the message and
 * cause.
 */
package tv.mirada.iris.android.androidinterface.service;

public class ServiceException extends Exception {
    public final int errorCode;
    public String errorKey;

    public ServiceException(int errorCode, Throwable t) {
        super(t);
        this.errorCode = errorCode;
    }

    /**
     * Uses code -1, no cause and the key ERROR_KEY_NOT_FOUND; the (int, Throwable) form leaves
     * errorKey null.
     */
    public ServiceException(String message) {
        this(-1, null, message, "ERROR_KEY_NOT_FOUND");
    }

    public ServiceException(int errorCode, Throwable t, String message, String errorKey) {
        super(message, t);
        this.errorCode = errorCode;
        this.errorKey = errorKey;
    }
}
