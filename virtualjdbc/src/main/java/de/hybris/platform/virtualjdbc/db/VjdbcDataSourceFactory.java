package de.hybris.platform.virtualjdbc.db;

/**
 * Marks the data source factories of the vjdbc connections.
 */
public interface VjdbcDataSourceFactory
{
	//marker
}
