/* Stand-in for the platform: a prepared statement whose SQL passes through unchanged. */
package de.hybris.platform.jdbcwrapper;

import java.sql.PreparedStatement;

import org.apache.commons.dbcp2.DelegatingPreparedStatement;


public class FlexibleSearchPreparedStatementImpl extends DelegatingPreparedStatement
{
	public FlexibleSearchPreparedStatementImpl(final ConnectionImpl connection, final PreparedStatement statement,
			final String sql)
	{
		super(connection, statement);
	}
}
