/*
 * Servlet filter that ties vjdbc HTTP requests to Jalo sessions, kept in a VjdbcSessionCache keyed
 * by vjdbc connection uid; the cache is created in init and shut down in destroy. Before a request
 * it reads the vjdbc-method header. A connect request opens and registers a JDBC connection,
 * creates a session for the login user and caches it. A process request reactivates the cached
 * session. The resolver that these handlers leave in a request attribute is read back after the
 * request, either to close the session on a connection destroy command or to look the session up
 * again after connect.
 */
package de.hybris.platform.virtualjdbc.filter;

import com.google.common.base.Preconditions;

import de.hybris.platform.catalog.jalo.CatalogManager;
import de.hybris.platform.catalog.jalo.CatalogVersion;
import de.hybris.platform.jalo.JaloConnection;
import de.hybris.platform.jalo.JaloSession;
import de.hybris.platform.jalo.SessionClosedException;
import de.hybris.platform.jalo.SessionContext;
import de.hybris.platform.jalo.user.UserManager;
import de.hybris.platform.jdbcwrapper.ConnectionImpl;
import de.hybris.platform.util.RootRequestFilter;
import de.hybris.platform.util.WebSessionFunctions;
import de.hybris.platform.virtualjdbc.VJdbcUtil;
import de.hybris.platform.virtualjdbc.constants.VjdbcConstants;
import de.hybris.platform.virtualjdbc.misc.VjdbcHttpRequestResolver;
import de.hybris.platform.virtualjdbc.misc.VjdbcHttpRequestResolverConnectionImpl;
import de.hybris.platform.virtualjdbc.misc.VjdbcHttpRequestResolverProcessImpl;
import de.galnorix.vjdbc.VJdbcException;
import de.galnorix.vjdbc.command.Command;
import de.galnorix.vjdbc.command.DestroyCommand;
import de.galnorix.vjdbc.command.JdbcInterfaceType;
import de.galnorix.vjdbc.serial.UIDEx;
import de.galnorix.vjdbc.server.command.CommandProcessor;
import de.galnorix.vjdbc.server.config.ConnectionConfiguration;
import de.galnorix.vjdbc.server.config.VJdbcConfiguration;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class VjdbcConnectionFilter extends RootRequestFilter
{

	private static final Logger LOG = Logger.getLogger(VjdbcConnectionFilter.class.getName());

	/**
	 * Written to the error-code response header whenever a VJdbcException occurs before or after a
	 * request.
	 */
	private static final int GENERAL_LOGIN_ERROR_CODE = 550;

	/**
	 * Stays null until init runs, so init must precede any request handling.
	 */
	private VjdbcSessionCache sessionCache;

	@Override
	protected boolean doPreRequest(final HttpServletRequest request, final HttpServletResponse response)
			throws javax.servlet.ServletException
	{
		// Until the system is initialized, no vjdbc handling happens and false is returned.
		if (!JaloConnection.getInstance().isSystemInitialized())
		{
			return false;
		}

		final String method = request.getHeader(VjdbcConstants.Http.VJDBC_METHOD);

		if (method == null)
		{
			return false;
		}

		try
		{

			// A header value other than process or connect matches neither branch, so no session
			// is touched and true is still returned.
			if (VjdbcConstants.Http.PROCESS_ACTION.equals(method))
			{
				this.prepareExistingSession(new VjdbcHttpRequestResolverProcessImpl(request), request);
			}
			else if (VjdbcConstants.Http.CONNECT_ACTION.equals(method))
			{
				this.createNewSession(new VjdbcHttpRequestResolverConnectionImpl(request), request, response);
			}
		}
		catch (final ClassNotFoundException e)
		{
			throw new ServletException(e.getMessage(), e);
		}

		catch (final IOException e)
		{
			throw new ServletException(e.getMessage(), e);
		}
		catch (final VJdbcException e)
		{
			// A VJdbcException does not fail the request. It is reported in two response headers,
			// and the method still returns true.
			response.setHeader(VjdbcConstants.Http.HEADER_MESSAGE_KEY, e.getMessage());
			response.setHeader(VjdbcConstants.Http.HEADER_CODE_KEY, String.valueOf(GENERAL_LOGIN_ERROR_CODE));
		}
		catch (final SessionClosedException e)
		{
			LOG.debug(" Session was disposed ", e);
			throw new ServletException("Session has been closed in the  meantime, please relogin.");
		}

		return true;
	}

	/**
	 * find session with given connection uid and reconnect its thread
	 */
	private void prepareExistingSession(final VjdbcHttpRequestResolver resolver, final HttpServletRequest request)
	{
		// A null or unknown uid yields no session, but the resolver is stored anyway so
		// post-processing can still run for this request.
		final Long connuid = resolver.getConnectionUid();

		final JaloSession session = this.sessionCache.loadAndActivateSession(connuid);

		if (session != null && !session.isClosed())
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(new StringBuilder("Cached JaloSession <").append(session).append("> for connection ").append(connuid)
						.toString());
			}
			this.setCatalogVersionsAtSession(session);
			request.getSession().setAttribute("jalosession", session);
		}

		request.setAttribute(VjdbcConstants.Http.REQUEST_ATTRIBUTE_RESOLVER, resolver);
	}

	private void createNewSession(final VjdbcHttpRequestResolver resolver, final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException, VJdbcException
	{
		// A URL with no configuration returns before any connection, session or resolver attribute
		// is created. Post-processing then finds no resolver and does nothing.
		final ConnectionConfiguration conConf = VJdbcConfiguration.singleton().getConnection(resolver.getUrl());

		if (conConf == null)
		{
			return;
		}

		ConnectionImpl conn = null;

		try
		{
			conn = (ConnectionImpl) conConf.create(resolver.getProperties());

			// prepareForUse runs only when the underlying connection exists and is open. Any
			// SQLException from creating or checking the connection is rethrown as a
			// ServletException.
			if (conn.getUnderlayingConnection() != null && !conn.getUnderlayingConnection().isClosed())
			{
				conn.prepareForUse();
			}
		}
		catch (final SQLException e)
		{
			throw new ServletException(e.getMessage(), e);
		}


		// Gets a Jalo session for this HTTP request and binds it to the user named by the
		// vjdbc.login.user property.
		final JaloSession session = WebSessionFunctions.getSession(Collections.EMPTY_MAP, null, request.getSession(), request,
				response);

		session.setUser(UserManager.getInstance().getUserByLogin(resolver.getProperties().getProperty("vjdbc.login.user")));

		setCatalogVersionsAtSession(session);

		// The uid returned by registration is handed to the resolver and used as the cache key.
		// prepareExistingSession later looks sessions up by the uid its resolver reports.
		final UIDEx connectionId = CommandProcessor.getInstance().registerConnection(conn, conConf, resolver.getClientInfo(),
				resolver.getCallingContext());

		resolver.setUIDEx(connectionId);

		this.sessionCache.storeAndActivateSession(connectionId.getUID(), session);

		if (LOG.isDebugEnabled())
		{
			LOG.debug(new StringBuilder("Got connection data ::").append(connectionId.getUID()).append(", session info ::")
					.append(conn.getDataSource().getTenant().getActiveSession()).append(", user ::")
					.append(resolver.getProperties().getProperty("vjdbc.login.user")).toString());

		}

		request.setAttribute(VjdbcConstants.Http.REQUEST_ATTRIBUTE_RESOLVER, resolver);

	}


	@Override
	protected void doPostRequest(final HttpServletRequest request, final HttpServletResponse response) throws ServletException
	{

		final String method = request.getHeader(VjdbcConstants.Http.VJDBC_METHOD);

		if (method == null)
		{
			return;
		}

		final Object untypedResolver = request.getAttribute(VjdbcConstants.Http.REQUEST_ATTRIBUTE_RESOLVER);

		// If no resolver was stored before the request, for example because connect met an unknown
		// URL, post-processing stops here.
		if (!(untypedResolver instanceof VjdbcHttpRequestResolver))
		{
			return;
		}

		final VjdbcHttpRequestResolver resolver = ((VjdbcHttpRequestResolver) untypedResolver);

		try
		{

			if (VjdbcConstants.Http.PROCESS_ACTION.equals(method))
			{
				this.closeExistingSession(resolver);
			}
			else if (VjdbcConstants.Http.CONNECT_ACTION.equals(method))
			{
				this.parkExistingSession(resolver);
			}
		}
		catch (final VJdbcException e)
		{
			response.setHeader(VjdbcConstants.Http.HEADER_MESSAGE_KEY, e.getMessage());
			response.setHeader(VjdbcConstants.Http.HEADER_CODE_KEY, String.valueOf(GENERAL_LOGIN_ERROR_CODE));
		}
		catch (final SessionClosedException e)
		{
			LOG.debug(" Session was disposed ", e);
			throw new ServletException("Session has been closed in the  meantime, please relogin.");
		}

	}

	private void closeExistingSession(final VjdbcHttpRequestResolver resolver)
	{

		// Looking the session up again reactivates it on this thread, before a destroy command may
		// close it.
		final JaloSession session = this.sessionCache.loadAndActivateSession(resolver.getConnectionUid());

		if (session == null)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Jalo session has been removed in the meantime ");
			}
			return;
		}

		this.handleDisconnectRequest(session, resolver.getCommand());

		if (LOG.isDebugEnabled())
		{
			LOG.debug(new StringBuilder("Received command ").append(resolver.getCommand()).append(" for cached ").append(" conn uid ") //
					.append(resolver.getConnectionUid()) //
					.toString());
		}
	}

	private void parkExistingSession(final VjdbcHttpRequestResolver resolver) throws ServletException, VJdbcException
	{
		final ConnectionConfiguration conConf = VJdbcConfiguration.singleton().getConnection(resolver.getUrl());

		if (conConf == null)
		{
			return;
		}

		ConnectionImpl conn = null;

		try
		{
			// A connection is created from the same properties and closed right away. Its
			// connection id is then used as the cache key to reactivate the stored session.
			conn = (ConnectionImpl) conConf.create(resolver.getProperties());
			conn.close(); // only its id is needed
		}
		catch (final SQLException e)
		{
			throw new ServletException(e.getMessage(), e);
		}


		final JaloSession session = this.sessionCache.loadAndActivateSession(Long.valueOf(conn.getConnectionID()));

		if (session == null)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Jalo session has been removed in the meantime ");
			}
			return;
		}


	}

	/**
	 * Closes the cached session when a destroy command is applied to the root JDBC connection interface.
	 */
	private void handleDisconnectRequest(final JaloSession session, final Command command)
	{
		// Commands other than DestroyCommand leave the session open.
		if (!(command instanceof DestroyCommand))
		{
			return;
		}

		final DestroyCommand destroyCommand = (DestroyCommand) command;

		final int id = destroyCommand.getInterfaceType();
		// The interface type indexes JdbcInterfaceType._interfaces, and an out-of-range index is
		// ignored. Only destroying a Connection closes the Jalo session, so destroying any other
		// interface type keeps the session.
		if ((JdbcInterfaceType._interfaces.length > id) && (JdbcInterfaceType._interfaces[id].equals(Connection.class)))
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(new StringBuilder("Received destroy for connection  uid :").append(destroyCommand.getUid()).toString());
			}

			session.close();
		}

	}


	@Override
	public void init(final FilterConfig filterConfig) throws ServletException
	{
		super.init(filterConfig);
		// The cache registers its Jalo session listener in its constructor, so each init registers
		// a listener.
		this.sessionCache = new VjdbcSessionCache();
	}

	@Override
	public void destroy()
	{
		// The cache is shut down before super.destroy runs.
		this.sessionCache.shutDown();

		super.destroy();
	}

	/**
	 * If the URI does not have a tenant in it, add the tenant to the URI so that the context is set correctly.
	 * 
	 * @param request
	 *           request
	 * @return the final URI
	 */
	@Override
	protected String getURI(final HttpServletRequest request)
	{
		// A URI that already contains "tenant" anywhere is returned unchanged. Otherwise the
		// request's tenant is appended; for example, "/vjdbc" with tenant master becomes
		// "/vjdbc;tenant=master".
		if (request.getRequestURI().indexOf("tenant") == -1)
		{
			return request.getRequestURI() + ";tenant=" + VJdbcUtil.getTenant(request).getTenantID();
		}
		else
		{
			return request.getRequestURI();
		}
	}

	private void setCatalogVersionsAtSession(final JaloSession session)
	{
		Preconditions.checkArgument(session != null);

		// Catalog versions are read inside a temporary local context that has disableRestrictions
		// set. The finally block removes that local context even if the lookup throws.
		final SessionContext localSessionCtx = session.createLocalSessionContext();
		Collection<CatalogVersion> availableCatalogVersions;

		try
		{
			localSessionCtx.setAttribute("disableRestrictions", Boolean.TRUE);
			availableCatalogVersions = CatalogManager.getInstance().getAllCatalogVersions();
			if (availableCatalogVersions.isEmpty())
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Please verify if system is initialized properly, could not find any catalogversion");
				}
			}
		}
		finally
		{
			if (localSessionCtx != null)
			{
				session.removeLocalSessionContext(); //remove "new" local session context
			}
		}

		// The attribute is set after the local context is removed, so it stays on the session
		// itself. An empty collection is only logged, not rejected.
		session.setAttribute("catalogversions", availableCatalogVersions);

	}

}
