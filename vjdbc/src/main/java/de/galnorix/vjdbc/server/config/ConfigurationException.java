/*
 * Checked exception for a failed configuration read, with a message and optionally the exception
 * that caused it.
 */
package de.galnorix.vjdbc.server.config;

public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
