/*
 * Reads the server's XML configuration with Commons Digester into a map of connection entries
 * keyed by id, and publishes it as one process-wide instance. init builds a fresh instance.
 * Digester creates a ConnectionConfiguration for each connection element, sets its attributes
 * through the matching setters and hands it to addConnection. Only after a successful parse does
 * init replace the instance that singleton returns. Callers look entries up through
 * singleton().getConnection.
 */
package de.galnorix.vjdbc.server.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.substitution.MultiVariableExpander;
import org.apache.commons.digester.substitution.VariableSubstitutor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server's configuration: an XML file whose ${name} placeholders are filled from the given properties, e.g.
 * <pre>
 * &lt;vjdbc-configuration&gt;
 *     &lt;connection id="..." dataSourceProvider="class name" loginHandler="class name"/&gt;
 * &lt;/vjdbc-configuration&gt;
 * </pre>
 */
public class VJdbcConfiguration {
    private static Log _logger = LogFactory.getLog(VJdbcConfiguration.class);

    /**
     * Starts out empty, so getConnection returns null for every id until init has succeeded.
     */
    private static VJdbcConfiguration _singleton = new VJdbcConfiguration();

    private final Map<String, ConnectionConfiguration> _connections = new HashMap<String, ConnectionConfiguration>();

    public static VJdbcConfiguration singleton() {
        return _singleton;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void init(String url, Properties vars) throws ConfigurationException {
        VJdbcConfiguration configuration = new VJdbcConfiguration();
        MultiVariableExpander expander = new MultiVariableExpander();
        // Placeholders written as ${name} in the XML are looked up in vars; the raw cast is needed
        // because Properties is a map of Object to Object.
        expander.addSource("$", (Map) vars);
        Digester digester = new Digester();
        digester.setSubstitutor(new VariableSubstitutor(expander));
        // The configuration sits at the bottom of the Digester stack, so addSetNext passes each
        // finished connection entry to its addConnection.
        digester.push(configuration);
        digester.addObjectCreate("vjdbc-configuration/connection", ConnectionConfiguration.class);
        digester.addSetProperties("vjdbc-configuration/connection");
        digester.addSetNext("vjdbc-configuration/connection", "addConnection");
        try {
            digester.parse(url);
        } catch (Exception e) {
            throw new ConfigurationException("Reading the configuration " + url + " failed: " + e.getMessage(), e);
        }
        // Swapped in only after the whole file parsed, so a failing file leaves the previous
        // configuration in place.
        _singleton = configuration;
        _logger.info("VJDBC configuration " + url + " read, connections " + configuration._connections.keySet());
    }

    public void addConnection(ConnectionConfiguration connection) {
        // A repeated id replaces the earlier entry.
        _connections.put(connection.getId(), connection);
    }

    public ConnectionConfiguration getConnection(String id) {
        return _connections.get(id);
    }
}
