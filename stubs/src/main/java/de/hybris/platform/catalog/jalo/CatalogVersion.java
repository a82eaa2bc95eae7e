/* Stand-in for the platform: a catalog version; the stand-in has none. */
package de.hybris.platform.catalog.jalo;

public class CatalogVersion
{
	//no catalogs in the stand-in
}
