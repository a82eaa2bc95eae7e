/* Stand-in for the platform: told of a tenant's start-up and shut-down. */
package de.hybris.platform.core;

public interface TenantListener
{
	void afterTenantStartUp(Tenant tenant);

	void beforeTenantShutDown(Tenant tenant);

	void afterSetActivateSession(Tenant tenant);

	void beforeUnsetActivateSession(Tenant tenant);
}
