/*
 * Abstract extension base whose getName reports the vjdbc extension name from VjdbcConstants, so
 * the platform can find the extension by that name.
 */
package de.hybris.platform.virtualjdbc.jalo;

import de.hybris.platform.jalo.extension.Extension;
import de.hybris.platform.virtualjdbc.constants.VjdbcConstants;

/**
 * Generated class for type VJDBCManager.
 */
public abstract class GeneratedVjdbcManager extends Extension
{

	@Override
	public String getName()
	{
		return VjdbcConstants.EXTENSIONNAME;
	}
}
