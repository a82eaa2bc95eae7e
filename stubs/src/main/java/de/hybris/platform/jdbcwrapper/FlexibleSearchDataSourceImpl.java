/* Stand-in for the platform: a pooled data source over the tenant's database; its connections are ConnectionImpl. */
package de.hybris.platform.jdbcwrapper;

import de.hybris.platform.core.DataSourceImplFactory;
import de.hybris.platform.core.Tenant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbcp2.BasicDataSource;


/**
 * A read-only data source hands out read-only connections, so the database refuses their writes.
 */
public class FlexibleSearchDataSourceImpl extends BasicDataSource implements HybrisDataSource
{
	private Tenant tenant;
	private DataSourceImplFactory factory;

	public FlexibleSearchDataSourceImpl(final Tenant tenant, final String id, final Map<String, String> connectionParams,
			final boolean readOnly, final DataSourceImplFactory factory)
	{
		this.tenant = tenant;
		this.factory = factory;
		setDriverClassName(connectionParams.get("driver"));
		setUrl(connectionParams.get("url"));
		setUsername(connectionParams.get("username"));
		setPassword(connectionParams.get("password"));
		setDefaultReadOnly(Boolean.valueOf(readOnly));
		// A fixed value in this stub: a negative total means the dbcp2 pool has no limit on
		// connections, where the platform sets its pool size from its settings.
		setMaxTotal(-1);
	}

	public FlexibleSearchDataSourceImpl(final Tenant tenant, final String id, final String fromJNDI, final boolean readOnly,
			final DataSourceImplFactory factory)
	{
		// This stub always throws here, where the platform's data source looks the named source up
		// in JNDI.
		throw new UnsupportedOperationException("The stand-in has no JNDI to look up " + fromJNDI);
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return new ConnectionImpl(this, super.getConnection());
	}

	@Override
	public Tenant getTenant()
	{
		return tenant;
	}

	public DataSourceImplFactory getFactory()
	{
		return factory;
	}
}
