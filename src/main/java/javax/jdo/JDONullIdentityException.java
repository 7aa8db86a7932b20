package javax.jdo;

/** Localizable exception thrown when an attempt is made to modify the
 * value of an identity field when that field is null, or on an operation
 * that requires a non-null identity, such as querying the extent of a PC
 * class.
 */
public class JDONullIdentityException extends JDOUserException {
    /** Localizable exception thrown when an attempt is made to modify the
     * value of an identity field when that field is null, or on an operation
     * that requires a non-null identity, such as querying the extent of a PC
     * class.
     */
    public JDONullIdentityException () { super(); }
}
