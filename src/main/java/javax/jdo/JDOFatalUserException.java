package javax.jdo;

/** Localizable exception thrown in response to user errors that
 * cannot be retried.
 */
public class JDOFatalUserException extends JDOFatalException {
    /** Localizable exception thrown in response to user errors that
     * cannot be retried.
     */
    public JDOFatalUserException () { super(); }
}
