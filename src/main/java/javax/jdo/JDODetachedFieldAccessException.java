package javax.jdo;

/** Localizable exception thrown when an attempt is made to access the 
 * value of an unloaded field of a detached object.
 */
public class JDODetachedFieldAccessException extends JDOUserException {
    /** Localizable exception thrown when an attempt is made to access the 
     * value of an unloaded field of a detached object.
     */
    public JDODetachedFieldAccessException () { super(); }
}
