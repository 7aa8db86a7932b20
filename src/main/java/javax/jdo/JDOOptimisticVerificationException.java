package javax.jdo;

/** This Exception is thrown when a transaction with the optimistic option set
 * attempts to commit changes, but one or more of the instances was
 * modified by another transaction.  In some cases, this Exception will be
 * thrown when a field is accessed, if one of the above conditions is detected
 * before commit.
 */
public class JDOOptimisticVerificationException
    extends JDOFatalDataStoreException {
    /** This Exception is thrown when a transaction with the optimistic option set
     * attempts to commit changes, but one or more of the instances was
     * modified by another transaction.  In some cases, this Exception will be
     * thrown when a field is accessed, if one of the above conditions is detected
     * before commit.
     */
    public JDOOptimisticVerificationException () { super(); }
}
