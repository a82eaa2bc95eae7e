/*
 * Lets a request enhancer add headers to a request without knowing how it is sent.
 */
package de.galnorix.vjdbc.servlet;

public interface RequestModifier {
    void addRequestHeader(String key, String value);
}
