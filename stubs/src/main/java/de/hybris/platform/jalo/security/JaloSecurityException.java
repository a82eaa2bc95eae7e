/* Stand-in for the platform: a login was refused. */
package de.hybris.platform.jalo.security;

public class JaloSecurityException extends Exception
{
	public JaloSecurityException(final String message)
	{
		super(message);
	}
}
