package javax.jdo;

/** Localizable exception thrown in response to internal JDO runtime errors.
 */
public class JDOFatalInternalException extends JDOFatalException {
    /** Localizable exception thrown in response to internal JDO runtime errors.
     */
    public JDOFatalInternalException () { super(); }

    /** Localizable exception thrown in response to internal JDO runtime errors.
     * @param msg the message for this exception.
     */
    public JDOFatalInternalException (String msg) { super(msg); }

    /** Localizable exception thrown in response to internal JDO runtime errors.
     * @param msg the message for this exception.
     * @param nested the nested ("chained") exception.
     */
    public JDOFatalInternalException (String msg, Throwable nested)
    { super(msg, nested); }
}
