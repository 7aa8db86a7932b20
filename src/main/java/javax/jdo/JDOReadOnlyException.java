package javax.jdo;

/**
 * Indicates that an attempt was made to mutate data in an instance or
 * field that does not allow such mutation because the entire instance is 
 * read only or the field is read only. 
 * A change may or may not have actually occured.
 * This exception may be thrown when setting the value of a 
 * field or property. 
 */
public class JDOReadOnlyException extends JDOUserException
{
	/**
	 * Carries no message; callers cannot tell whether an instance or field was involved.
	 */
	public JDOReadOnlyException()
	{
		super();
	}
}
