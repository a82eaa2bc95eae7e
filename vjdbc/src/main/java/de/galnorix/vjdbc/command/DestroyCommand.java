package de.galnorix.vjdbc.command;

import java.sql.SQLException;

import de.galnorix.vjdbc.util.SQLExceptionHelper;

/**
 * Closes a JDBC object on the server and forgets it; for a connection, all of its objects too.
 */
public class DestroyCommand implements Command {
    private static final long serialVersionUID = 1L;

    private final Long _uid;
    private final int _interfaceType;

    public DestroyCommand(Long uid, int interfaceType) {
        _uid = uid;
        _interfaceType = interfaceType;
    }

    public Long getUid() {
        return _uid;
    }

    /**
     * Index of the object's interface in JdbcInterfaceType._interfaces.
     */
    public int getInterfaceType() {
        return _interfaceType;
    }

    public Object execute(Object target) throws SQLException {
        if (target instanceof AutoCloseable) {
            try {
                ((AutoCloseable) target).close();
            } catch (Exception e) {
                throw SQLExceptionHelper.wrap(e);
            }
        }
        return null;
    }

    public String toString() {
        return "DestroyCommand " + _uid;
    }
}
