package de.hybris.platform.virtualjdbc.misc;

import de.hybris.platform.core.Tenant;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;


public abstract class AbstractVjdbcHttpRequestResolver implements VjdbcHttpRequestResolver
{
	/**
	 * Sets the request's tenant as vjdbc.login.tenant where the client gave none.
	 */
	protected Properties prepareProperties(final Properties props, final Tenant tenant)
	{
		if (StringUtils.isEmpty(props.getProperty("vjdbc.login.tenant")))
		{
			props.setProperty("vjdbc.login.tenant", tenant.getTenantID());
		}
		return props;
	}
}
