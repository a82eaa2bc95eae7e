/*
 * Supplies the vjdbc server with a tenant data source picked from login properties. The tenant id
 * falls back to master, and the readWrite flag chooses which of two named data source factories
 * the tenant is asked for.
 */
package de.hybris.platform.virtualjdbc.db;

import de.hybris.platform.core.Registry;
import de.galnorix.vjdbc.server.DataSourceProvider;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Provides the tenant data source created by either the read-only or the read-write vjdbc data source factory.
 */
public class HybrisDataSourceProvider implements DataSourceProvider
{

	private static final Logger log = Logger.getLogger(HybrisDataSourceProvider.class.getName());

	@Override
	public DataSource getDataSource(final Properties addtionalProps) throws SQLException
	{
		// A missing tenant property gives "master"; any other value is turned into its string
		// form.
		final String tenantName = addtionalProps.get("vjdbc.login.tenant") == null ? "master"
				: String.valueOf(addtionalProps.get("vjdbc.login.tenant"));
		final String readWrite = (String) addtionalProps.get("vjdbc.login.readWrite");
		// Only the exact string "false" selects the read-only factory; a missing flag or any other
		// value, such as "FALSE", selects the read-write one.
		if ("false".equals(readWrite))
		{
			return Registry.getTenantByID(tenantName)
					.getDataSource("de.hybris.platform.virtualjdbc.db.VjdbcDataSourceImplFactory");
		}
		else
		{
			return Registry.getTenantByID(tenantName)
					.getDataSource("de.hybris.platform.virtualjdbc.db.ReadWriteVjdbcDataSourceImplFactory");
		}
	}

}
