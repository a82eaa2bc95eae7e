package de.galnorix.vjdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Delegates every Driver call to a private VirtualDriver. Only connect adds properties of its own.
 */
public final class VirtualDriverBirtWrapper implements Driver {
    /**
     * Logs under the VirtualDriver category, so these messages appear alongside that driver's.
     */
    private static Log _logger = LogFactory.getLog(VirtualDriver.class);
    
    private VirtualDriver internalDriver = new VirtualDriver();

    static {
        try {
            // Statically register the driver
            java.sql.DriverManager.registerDriver(new VirtualDriverBirtWrapper());
            _logger.info("Virtual JDBC-Driver successfully registered");
        } catch (Exception e) {
            _logger.fatal("Couldn't register Virtual-JDBC-Driver !", e);
            // Rethrowing makes class initialization fail, so a driver that could not register is
            // never usable.
            throw new RuntimeException("Couldn't register Virtual-JDBC-Driver !", e);
        }
    }

    /**
     * Checks if the driver accepts the given URL
     */
    public boolean acceptsURL(final String url) throws SQLException {
        return internalDriver.acceptsURL(url);
    }

    /**
     * Establishes the connection to the Virtual-JDBC-Server
     */
    public Connection connect(final String url, Properties info) throws SQLException {
        // Map the standard login properties to the VJDBC ones and install the cookie-adding request enhancer
        info.setProperty("vjdbc.login.user", info.getProperty("user"));
        // Properties rejects null values, so a missing user or password throws a
        // NullPointerException here before connecting. The caller's info object is changed in
        // place.
        info.setProperty("vjdbc.login.password", info.getProperty("password"));
        // Every connection gets this factory, replacing any request enhancer factory the caller
        // set.
        info.setProperty("vjdbc.servlet.request_enhancer_factory", "de.galnorix.vjdbc.servlet.LMSRequestEnhancerFactory");
        return internalDriver.connect(url, info);
    }

    /**
     * Returns the major version of the JDBC driver
     */
    public int getMajorVersion() {
        return internalDriver.getMajorVersion();
    }

    /**
     * Returns the minor version of the JDBC driver
     */
    public int getMinorVersion() {
        return internalDriver.getMinorVersion();
    }

    /**
     * Returns the JDBCInfo-Array
     */
    public DriverPropertyInfo[] getPropertyInfo(final String url, Properties info) throws SQLException {
        return internalDriver.getPropertyInfo(url, info);
    }

    /**
     * Returns whether the internal driver is JDBC compliant
     */
    public boolean jdbcCompliant() {
        return internalDriver.jdbcCompliant();
    };

    /**
     * Returns the parent logger of the internal driver
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return internalDriver.getParentLogger();
    }
}
