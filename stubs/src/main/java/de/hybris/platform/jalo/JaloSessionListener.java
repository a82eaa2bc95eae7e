/* Stand-in for the platform: told of the events of every session. */
package de.hybris.platform.jalo;

import de.hybris.platform.jalo.user.User;


public interface JaloSessionListener
{
	void afterSessionCreation(JaloSession session);

	void afterSessionUserChange(JaloSession session, User previous);

	void beforeSessionClose(JaloSession session);

	void afterSessionAttributeChange(JaloSession session, String attributeName, Object value);
}
