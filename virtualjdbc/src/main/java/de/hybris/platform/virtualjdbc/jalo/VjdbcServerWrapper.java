/*
 * Holds the process-wide VJDBC server setup, created through the platform's non-tenant singleton
 * registry with a creator keyed by the class name. Construction runs init, which reads the
 * configuration file path from the master tenant's config. It resolves that path as a classpath
 * resource and initializes VJdbcConfiguration with digest properties. Those properties come from a
 * Map stored in the master tenant's active session when one is present, and otherwise from all
 * master-tenant platform parameters.
 */
package de.hybris.platform.virtualjdbc.jalo;

import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.JaloSession;
import de.hybris.platform.util.SingletonCreator;
import de.hybris.platform.virtualjdbc.constants.VjdbcConstants;
import de.galnorix.vjdbc.server.config.ConfigurationException;
import de.galnorix.vjdbc.server.config.VJdbcConfiguration;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VjdbcServerWrapper
{
	private static final Logger LOG = Logger.getLogger(VjdbcServerWrapper.class);

	private VjdbcServerWrapper()
	{
		init();
	}

	private static final SingletonCreator.Creator<VjdbcServerWrapper> SINGLETON_CREATOR = new SingletonCreator.Creator<VjdbcServerWrapper>()
	{
		// The interned class name is the ID under which the registry stores this singleton.
		private final String SINGLETON_CREATOR_ID = VjdbcServerWrapper.class.getName().intern();

		@Override
		public String getID()
		{
			return SINGLETON_CREATOR_ID;
		}

		@Override
		public VjdbcServerWrapper create() throws Exception
		{
			return new VjdbcServerWrapper();
		}

		// Nothing is released when the registry destroys the instance.
		@Override
		public void destroy(final VjdbcServerWrapper instance) throws Exception
		{

		}

	};

	public static VjdbcServerWrapper getInstance()
	{
		return Registry.getNonTenantSingleton(SINGLETON_CREATOR);
	}

	protected void init()
	{
		final String vdbcConfigFile = Registry.getMasterTenant().getConfig().getParameter(VjdbcConstants.RMI.RMI_CONFIG_FILE_KEY);

		try
		{
			// An empty or unset path raises IllegalArgumentException, which the catch below does
			// not handle, so it propagates out of the constructor.
			if (StringUtils.isEmpty(vdbcConfigFile))
			{
				throw new IllegalArgumentException("You must specify a configuration file as the first parameter");
			}
			// Resolved with Class.getResource, so a path starting with a slash is read from the
			// classpath root; any other path is resolved relative to this class's package.
			final URL resourceURL = VjdbcServerWrapper.class.getResource(vdbcConfigFile);
			if (resourceURL == null)
			{
				throw new ConfigurationException(new StringBuilder("Unable to load configuration file ").append(vdbcConfigFile)
						.toString());
			}

			final JaloSession currentSession = Registry.getMasterTenant().getActiveSession();
			Properties digestProps = null;

			// The attribute must be a Map. Any other value, or no active session, falls back to
			// the platform parameters; each Map entry is copied into the Properties key by key.
			if ((currentSession != null) && (currentSession.getAttribute(VjdbcConstants.RMI.DIGEST_CONFIG_MAP_KEY) instanceof Map))
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Digest external config map from session exists ::");
				}

				digestProps = new Properties();

				for (final Object entry : ((Map) currentSession.getAttribute(VjdbcConstants.RMI.DIGEST_CONFIG_MAP_KEY)).entrySet())
				{
					final Map.Entry singleEntry = (Map.Entry) entry;
					digestProps.put(singleEntry.getKey(), singleEntry.getValue());

					if (LOG.isDebugEnabled())
					{
						// only the key is logged, the value may hold credentials
						LOG.debug(singleEntry.getKey() + "::");
					}
				}
			}
			else
			{
				digestProps = MapUtils.toProperties(Registry.getMasterTenant().getConfig().getAllParameters());

				if (LOG.isDebugEnabled())
				{
					LOG.debug("Digest config using platform properties ::");
				}
			}

			VJdbcConfiguration.init(resourceURL.toExternalForm(), digestProps);
			LOG.info("VJDBC server established successfully ");

		}
		catch (final ConfigurationException e)
		{
			// Only a ConfigurationException is caught and logged, so the wrapper is still created
			// after a bad configuration, and the stack trace appears only at debug level.
			LOG.error(new StringBuilder("Invalid digest configuration for VJDBC server, ").append(e.getMessage())
					.append(".\nTurn on DEBUG for more details ").toString());
			if (LOG.isDebugEnabled())
			{
				LOG.debug(e);
			}
		}

	}

}
