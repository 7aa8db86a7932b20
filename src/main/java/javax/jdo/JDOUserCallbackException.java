package javax.jdo;

/**
 * Indicates that an exception was thrown from a user callback.
 */
public class JDOUserCallbackException extends JDOUserException
{
	/**
	 * The callback's original exception is not attached by this constructor.
	 */
	public JDOUserCallbackException()
	{
	}
}
