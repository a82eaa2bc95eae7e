package de.galnorix.vjdbc.command;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A call that travels from the client to the JDBC object that the server holds.
 */
public interface Command extends Serializable {
    Object execute(Object target) throws SQLException;
}
