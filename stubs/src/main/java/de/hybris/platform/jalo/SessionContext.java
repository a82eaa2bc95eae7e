/* Stand-in for the platform: the attributes of a session's local context. */
package de.hybris.platform.jalo;

import java.util.HashMap;
import java.util.Map;


public class SessionContext
{
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public void setAttribute(final String name, final Object value)
	{
		attributes.put(name, value);
	}
}
