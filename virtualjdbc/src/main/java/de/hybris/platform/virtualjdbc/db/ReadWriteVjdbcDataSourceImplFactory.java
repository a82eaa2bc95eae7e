/*
 * Creates the flexible-search data sources of the vjdbc connections, overriding only the creation
 * step of VjdbcDataSourceImplFactory.
 */
package de.hybris.platform.virtualjdbc.db;

import de.hybris.platform.core.Tenant;
import de.hybris.platform.jdbcwrapper.FlexibleSearchDataSourceImpl;
import de.hybris.platform.jdbcwrapper.HybrisDataSource;

import java.util.Map;


/**
 * Like VjdbcDataSourceImplFactory, but the data sources it creates are not read-only.
 */
public class ReadWriteVjdbcDataSourceImplFactory extends VjdbcDataSourceImplFactory
{
	@Override
	public HybrisDataSource createDataSource(final String id, final Tenant tenant,
			final Map<String, String> connectionParams, final boolean readOnly)
	{
		// The readOnly argument is ignored: false is always passed, so every data source made here
		// accepts writes, and the factory hands itself along to each.
		return new FlexibleSearchDataSourceImpl(tenant, id, connectionParams, false, this);
	}
}
