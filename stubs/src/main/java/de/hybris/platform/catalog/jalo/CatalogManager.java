/* Stand-in for the platform: the catalogs; the stand-in has none. */
package de.hybris.platform.catalog.jalo;

import java.util.Collection;
import java.util.Collections;


public class CatalogManager
{
	private static final CatalogManager INSTANCE = new CatalogManager();

	public static CatalogManager getInstance()
	{
		return INSTANCE;
	}

	public Collection<CatalogVersion> getAllCatalogVersions()
	{
		return Collections.emptyList();
	}
}
