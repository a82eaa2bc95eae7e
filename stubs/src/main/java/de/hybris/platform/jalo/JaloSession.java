/* Stand-in for the platform: a session of a user in a tenant, with its attributes; one is current a thread. */
package de.hybris.platform.jalo;

import de.hybris.platform.core.Registry;
import de.hybris.platform.core.Tenant;
import de.hybris.platform.jalo.user.User;
import de.hybris.platform.jalo.user.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;


public class JaloSession
{
	private static final ThreadLocal<JaloSession> CURRENT = new ThreadLocal<JaloSession>();

	private final Tenant tenant;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private User user;
	private volatile boolean closed;

	/**
	 * A new session; an anonymous one where the user is null.
	 */
	public JaloSession(final Tenant tenant, final User user)
	{
		this.tenant = tenant;
		this.user = user;
		fire(listener -> listener.afterSessionCreation(this));
	}

	/**
	 * The current session of the current tenant; where there is none, a new anonymous one is made current.
	 */
	public static JaloSession getCurrentSession()
	{
		return getCurrentSession(Registry.getCurrentTenant());
	}

	public static JaloSession getCurrentSession(final Tenant tenant)
	{
		JaloSession session = getActiveSession(tenant);
		if (session == null)
		{
			session = new JaloSession(tenant, null);
			session.activate();
		}
		return session;
	}

	public static JaloSession getActiveSession(final Tenant tenant)
	{
		final JaloSession session = CURRENT.get();
		return session != null && session.tenant == tenant ? session : null;
	}

	public static void deactivate()
	{
		CURRENT.remove();
	}

	public void activate()
	{
		if (closed)
		{
			throw new SessionClosedException("Session of " + user + " is closed");
		}
		CURRENT.set(this);
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void close()
	{
		if (!closed)
		{
			fire(listener -> listener.beforeSessionClose(this));
			closed = true;
			if (CURRENT.get() == this)
			{
				CURRENT.remove();
			}
		}
	}

	public UserManager getUserManager()
	{
		return UserManager.getInstance();
	}

	public User getUser()
	{
		return user;
	}

	public void setUser(final User user)
	{
		final User previous = this.user;
		this.user = user;
		fire(listener -> listener.afterSessionUserChange(this, previous));
	}

	public synchronized Object getAttribute(final String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(final String name, final Object value)
	{
		synchronized (this)
		{
			attributes.put(name, value);
		}
		fire(listener -> listener.afterSessionAttributeChange(this, name, value));
	}

	public SessionContext createLocalSessionContext()
	{
		return new SessionContext();
	}

	public void removeLocalSessionContext()
	{
		//the stand-in keeps no local context beyond its caller's reference
	}

	private void fire(final Consumer<JaloSessionListener> event)
	{
		for (final JaloSessionListener listener : JaloConnection.getInstance().getJaloSessionListeners())
		{
			event.accept(listener);
		}
	}

	@Override
	public String toString()
	{
		return "JaloSession of " + user + " in " + tenant;
	}
}
