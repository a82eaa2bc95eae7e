/* Stand-in for the platform: a closed session was to be used. */
package de.hybris.platform.jalo;

public class SessionClosedException extends RuntimeException
{
	public SessionClosedException(final String message)
	{
		super(message);
	}
}
