/* Stand-in for the platform: makes a tenant's data sources and wraps their statements. */
package de.hybris.platform.core;

import de.hybris.platform.jdbcwrapper.FlexibleSearchDataSourceImpl;
import de.hybris.platform.jdbcwrapper.HybrisDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;


/**
 * The plain factory, of the master data source: its statements stay unwrapped.
 */
public class DataSourceImplFactory
{
	public HybrisDataSource createJNDIDataSource(final String id, final Tenant tenant, final String fromJNDI,
			final boolean readOnly)
	{
		return new FlexibleSearchDataSourceImpl(tenant, id, fromJNDI, readOnly, this);
	}

	public HybrisDataSource createDataSource(final String id, final Tenant tenant, final Map<String, String> connectionParams,
			final boolean readOnly)
	{
		return new FlexibleSearchDataSourceImpl(tenant, id, connectionParams, readOnly, this);
	}

	public Statement wrapStatement(final Connection _conn, final Statement _stmt)
	{
		return _stmt;
	}

	public PreparedStatement wrapPreparedStatement(final Connection _conn, final PreparedStatement _stmt, final String sql)
	{
		return _stmt;
	}
}
