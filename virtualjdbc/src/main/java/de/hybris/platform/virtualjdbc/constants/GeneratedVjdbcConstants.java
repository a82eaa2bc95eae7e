package de.hybris.platform.virtualjdbc.constants;

/**
 * Generated class for the constants of the extension virtualjdbc.
 */
public class GeneratedVjdbcConstants
{
	protected GeneratedVjdbcConstants()
	{
		//constants only
	}
}
