/*
 * Starts the platform server with this extension in this VM on a free port, then drives it through
 * the virtual driver as a client would. The tests cover read-write and read-only logins, refused
 * logins, how the tenant is chosen, cleanup when a connection or the servlet ends, refusal of
 * classes outside the allowed set, the index redirect, a switched-off server and the digest
 * configuration. All tests share one server, and those that change configuration restore it before
 * they end.
 */
package de.hybris.platform.virtualjdbc.jalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galnorix.vjdbc.VirtualDriver;
import de.galnorix.vjdbc.server.config.VJdbcConfiguration;
import de.hybris.platform.core.PlatformServer;
import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.JaloConnection;
import de.hybris.platform.jalo.JaloSession;
import de.hybris.platform.jalo.JaloSessionListener;
import de.hybris.platform.jalo.user.User;
import de.hybris.platform.virtualjdbc.db.ReadWriteVjdbcDataSourceImplFactory;
import de.hybris.platform.virtualjdbc.servlet.VjdbcPlatformServlet;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Starts the platform stand-in with this extension on a free port and uses it as the driver's users do.
 */
public class VirtualJdbcServerTest
{
	private static Tomcat tomcat;
	private static String servletUrl;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the connector take any free port; the port it actually bound is read back on
		// the next line to build the servlet URL.
		System.setProperty("tomcat.http.port", "0");
		tomcat = PlatformServer.start(new File("."));
		servletUrl = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/virtualjdbc/vjdbc";
		// Loading the wrapper class registers the driver with DriverManager, which connect relies
		// on.
		Class.forName("de.galnorix.vjdbc.VirtualDriverBirtWrapper");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		// The connector is stopped before the server is destroyed.
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * The connection argument is appended to the servlet URL. It holds the comma and the
	 * connection id, and it may start with a query such as ?tenant=junit.
	 */
	private static Connection connect(final String connection, final String user, final String password) throws SQLException
	{
		return DriverManager.getConnection("jdbc:vjdbc:servlet:" + servletUrl + connection, user, password);
	}

	@Test
	public void readWriteUserWritesAndReadOnlyUserOnlyReads() throws Exception
	{
		try (Connection writer = connect(",vjdbc", "writer", "writer123"))
		{
			writer.createStatement().execute("CREATE TABLE REPORT(ID INT, NAME VARCHAR(20))");
			// With autocommit off, commit and rollback decide which of the two inserts remains.
			writer.setAutoCommit(false);
			final PreparedStatement insert = writer.prepareStatement("INSERT INTO REPORT VALUES (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "kept");
			assertEquals(1, insert.executeUpdate());
			writer.commit();
			insert.setInt(1, 2);
			insert.setString(2, "rolled back");
			insert.executeUpdate();
			// The rollback discards row 2, so the reader below must find only row 1, "kept".
			writer.rollback();
		}
		try (Connection reader = connect(",vjdbc", "reader", "reader123"))
		{
			final ResultSet rows = reader.createStatement().executeQuery("SELECT ID, NAME FROM REPORT");
			assertEquals("NAME", rows.getMetaData().getColumnName(2));
			assertTrue(rows.next());
			assertEquals("kept", rows.getString("NAME"));
			assertFalse(rows.next());
			assertEquals("HSQL Database Engine", reader.getMetaData().getDatabaseProductName());
			// A read-only login is expected to fail here. The catch also takes any earlier
			// SQLException, but the message check tells the two cases apart.
			reader.createStatement().executeUpdate("INSERT INTO REPORT VALUES (3, 'refused')");
			fail("a read-only user wrote");
		}
		catch (final SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("read-only"));
		}
	}

	@Test
	public void refusedLoginsGetTheIncorrectLoginMessage()
	{
		// The four logins are a wrong password, an unknown user, empty credentials and a guest
		// account. All must get the same message, and for the empty user it reads "Choosen user
		// does not exist." with two spaces.
		final String[][] logins = { { "writer", "wrong" }, { "nobody", "writer123" }, { "", "" }, { "guest", "guest123" } };
		for (final String[] login : logins)
		{
			try
			{
				connect(",vjdbc", login[0], login[1]).close();
				fail(login[0] + " logged in");
			}
			catch (final SQLException e)
			{
				assertEquals("Choosen user " + login[0] + " does not exist.", e.getMessage());
			}
		}
	}

