/* Stand-in for the platform: the creators of VM-wide singletons (Registry.getNonTenantSingleton). */
package de.hybris.platform.util;

public final class SingletonCreator
{
	private SingletonCreator()
	{
		//holds Creator only
	}

	public interface Creator<T>
	{
		String getID();

		T create() throws Exception;

		void destroy(T instance) throws Exception;
	}
}
