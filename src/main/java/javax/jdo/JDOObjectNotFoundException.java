package javax.jdo;

/** Localizable exception thrown when an attempt is made to lock a 
 * non-existent object, retrieve the fields of a non-existent object,
 * or otherwise interact with an object
 * whose identity is not known in the datastore.
 */
public class JDOObjectNotFoundException extends JDODataStoreException {
    /** Localizable exception thrown when an attempt is made to lock a 
     * non-existent object or otherwise interact with an object
     * whose identity is not known in the datastore.
     */
    public JDOObjectNotFoundException () { super(); }
}