	@Test
	public void loginTenantElseRequestTenantElseMasterChoosesTheDatabase() throws Exception
	{
		final Properties info = new Properties();
		info.setProperty("vjdbc.login.user", "writer");
		info.setProperty("vjdbc.login.password", "writer123");
		// A tenant given in the login properties takes precedence, so the table is created in
		// tenant junit.
		info.setProperty("vjdbc.login.tenant", "junit");
		try (Connection junit = new VirtualDriver().connect("jdbc:vjdbc:servlet:" + servletUrl + ",vjdbc", info))
		{
			junit.createStatement().execute("CREATE TABLE JUNIT_ONLY(ID INT)");
		}
		// With no login tenant, the request parameter tenant=junit applies; with connection id
		// vjdbc-master, the reader's insert is expected to succeed.
		try (Connection junit = connect("?tenant=junit,vjdbc-master", "reader", "reader123"))
		{
			assertEquals(1, junit.createStatement().executeUpdate("INSERT INTO JUNIT_ONLY VALUES (1)"));
		}
		// With neither a login tenant nor a request tenant, master is used, and it lacks the
		// table, so the error names JUNIT_ONLY.
		try (Connection master = connect(",vjdbc", "writer", "writer123"))
		{
			master.createStatement().executeQuery("SELECT * FROM JUNIT_ONLY");
			fail("master sees the table of tenant junit");
		}
		catch (final SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("JUNIT_ONLY"));
		}
	}

	@Test
	public void closingTheConnectionClosesItsSessionAndItsObjects() throws Exception
	{
		final List<JaloSession> sessions = new CopyOnWriteArrayList<JaloSession>();
		final JaloSessionListener listener = new JaloSessionListener()
		{
			@Override
			public void afterSessionUserChange(final JaloSession session, final User previous)
			{
				// The login sets the session's user, so each connect adds its server session here
				// exactly once.
				sessions.add(session);
			}

			@Override
			public void afterSessionCreation(final JaloSession session)
			{
				//not needed
			}

			@Override
			public void beforeSessionClose(final JaloSession session)
			{
				//not needed
			}

			@Override
			public void afterSessionAttributeChange(final JaloSession session, final String attributeName, final Object value)
			{
				//not needed
			}
		};
		// The master tenant's pool of the read-write factory, read before connecting so that its
		// count of active connections serves as the baseline.
		final BasicDataSource pool = (BasicDataSource) Registry.getMasterTenant()
				.getDataSource(ReadWriteVjdbcDataSourceImplFactory.class.getName());
		final int active = pool.getNumActive();
		// The listener is registered only around this connect, so the single recorded session must
		// belong to it.
		JaloConnection.getInstance().registerJaloSessionListener(listener);
		final Connection conn = connect(",vjdbc", "writer", "writer123");
		JaloConnection.getInstance().unregisterJaloSessionListener(listener);
		// The statement is created before the close so that its use afterwards can show that its
		// server object is gone.
		final Statement statement = conn.createStatement();
		assertEquals(1, sessions.size());
		assertFalse(sessions.get(0).isClosed());
		conn.close();
		// the filter closes the session after the servlet has answered
		for (int wait = 0; wait < 500 && !sessions.get(0).isClosed(); wait++)
		{
			Thread.sleep(10);
		}
		assertTrue(sessions.get(0).isClosed());
		assertTrue(conn.isClosed());
		// Closing must hand the database connection back to the pool, so the active count returns
		// to the baseline.
		assertEquals("database connections left open", active, pool.getNumActive());
		try
		{
			statement.executeQuery("VALUES (1)");
			fail("the statement outlived its connection");
		}
		catch (final SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown connection"));
		}
	}

	/**
	 * A value that no JDBC call carries; the server marks it when it reads one.
	 */
	public static class Probe implements Serializable
	{
		/**
		 * Volatile so that a write made while the server reads a request is seen by the test
		 * thread.
		 */
		private static volatile boolean read;

		private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			read = true;
		}
	}

	@Test
	public void requestsHoldingOtherClassesAreRefusedUnread() throws Exception
	{
		final Properties info = new Properties();
		info.setProperty("vjdbc.login.user", "writer");
		info.setProperty("vjdbc.login.password", "writer123");
		// A Probe among the connect properties travels in the connect request's body.
		info.put("probe", new Probe());
		try
		{
			new VirtualDriver().connect("jdbc:vjdbc:servlet:" + servletUrl + ",vjdbc", info).close();
			fail("connected with a probe among the properties");
		}
		catch (final SQLException e)
		{
			// The request must be refused without readObject having run, so the flag stays false.
			assertFalse("the connect request's probe was read", Probe.read);
		}
		try (Connection conn = connect(",vjdbc", "writer", "writer123"))
		{
			// setObject sends the Probe as an argument of the call, so the process request has to
			// be refused too.
			conn.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.SYSTEM_USERS WHERE USER_NAME = ?").setObject(1, new Probe());
			fail("the server took a probe");
		}
		catch (final SQLException e)
		{
			assertFalse("the process request's probe was read", Probe.read);
		}
	}

	@Test
	public void servletDestroyClosesEveryConnection() throws Exception
	{
		final Connection conn = connect(",vjdbc", "writer", "writer123");
		final VjdbcPlatformServlet servlet = new VjdbcPlatformServlet();
		// A second servlet instance is expected to close every connection on destroy, including
		// the one opened through the running servlet.
		servlet.init(null);
		servlet.destroy();
		try
		{
			conn.createStatement();
			fail("the connection outlived the servlet");
		}
		catch (final SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown connection"));
		}
	}

	@Test
	public void requestWithoutMethodLandsOnIndexPage() throws Exception
	{
		final HttpURLConnection get = (HttpURLConnection) new URL(servletUrl).openConnection();
		get.setInstanceFollowRedirects(false);
		// Without a method the servlet answers with a 302 redirect, which is resolved against the
		// servlet URL.
		assertEquals(302, get.getResponseCode());
		final URL index = new URL(new URL(servletUrl), get.getHeaderField("Location"));
		try (Scanner page = new Scanner(index.openStream(), "UTF-8"))
		{
			assertTrue(page.useDelimiter("\\A").next().contains("jdbc:vjdbc:servlet:" + servletUrl));
		}
	}

	@Test
	public void serverOffRefusesTheClient() throws Exception
	{
		// The property takes effect only once the configuration is reloaded on the next line.
		System.setProperty("virtualjdbc.server.start", "false");
		Registry.getMasterTenant().getConfig().load(new File("project.properties"));
		try
		{
			connect(",vjdbc", "writer", "writer123").close();
			fail("connected to a server that is off");
		}
		catch (final SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("VJDBC service is not started"));
		}
		finally
		{
			// Clearing and reloading in finally turns the server back on for the other tests,
			// which may run in any order.
			System.clearProperty("virtualjdbc.server.start");
			Registry.getMasterTenant().getConfig().load(new File("project.properties"));
		}
	}

	@Test
	public void digestMapOfMasterSessionTakesPrecedence()
	{
		Registry.activateMasterTenant();
		final JaloSession session = JaloSession.getCurrentSession();
		// A digest map in the master session's attribute names the connection ids: with
		// virtualjdbc.id set to "digested", init is expected to register "digested-master" in
		// place of "vjdbc".
		session.setAttribute("vjdbc-server-digest", Collections.singletonMap("virtualjdbc.id", "digested"));
		try
		{
			VjdbcServerWrapper.getInstance().init();
			assertNotNull(VJdbcConfiguration.singleton().getConnection("digested-master"));
			assertNull(VJdbcConfiguration.singleton().getConnection("vjdbc"));
		}
		finally
		{
			session.close();
			// After the session is closed, init runs again so that the default "vjdbc" connection
			// is back, as checked after the finally.
			VjdbcServerWrapper.getInstance().init();
			Registry.unsetCurrentTenant();
		}
		assertNotNull(VJdbcConfiguration.singleton().getConnection("vjdbc"));
	}
}
