/*
 * Maps vjdbc connection uids to Jalo sessions in a concurrent map. A session is reactivated on the
 * current thread when it is stored, and also when it is looked up while still open. A listener,
 * registered with JaloConnection in the constructor, removes a session's entry when it is told
 * that session is about to close. shutDown clears the map, and it unregisters the listener only
 * when no platform shutdown is in progress.
 */
package de.hybris.platform.virtualjdbc.filter;

import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.JaloConnection;
import de.hybris.platform.jalo.JaloSession;
import de.hybris.platform.jalo.JaloSessionListener;
import de.hybris.platform.jalo.user.User;
import de.hybris.platform.util.RedeployUtilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * jalo session Cache containing jalo sessions indexed by virtual jdbc connection id
 */
public class VjdbcSessionCache
{
	private static final Logger LOG = Logger.getLogger(VjdbcSessionCache.class.getName());

	private volatile Map<Long, JaloSession> jaloSessionCache = new ConcurrentHashMap<Long, JaloSession>();
	private final JaloSessionListener jaloSessionListener;

	public VjdbcSessionCache()
	{
		jaloSessionListener = new VjdbcJaloSessionListener();
		JaloConnection.getInstance().registerJaloSessionListener(jaloSessionListener);
	}

	/**
	 * Returns the jaloSession cached for the connection id and if it is not closed re-connects current Thread to it
	 */
	public JaloSession loadAndActivateSession(final Long connuid)
	{
		// A null uid returns null. A cached but closed session is returned without being
		// activated, so callers check isClosed themselves.
		JaloSession session = null;
		if (connuid != null)
		{
			session = this.jaloSessionCache.get(connuid);

			if (session != null && !session.isClosed())
			{
				session.activate();
			}

		}
		return session;
	}

	public void storeAndActivateSession(final Long connuid, final JaloSession session)
	{
		// An existing entry for the uid is overwritten either way; this check only chooses the
		// debug message.
		if (this.jaloSessionCache.containsKey(connuid))
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(new StringBuilder("jalo connection reference already exists for connection ID ").append(connuid).append(
						" overwriting").toString());
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(new StringBuilder("jalo connection reference not exists for connection ID ").append(connuid).append(
						" initializing new").toString());
			}
		}

		this.jaloSessionCache.put(connuid, session);
		session.activate();
	}

	public void shutDown()
	{
		this.jaloSessionCache.clear();
		// When a platform shutdown is in progress, the listener stays registered. Otherwise the
		// master tenant is activated if no tenant is current, and then the listener is
		// unregistered.
		if (!RedeployUtilities.isShutdownInProgress())
		{
			if (Registry.getCurrentTenantNoFallback() == null)
			{
				Registry.activateMasterTenant();
			}
			JaloConnection.getInstance().unregisterJaloSessionListener(jaloSessionListener);
		}
	}

	class VjdbcJaloSessionListener implements JaloSessionListener
	{

		@Override
		public void afterSessionCreation(final JaloSession session)
		{
			//not interested
		}

		@Override
		public void afterSessionUserChange(final JaloSession session, final User previous)
		{
			//not interested
		}

		@Override
		public void beforeSessionClose(final JaloSession session)
		{

			// Only the first key whose value equals the closing session is removed. Both the
			// containsValue check and the loop scan the whole map.
			if (VjdbcSessionCache.this.jaloSessionCache.containsValue(session))
			{
				Long sessionIdToRemove = null;
				for (final Map.Entry<Long, JaloSession> element : VjdbcSessionCache.this.jaloSessionCache.entrySet())
				{
					if (element.getValue().equals(session))
					{
						sessionIdToRemove = element.getKey();
						break;
					}
				}

				if (sessionIdToRemove != null)
				{
					VjdbcSessionCache.this.jaloSessionCache.remove(sessionIdToRemove);
				}

			}
		}

		@Override
		public void afterSessionAttributeChange(final JaloSession session, final String attributeName, final Object value)
		{
			//not interested
		}

	}
}
