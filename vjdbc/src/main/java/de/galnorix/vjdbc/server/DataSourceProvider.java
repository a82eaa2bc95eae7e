package de.galnorix.vjdbc.server;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Hands out the data source of a VJDBC connection; the properties are those of the client's connect request.
 */
public interface DataSourceProvider {
    DataSource getDataSource(Properties props) throws SQLException;
}
