package de.galnorix.vjdbc.util;

import java.sql.SQLException;

public final class SQLExceptionHelper {
    private SQLExceptionHelper() {
    }

    /**
     * A plain SQLException with the message, SQL state and vendor code of the throwable, so that the client can
     * read it without the server's driver classes.
     */
    public static SQLException wrap(Throwable t) {
        if (t instanceof SQLException) {
            SQLException e = (SQLException) t;
            return new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
        }
        return new SQLException(t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
