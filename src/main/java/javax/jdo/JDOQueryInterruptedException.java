package javax.jdo;

/**
 * Thrown when a query's processing is interrupted by another thread.
 */
public class JDOQueryInterruptedException extends JDOUserException
{
	/**
	 * The empty body still calls JDOUserException's no-argument constructor implicitly.
	 */
	public JDOQueryInterruptedException()
	{
	}
}
