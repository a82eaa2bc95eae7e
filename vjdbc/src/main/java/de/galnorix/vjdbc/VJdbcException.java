package de.galnorix.vjdbc;

/**
 * Refusal of the VJDBC server, such as a failed login. It is no SQLException, so callers can tell the two apart.
 */
public class VJdbcException extends Exception {
    private static final long serialVersionUID = 1L;

    public VJdbcException(String message) {
        super(message);
    }
}
