/* Stand-in for the platform: the manager of an extension. */
package de.hybris.platform.jalo.extension;

import de.hybris.platform.util.JspContext;

import java.util.Map;


public abstract class Extension
{
	public abstract String getName();

	/**
	 * Called once the system is set up; nothing to create by default.
	 */
	public void createEssentialData(final Map<String, String> params, final JspContext jspc) throws Exception
	{
		//none
	}
}
