/*
 * Keeps one object map per connection in a VM-wide instance and runs the clients' commands against
 * the objects. registerConnection files a connection under a fresh uid. process finds the target
 * by connection uid and object uid, runs the command and files any JDBC object result under
 * another fresh uid. Destroying a connection closes and forgets everything filed under it.
 */
package de.galnorix.vjdbc.server.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.galnorix.vjdbc.command.Command;
import de.galnorix.vjdbc.command.DestroyCommand;
import de.galnorix.vjdbc.command.JdbcInterfaceType;
import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.serial.UIDEx;
import de.galnorix.vjdbc.server.config.ConnectionConfiguration;

/**
 * Holds, by uid, the connections of the clients and every JDBC object that a call on them returned, and runs the
 * clients' commands on them. One per VM.
 */
public class CommandProcessor {
    private static Log _logger = LogFactory.getLog(CommandProcessor.class);

    private static final CommandProcessor _instance = new CommandProcessor();

    /**
     * Closes whatever JDBC object it is given.
     */
    private static final DestroyCommand CLOSE = new DestroyCommand(null, -1);

    /**
     * The counter is shared by connections and objects, so no two uids in this processor are
     * equal.
     */
    private final AtomicLong _uids = new AtomicLong();
    /**
     * Maps a connection uid to that connection's objects. The connection itself is filed in its
     * own map under its own uid.
     */
    private final Map<Long, Map<Long, Object>> _connections = new ConcurrentHashMap<Long, Map<Long, Object>>();

    public static CommandProcessor getInstance() {
        return _instance;
    }

    public UIDEx registerConnection(Connection conn, ConnectionConfiguration config, Properties clientInfo,
            CallingContext ctx) {
        Long uid = Long.valueOf(_uids.incrementAndGet());
        Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
        objects.put(uid, conn);
        _connections.put(uid, objects);
        _logger.debug("Registered connection " + uid + " of " + config.getId());
        // indexOf gives the connection's interface index, normally 0, which the client uses to
        // pick the proxy interface.
        return new UIDEx(uid, JdbcInterfaceType.indexOf(conn));
    }

    public Object process(Long connuid, Long uid, Command cmd, CallingContext ctx) throws SQLException {
        Map<Long, Object> objects = _connections.get(connuid);
        Object target = objects == null ? null : objects.get(uid);
        // A closed connection or a destroyed object has been removed, so any later call on it
        // fails here with "Unknown connection".
        if (target == null) {
            throw new SQLException("Unknown connection " + connuid + " or object " + uid);
        }
        if (cmd instanceof DestroyCommand) {
            // Destroying the connection's own uid closes the whole connection.
            if (uid.equals(connuid)) {
                closeConnection(connuid);
            } else {
                // The object is removed before it is closed, so it stays forgotten even if its
                // close throws.
                objects.remove(uid);
                cmd.execute(target);
            }
            return null;
        }
        Object result = cmd.execute(target);
        int type = JdbcInterfaceType.indexOf(result);
        // A plain value, such as a count or a string, goes back as it is.
        if (type < 0) {
            return result;
        }
        Long resultUid = Long.valueOf(_uids.incrementAndGet());
        objects.put(resultUid, result);
        // A JDBC object stays on the server. For example, executeQuery's ResultSet gets index 4
        // and a new uid, and the client wraps that UIDEx in a ResultSet proxy.
        return new UIDEx(resultUid, type);
    }

    /**
     * Closes the connection and all of its objects.
     */
    private void closeConnection(Long connuid) throws SQLException {
        // Removing the map first makes concurrent calls on this connection fail as unknown while
        // it closes.
        Map<Long, Object> objects = _connections.remove(connuid);
        if (objects == null) {
            return;
        }
        Object conn = objects.remove(connuid);
        for (Object object : objects.values()) {
            try {
                // A failure to close one object is only logged, so the remaining objects and the
                // connection are still closed.
                CLOSE.execute(object);
            } catch (SQLException e) {
                _logger.debug("Closing an object of connection " + connuid + " failed", e);
            }
        }
        // The connection is closed last, after its objects, and a failure here goes to the caller.
        CLOSE.execute(conn);
    }

    /**
     * Closes every connection.
     */
    public void destroy() {
        // Iteration over the concurrent key set tolerates the removals made by closeConnection,
        // and one failing connection does not stop the rest.
        for (Long connuid : _connections.keySet()) {
            try {
                closeConnection(connuid);
            } catch (SQLException e) {
                _logger.warn("Closing connection " + connuid + " failed", e);
            }
        }
    }
}
