package javax.jdo;

/** Localizable exception thrown when the JDO runtime fails to enhance a
 * persistence-capable class.
 */
public class JDOEnhanceException extends JDOException {
    /** Localizable exception thrown when the JDO 
     * runtime fails to enhance a persistence-capable class.
     */
    public JDOEnhanceException () { super(); }
}
