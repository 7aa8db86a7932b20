package javax.jdo;

/** Localizable exception thrown by the JDO runtime in response to user
 * errors.
 */
public class JDOUserException extends JDOCanRetryException {
    /** Localizable exception thrown by the JDO runtime in response to user
     * errors.
     */
    public JDOUserException () { super(); }
}
