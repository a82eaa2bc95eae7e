package de.galnorix.vjdbc.server;

import de.galnorix.vjdbc.VJdbcException;

/**
 * Checks a client's login: true for read-write access, false for read-only; a refusal throws.
 */
public interface LoginHandler {
    boolean checkLogin(String user, String password, String tenant) throws VJdbcException;
}
