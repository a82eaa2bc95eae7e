/* Stand-in for the platform: a connection of a tenant's data source, whose statements its factory wraps. */
package de.hybris.platform.jdbcwrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.dbcp2.DelegatingConnection;


public class ConnectionImpl extends DelegatingConnection<Connection>
{
	private static final AtomicLong IDS = new AtomicLong();

	private final FlexibleSearchDataSourceImpl dataSource;
	private final long connectionID = IDS.incrementAndGet();

	public ConnectionImpl(final FlexibleSearchDataSourceImpl dataSource, final Connection connection)
	{
		super(connection);
		this.dataSource = dataSource;
	}

	public Connection getUnderlayingConnection()
	{
		return getDelegate();
	}

	/**
	 * Clears what an earlier user of the pooled connection left.
	 */
	public void prepareForUse() throws SQLException
	{
		getDelegate().clearWarnings();
	}

	public long getConnectionID()
	{
		return connectionID;
	}

	public HybrisDataSource getDataSource()
	{
		return dataSource;
	}

	@Override
	public Statement createStatement() throws SQLException
	{
		return dataSource.getFactory().wrapStatement(this, getDelegate().createStatement());
	}

	@Override
	public PreparedStatement prepareStatement(final String sql) throws SQLException
	{
		return dataSource.getFactory().wrapPreparedStatement(this, getDelegate().prepareStatement(sql), sql);
	}
}
