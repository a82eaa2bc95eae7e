/* Stand-in for the platform: the registry of tenants, the thread's current tenant, tenant listeners and singletons. */
package de.hybris.platform.core;

import de.hybris.platform.util.SingletonCreator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The tenants are master and those named in installed.tenants; a tenant starts when it is first made current.
 */
public final class Registry
{
	private static final Config CONFIG = new Config();
	private static final Map<String, Tenant> TENANTS = new HashMap<String, Tenant>();
	private static final ThreadLocal<Tenant> CURRENT = new ThreadLocal<Tenant>();
	private static final List<TenantListener> LISTENERS = new CopyOnWriteArrayList<TenantListener>();
	private static final Map<String, Object> SINGLETONS = new HashMap<String, Object>();

	private Registry()
	{
		//static only
	}

	public static synchronized Tenant getTenantByID(final String id)
	{
		if (!"master".equals(id) && !Arrays.asList(CONFIG.getString("installed.tenants", "").split(",")).contains(id))
		{
			throw new IllegalArgumentException("Tenant " + id + " is not installed");
		}
		Tenant tenant = TENANTS.get(id);
		if (tenant == null)
		{
			tenant = new Tenant(id, CONFIG);
			TENANTS.put(id, tenant);
		}
		return tenant;
	}

	public static Tenant getMasterTenant()
	{
		return getTenantByID("master");
	}

	public static void setCurrentTenant(final Tenant tenant)
	{
		CURRENT.set(tenant);
		if (tenant.startUp())
		{
			for (final TenantListener listener : LISTENERS)
			{
				listener.afterTenantStartUp(tenant);
			}
		}
	}

	public static void activateMasterTenant()
	{
		setCurrentTenant(getMasterTenant());
	}

	public static Tenant getCurrentTenant()
	{
		final Tenant tenant = CURRENT.get();
		return tenant == null ? getMasterTenant() : tenant;
	}

	public static Tenant getCurrentTenantNoFallback()
	{
		return CURRENT.get();
	}

	public static void unsetCurrentTenant()
	{
		CURRENT.remove();
	}

	public static boolean isCurrentTenant(final Tenant tenant)
	{
		return CURRENT.get() == tenant;
	}

	public static void registerTenantListener(final TenantListener listener)
	{
		LISTENERS.add(listener);
	}

	/**
	 * One instance a creator id for the whole VM, made on first use.
	 */
	public static synchronized <T> T getNonTenantSingleton(final SingletonCreator.Creator<T> creator)
	{
		@SuppressWarnings("unchecked")
		T singleton = (T) SINGLETONS.get(creator.getID());
		if (singleton == null)
		{
			try
			{
				singleton = creator.create();
			}
			catch (final Exception e)
			{
				throw new IllegalStateException("Singleton " + creator.getID() + " can't be created", e);
			}
			SINGLETONS.put(creator.getID(), singleton);
		}
		return singleton;
	}
}
