/* Stand-in for the platform: the stand-in is never redeployed. */
package de.hybris.platform.util;

public final class RedeployUtilities
{
	private RedeployUtilities()
	{
		//static only
	}

	public static boolean isShutdownInProgress()
	{
		return false;
	}
}
