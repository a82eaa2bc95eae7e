package de.galnorix.vjdbc.server.config;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import de.galnorix.vjdbc.VJdbcException;
import de.galnorix.vjdbc.server.DataSourceProvider;
import de.galnorix.vjdbc.server.LoginHandler;

/**
 * One connection entry of the server configuration: its id, data source provider and login handler.
 */
public class ConnectionConfiguration {
    private String _id;
    private DataSourceProvider _dataSourceProvider;
    private LoginHandler _loginHandler;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setDataSourceProvider(String className) throws ReflectiveOperationException {
        _dataSourceProvider = (DataSourceProvider) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public void setLoginHandler(String className) throws ReflectiveOperationException {
        _loginHandler = (LoginHandler) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * Checks the login of the vjdbc.login.* properties, stores its answer as vjdbc.login.readWrite, then opens a
     * connection of the provider's data source.
     */
    public Connection create(Properties props) throws SQLException, VJdbcException {
        boolean readWrite = _loginHandler.checkLogin(props.getProperty("vjdbc.login.user"),
                props.getProperty("vjdbc.login.password"), props.getProperty("vjdbc.login.tenant"));
        props.setProperty("vjdbc.login.readWrite", String.valueOf(readWrite));
        return _dataSourceProvider.getDataSource(props).getConnection();
    }
}
