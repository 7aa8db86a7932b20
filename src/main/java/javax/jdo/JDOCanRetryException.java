package javax.jdo;

/** Localizable exception class for other Exceptions representing
 * possible successful retries.
 */
public class JDOCanRetryException extends JDOException {
    /** Localizable exception class for other Exceptions representing
     * possible successful retries.
     */
    public JDOCanRetryException () { super(); }
}
