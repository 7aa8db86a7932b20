package javax.jdo;

/**
 * Indicates that an attempt was made to set an option using a method available in JDO
 * that isn't supported by this implementation and whose verification is selected.
 * This will occur for optional features supported by JDO, as well as for
 * implementation-specific extensions that don't exist in this implementation.
 */
public class JDOUnsupportedOptionException extends JDOUserException
{
	/**
	 * The empty body still runs JDOUserException's no-argument constructor, so no message is set.
	 */
	public JDOUnsupportedOptionException()
	{
	}
}
