package javax.jdo;

/** Localizable exception thrown in response to underlying
 * datastore errors that cannot be retried.
 */
public class JDOFatalDataStoreException extends JDOFatalException {
    /** Localizable exception thrown in response to underlying
     * datastore errors that cannot be retried.
     */
    public JDOFatalDataStoreException () { super(); }
}
