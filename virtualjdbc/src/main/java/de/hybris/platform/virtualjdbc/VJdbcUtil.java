package de.hybris.platform.virtualjdbc;

import de.hybris.platform.core.Registry;
import de.hybris.platform.core.Tenant;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;


public final class VJdbcUtil
{
	private VJdbcUtil()
	{
		//static only
	}

	/**
	 * The tenant that the request names in its parameter tenant, else master.
	 */
	public static Tenant getTenant(final HttpServletRequest request)
	{
		final String tenantID = request.getParameter("tenant");
		return StringUtils.isEmpty(tenantID) ? Registry.getMasterTenant() : Registry.getTenantByID(tenantID);
	}
}
