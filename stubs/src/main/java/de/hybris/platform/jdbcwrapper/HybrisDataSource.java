/* Stand-in for the platform: a data source of a tenant. */
package de.hybris.platform.jdbcwrapper;

import de.hybris.platform.core.Tenant;

import javax.sql.DataSource;


public interface HybrisDataSource extends DataSource
{
	Tenant getTenant();
}
