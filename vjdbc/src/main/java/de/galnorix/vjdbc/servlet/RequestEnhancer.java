package de.galnorix.vjdbc.servlet;

/**
 * Changes each request before it is sent, such as by adding headers.
 */
public interface RequestEnhancer {
    void enhanceConnectRequest(RequestModifier requestModifier);

    void enhanceProcessRequest(RequestModifier requestModifier);
}
