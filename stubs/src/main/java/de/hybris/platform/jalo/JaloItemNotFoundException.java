/* Stand-in for the platform: an item that was looked up does not exist. */
package de.hybris.platform.jalo;

public class JaloItemNotFoundException extends RuntimeException
{
	public JaloItemNotFoundException(final String message)
	{
		super(message);
	}
}
