/* Stand-in for the platform: its constants. */
package de.hybris.platform.core;

public final class Constants
{
	private Constants()
	{
		//constants only
	}

	public interface USER
	{
		String ADMIN_USERGROUP = "admingroup";
		String CUSTOMER_USERGROUP = "customergroup";
	}
}
