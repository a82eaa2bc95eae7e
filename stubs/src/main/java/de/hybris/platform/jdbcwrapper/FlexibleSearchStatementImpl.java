/* Stand-in for the platform: a statement whose SQL passes through unchanged. */
package de.hybris.platform.jdbcwrapper;

import java.sql.Statement;

import org.apache.commons.dbcp2.DelegatingStatement;


public class FlexibleSearchStatementImpl extends DelegatingStatement
{
	public FlexibleSearchStatementImpl(final ConnectionImpl connection, final Statement statement)
	{
		super(connection, statement);
	}
}
