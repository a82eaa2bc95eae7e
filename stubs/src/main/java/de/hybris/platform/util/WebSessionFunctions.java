/* Stand-in for the platform: the session of a web session. */
package de.hybris.platform.util;

import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.JaloSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;


public final class WebSessionFunctions
{
	private WebSessionFunctions()
	{
		//static only
	}

	/**
	 * The open session kept in the web session's attribute jalosession, else a new anonymous one of the current
	 * tenant, kept there; it is made current.
	 */
	public static JaloSession getSession(final Map<String, String> props, final Class<? extends JaloSession> sessionClass,
			final HttpSession httpSession, final HttpServletRequest request, final HttpServletResponse response)
	{
		final Object kept = httpSession.getAttribute("jalosession");
		final JaloSession session = kept instanceof JaloSession && !((JaloSession) kept).isClosed() ? (JaloSession) kept
				: new JaloSession(Registry.getCurrentTenant(), null);
		httpSession.setAttribute("jalosession", session);
		session.activate();
		return session;
	}
}
