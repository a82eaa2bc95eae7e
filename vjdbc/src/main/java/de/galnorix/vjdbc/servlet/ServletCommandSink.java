/*
 * Turns the client's connect and process calls into HTTP POST requests to one servlet URL. Both go
 * through send. send tags the request with a vjdbc-method header and lets the optional enhancer
 * add headers. It then writes the arguments as a Java serialization stream and reads one
 * serialized object back. An error header or a returned SQLException becomes a thrown
 * SQLException; any other answer object is returned as it is.
 */
package de.galnorix.vjdbc.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Properties;

import de.galnorix.vjdbc.command.Command;
import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.util.StreamCloser;

/**
 * Sends the connect and process requests to the VJDBC servlet over HTTP and reads its answers.
 */
public class ServletCommandSink {
    private final URL _url;
    private final RequestEnhancer _requestEnhancer;

    public ServletCommandSink(String url, RequestEnhancer requestEnhancer) throws SQLException {
        try {
            _url = new URL(url);
        } catch (IOException e) {
            throw new SQLException("Invalid servlet URL " + url, e);
        }
        _requestEnhancer = requestEnhancer;
    }

    public Object connect(String connectionId, Properties props, Properties clientInfo, CallingContext ctx)
            throws SQLException {
        return send("connect", connectionId, props, clientInfo, ctx);
    }

    public Object process(Long connuid, Long uid, Command cmd, CallingContext ctx) throws SQLException {
        return send("process", connuid, uid, cmd, ctx);
    }

    private Object send(String method, Object... body) throws SQLException {
        ObjectInputStream in = null;
        try {
            // Each call opens its own connection; calls share only the URL and the enhancer.
            HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("vjdbc-method", method);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (_requestEnhancer != null) {
                RequestModifierJdk modifier = new RequestModifierJdk(conn);
                // The enhancer is told which kind of request it is changing; every method other
                // than connect counts as process.
                if ("connect".equals(method)) {
                    _requestEnhancer.enhanceConnectRequest(modifier);
                } else {
                    _requestEnhancer.enhanceProcessRequest(modifier);
                }
            }
            ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
            // the connection id of a connect request travels as UTF, every other part as an object
            for (Object part : body) {
                if (part instanceof String) {
                    out.writeUTF((String) part);
                } else {
                    out.writeObject(part);
                }
            }
            // Closing the output ends the request body; reading the header after it sends the
            // request and waits for the response.
            out.close();
            // The servlet can report a failure in this header, in which case the body is never
            // read.
            String errorMessage = conn.getHeaderField("vjdbc-error-message");
            if (errorMessage != null) {
                throw new SQLException(errorMessage);
            }
            in = new ObjectInputStream(conn.getInputStream());
            Object result = in.readObject();
            // An SQLException sent back as the answer object is rethrown, so callers see the
            // servlet's failure as if it were local.
            if (result instanceof SQLException) {
                throw (SQLException) result;
            }
            return result;
        } catch (IOException | ClassNotFoundException e) {
            // Transport and deserialization failures are wrapped with the method and URL, keeping
            // the cause.
            throw new SQLException("VJDBC request " + method + " to " + _url + " failed: " + e.getMessage(), e);
        } finally {
            // in is still null if the failure came before the response was opened, and
            // StreamCloser skips null.
            StreamCloser.close(in);
        }
    }
}
