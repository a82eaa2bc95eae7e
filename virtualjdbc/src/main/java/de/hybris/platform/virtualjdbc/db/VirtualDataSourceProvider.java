/*
 * Resolves the vjdbc login tenant, falling back to master, and returns that tenant's master data
 * source. If the first lookup throws IllegalStateException, it makes the tenant current and
 * retries once.
 */
package de.hybris.platform.virtualjdbc.db;

import de.hybris.platform.core.Registry;
import de.hybris.platform.core.Tenant;
import de.galnorix.vjdbc.server.DataSourceProvider;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class VirtualDataSourceProvider implements DataSourceProvider
{
	private static final Logger LOG = Logger.getLogger(VirtualDataSourceProvider.class.getName());

	@Override
	public DataSource getDataSource(final Properties addtionalProps) throws SQLException
	{
		final String tenantName = addtionalProps.get("vjdbc.login.tenant") == null ? "master" : String
				.valueOf(addtionalProps.get("vjdbc.login.tenant"));
		final Tenant usedTenant = Registry.getTenantByID(tenantName);

		if (LOG.isDebugEnabled())
		{
			LOG.debug(new StringBuilder("used tenant ").append(usedTenant).toString());
		}
		try
		{
			// On IllegalStateException the tenant is set as current on this thread and the same
			// call is made once more. A second failure is not caught and reaches the caller.
			return usedTenant.getMasterDataSource();
		}
		catch (final IllegalStateException e)
		{
			LOG.warn(e.getMessage() + " trying to activate it ");
			Registry.setCurrentTenant(usedTenant);
			return usedTenant.getMasterDataSource();
		}

	}
}
