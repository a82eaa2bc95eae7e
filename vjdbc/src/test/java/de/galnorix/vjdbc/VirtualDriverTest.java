/*
 * Tests the virtual JDBC driver. One test runs a full connect and process round trip against an
 * in-process JDK HttpServer that speaks the servlet's protocol, and records each request's method
 * and Cookie header. The other test checks URL acceptance, the error for a missing connection id
 * and getPropertyInfo, all without a server.
 */
package de.galnorix.vjdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import de.galnorix.vjdbc.serial.UIDEx;

public class VirtualDriverTest {

    @Test
    public void birtWrapperMapsTheLoginAndSendsOneCookieAHostWithEveryRequest() throws Exception {
        // A thread-safe list, because the handler adds to it on server threads while the test
        // thread reads it afterwards.
        final List<String> seen = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vjdbc", exchange -> {
            ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
            String method = exchange.getRequestHeaders().getFirst("vjdbc-method");
            seen.add(method + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            // Every process request gets this string, which is what getCatalog is expected to
            // return.
            Object answer = "catalog";
            if ("connect".equals(method)) {
                // The sink writes the connection id with writeUTF, so it must be read the same way
                // before the properties object.
                in.readUTF();
                try {
                    // Only the user writer gets a UIDEx back; any other user gets an SQLException,
                    // which the sink rethrows on the client.
                    answer = ((Properties) in.readObject()).getProperty("vjdbc.login.user").equals("writer")
                            ? new UIDEx(Long.valueOf(1), 0) : new SQLException("no login mapped");
                } catch (ClassNotFoundException e) {
                    answer = new SQLException(e.getMessage());
                }
            }
            // A length of 0 makes the JDK server send a chunked response of any length.
            exchange.sendResponseHeaders(200, 0);
            ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
            out.writeObject(answer);
            out.close();
        });
        server.start();
        try {
            Class.forName("de.galnorix.vjdbc.VirtualDriverBirtWrapper");
            // The servlet address is followed by a comma and the connection id vjdbc.
            String url = "jdbc:vjdbc:servlet:http://127.0.0.1:" + server.getAddress().getPort() + "/vjdbc,vjdbc";
            Connection conn = java.sql.DriverManager.getConnection(url, "writer", "secret");
            assertEquals("catalog", conn.getCatalog());
        } finally {
            server.stop(0);
        }
        // Exactly two requests are expected: the connect, and one process request for getCatalog.
        assertEquals(2, seen.size());
        // The connect request carries a single JSESSIONID cookie of 36 hex digits or dashes,
        // followed by a semicolon.
        assertTrue(seen.get(0), seen.get(0).matches("connect JSESSIONID=[-0-9a-f]{36};\\s*"));
        // The process request must send the very same cookie, so the session value stays the same
        // for the whole connection.
        assertEquals(seen.get(0).replace("connect", "process"), seen.get(1));
    }

    @Test
    public void acceptsServletUrlsOnlyAndListsTheProperties() throws Exception {
        VirtualDriver driver = new VirtualDriver();
        // The servlet URL is accepted and a foreign one is refused, and connect returns null for
        // the foreign one.
        assertTrue(driver.acceptsURL("jdbc:vjdbc:servlet:http://localhost/vjdbc,vjdbc"));
        assertFalse(driver.acceptsURL("jdbc:hsqldb:mem:test"));
        assertNull(driver.connect("jdbc:hsqldb:mem:test", new Properties()));
        try {
            // Without the comma and connection id, connect must fail with a message naming the
            // missing id.
            driver.connect("jdbc:vjdbc:servlet:http://localhost/vjdbc", new Properties());
            fail("connected without a connection id");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no connection id"));
        }
        Properties info = new Properties();
        info.setProperty("vjdbc.login.user", "writer");
        // The first reported property is the login user, and its value is taken from the given
        // info.
        DriverPropertyInfo user = driver.getPropertyInfo("jdbc:vjdbc:servlet:http://localhost/vjdbc,vjdbc", info)[0];
        assertEquals("vjdbc.login.user", user.name);
        assertEquals("writer", user.value);
    }
}
