/*
 * Builds tenant data sources of type FlexibleSearchDataSourceImpl and wraps plain and prepared
 * statements in flexible-search statement wrappers. Both creation methods pass this factory into
 * the new data source. Both wrap methods cast the given connection to ConnectionImpl, so they
 * accept only that connection type.
 */
package de.hybris.platform.virtualjdbc.db;

import de.hybris.platform.core.DataSourceImplFactory;
import de.hybris.platform.core.Tenant;
import de.hybris.platform.jdbcwrapper.ConnectionImpl;
import de.hybris.platform.jdbcwrapper.FlexibleSearchDataSourceImpl;
import de.hybris.platform.jdbcwrapper.FlexibleSearchPreparedStatementImpl;
import de.hybris.platform.jdbcwrapper.FlexibleSearchStatementImpl;
import de.hybris.platform.jdbcwrapper.HybrisDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;

/**
 * Vjdbc Factoring , has to be set.
 */
public class VjdbcDataSourceImplFactory extends DataSourceImplFactory implements VjdbcDataSourceFactory
{

	@Override
	public HybrisDataSource createJNDIDataSource(final String id, final Tenant tenant, final String fromJNDI,
			final boolean readOnly)
	{
		// The JNDI name and the readOnly flag are passed through unchanged, together with this
		// factory.
		return new FlexibleSearchDataSourceImpl(tenant, //
				id, //
				fromJNDI, //
				readOnly, //
				this);
	}

	@Override
	public PreparedStatement wrapPreparedStatement(final Connection _conn, final PreparedStatement _stmt, final String sql)
	{
		// A connection that is not a ConnectionImpl causes a ClassCastException here. The SQL text
		// is passed along to the wrapper with the statement.
		return new FlexibleSearchPreparedStatementImpl((ConnectionImpl) _conn, _stmt, sql);
	}

	@Override
	public HybrisDataSource createDataSource(final String id, final Tenant tenant,
			final Map<String, String> connectionParams, final boolean readOnly)
	{
		return new FlexibleSearchDataSourceImpl(tenant, id, connectionParams, true, this);
	}


	@Override
	public Statement wrapStatement(final Connection _conn, final Statement _stmt)
	{
		// Same cast as in wrapPreparedStatement, so the same ConnectionImpl requirement applies.
		return new FlexibleSearchStatementImpl((ConnectionImpl) _conn, _stmt);
	}

}
