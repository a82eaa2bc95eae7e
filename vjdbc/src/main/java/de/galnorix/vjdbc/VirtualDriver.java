/*
 * Turns a jdbc:vjdbc:servlet URL into a Connection proxy. connect splits the URL at its last comma
 * into the servlet address and the connection id, builds a ServletCommandSink with an optional
 * request enhancer and sends the connect request. It then wraps the returned UIDEx in a
 * VirtualObject proxy, through whose sink every later call on the connection goes.
 */
package de.galnorix.vjdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.serial.UIDEx;
import de.galnorix.vjdbc.servlet.RequestEnhancer;
import de.galnorix.vjdbc.servlet.RequestEnhancerFactory;
import de.galnorix.vjdbc.servlet.ServletCommandSink;

/**
 * JDBC driver for URLs of the form jdbc:vjdbc:servlet:&lt;servlet URL&gt;,&lt;connection id&gt;. Every call of the
 * connection runs on the real connection of the VJDBC server. It does not register itself with the DriverManager:
 * VirtualDriverBirtWrapper does.
 */
public class VirtualDriver implements Driver {
    private static Log _logger = LogFactory.getLog(VirtualDriver.class);

    private static final String URL_PREFIX = "jdbc:vjdbc:servlet:";
    /**
     * The properties the driver knows. getPropertyInfo reports them in this order.
     */
    private static final String[] PROPERTIES = {
        "vjdbc.login.user", "vjdbc.login.password", "vjdbc.login.tenant", "vjdbc.servlet.request_enhancer_factory" };

    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // Returning null for an unknown URL lets DriverManager try its other drivers.
            return null;
        }
        String servlet = url.substring(URL_PREFIX.length());
        int comma = servlet.lastIndexOf(',');
        if (comma < 0) {
            throw new SQLException("The URL " + url + " names no connection id after a comma");
        }
        ServletCommandSink sink = new ServletCommandSink(servlet.substring(0, comma), createRequestEnhancer(info));
        _logger.debug("Connecting to " + url);
        UIDEx uid = (UIDEx) sink.connect(servlet.substring(comma + 1), info, new Properties(), new CallingContext());
        // A connection's own uid serves both as its connection uid and as its object uid, so calls
        // on it target the connection itself.
        return (Connection) VirtualObject.create(sink, uid.getUID(), uid);
    }

    private RequestEnhancer createRequestEnhancer(Properties info) throws SQLException {
        String factory = info.getProperty("vjdbc.servlet.request_enhancer_factory");
        // Without the property, the sink gets no enhancer.
        if (factory == null) {
            return null;
        }
        try {
            // The factory class needs a no-argument constructor. Reflective failures become an
            // SQLException that names the class.
            return ((RequestEnhancerFactory) Class.forName(factory).getDeclaredConstructor().newInstance()).create();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Request enhancer factory " + factory + " can't be created", e);
        }
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        DriverPropertyInfo[] result = new DriverPropertyInfo[PROPERTIES.length];
        for (int i = 0; i < PROPERTIES.length; i++) {
            // There is one entry per known property, with the client's value or null where the
            // property is absent or info is null.
            result[i] = new DriverPropertyInfo(PROPERTIES[i], info == null ? null : info.getProperty(PROPERTIES[i]));
        }
        return result;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The virtual driver logs through commons-logging");
    }
}
