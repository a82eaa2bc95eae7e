package de.galnorix.vjdbc.servlet;

/**
 * Named by the property vjdbc.servlet.request_enhancer_factory; makes the enhancer of a connection.
 */
public interface RequestEnhancerFactory {
    RequestEnhancer create();
}
