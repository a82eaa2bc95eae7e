package de.galnorix.vjdbc.command;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * The JDBC interfaces whose objects stay on the server. A sub-interface stands after its parent.
 */
public final class JdbcInterfaceType {
    public static final Class<?>[] _interfaces = {
        Connection.class, Statement.class, PreparedStatement.class, CallableStatement.class, ResultSet.class,
        DatabaseMetaData.class, ResultSetMetaData.class, ParameterMetaData.class, Savepoint.class };

    private JdbcInterfaceType() {
    }

    /**
     * The index of the most specific interface that the object implements, or -1 for a plain value.
     */
    public static int indexOf(Object object) {
        int found = -1;
        for (int i = 0; i < _interfaces.length; i++) {
            if (_interfaces[i].isInstance(object)) {
                found = i;
            }
        }
        return found;
    }
}
