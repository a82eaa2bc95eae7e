/* Stand-in for the platform: a tenant, with its settings, its in-memory database and its data sources. */
package de.hybris.platform.core;

import de.hybris.platform.jalo.JaloConnection;
import de.hybris.platform.jalo.JaloSession;
import de.hybris.platform.jdbcwrapper.HybrisDataSource;

import java.util.HashMap;
import java.util.Map;


public class Tenant
{
	private final String tenantID;
	private final Config config;
	private final Map<String, HybrisDataSource> dataSources = new HashMap<String, HybrisDataSource>();
	private boolean started;

	Tenant(final String tenantID, final Config config)
	{
		this.tenantID = tenantID;
		this.config = config;
	}

	/**
	 * Marks the tenant started; true the first time only.
	 */
	synchronized boolean startUp()
	{
		final boolean first = !started;
		started = true;
		return first;
	}

	public String getTenantID()
	{
		return tenantID;
	}

	public Config getConfig()
	{
		return config;
	}

	public JaloConnection getJaloConnection()
	{
		return JaloConnection.getInstance();
	}

	/**
	 * The session that is current on this thread, if it belongs to this tenant.
	 */
	public JaloSession getActiveSession()
	{
		return JaloSession.getActiveSession(this);
	}

	/**
	 * The data source that the named DataSourceImplFactory creates over this tenant's database, made on first use.
	 */
	public synchronized HybrisDataSource getDataSource(final String factoryClassName)
	{
		HybrisDataSource dataSource = dataSources.get(factoryClassName);
		if (dataSource == null)
		{
			final DataSourceImplFactory factory;
			try
			{
				factory = (DataSourceImplFactory) Class.forName(factoryClassName).getDeclaredConstructor().newInstance();
			}
			catch (final ReflectiveOperationException e)
			{
				throw new IllegalArgumentException("Data source factory " + factoryClassName + " can't be created", e);
			}
			final Map<String, String> params = new HashMap<String, String>();
			params.put("driver", config.getParameter("db.driver"));
			params.put("url", config.getParameter("db.url").replace("<tenant>", tenantID));
			params.put("username", config.getParameter("db.username"));
			params.put("password", config.getString("db.password", ""));
			dataSource = factory.createDataSource(factoryClassName, this, params, false);
			dataSources.put(factoryClassName, dataSource);
		}
		return dataSource;
	}

	public synchronized HybrisDataSource getMasterDataSource()
	{
		if (!started)
		{
			throw new IllegalStateException("Tenant " + tenantID + " is not started");
		}
		return getDataSource(DataSourceImplFactory.class.getName());
	}

	@Override
	public String toString()
	{
		return "Tenant " + tenantID;
	}
}
