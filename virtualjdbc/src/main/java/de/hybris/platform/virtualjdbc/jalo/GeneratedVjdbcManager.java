package de.hybris.platform.virtualjdbc.jalo;

import de.hybris.platform.jalo.extension.Extension;

/**
 * Generated class for type VJDBCManager.
 */
public abstract class GeneratedVjdbcManager extends Extension
{

	@Override
	public String getName()
	{
		// Must match the key VjdbcManager.getInstance() uses to look up this extension.
		return "virtualjdbc";
	}
}
