package javax.jdo;

/** Localizable exception thrown in response to underlying
 * datastore errors.  This exception might be retryable.
 */
public class JDODataStoreException extends JDOCanRetryException {
    /** Localizable exception thrown in response to underlying
     * datastore errors.  This exception might be retryable.
     */
    public JDODataStoreException () { super(); }
}
