package javax.jdo;

/**
 * Indicates that the query timeout attempt failed because the query was
 * still executing after the timeout interval had passed.
 */
public class JDOQueryTimeoutException extends JDOUserException
{
	/**
	 * Uses the no-argument constructor, so no message or nested exception.
	 */
	public JDOQueryTimeoutException()
	{
		super();
	}
}
