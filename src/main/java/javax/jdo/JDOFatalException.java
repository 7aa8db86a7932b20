package javax.jdo;

/** Base class for non-retryable JDO runtime exceptions.
 */
public class JDOFatalException extends JDOException {
    /** Base class for non-retryable JDO runtime exceptions.
     */
    public JDOFatalException () { super(); }

    /** Base class for non-retryable JDO runtime exceptions.
     * @param msg the message for this exception.
     */
    public JDOFatalException (String msg) { super(msg); }

    /** Base class for non-retryable JDO runtime exceptions.
     * @param msg the message for this exception.
     * @param nested the nested ("chained") exception.
     */
    public JDOFatalException (String msg, Throwable nested)
    { super(msg, nested); }
}
