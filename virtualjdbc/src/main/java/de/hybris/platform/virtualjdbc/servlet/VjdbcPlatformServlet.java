/*
 * Serves VJDBC clients over HTTP by turning each GET or POST into a connect or process call and
 * writing one serialized Java object back as the response body. init activates the master tenant
 * and takes the shared CommandProcessor only when the started flag is set in its config; destroy
 * releases it. A header value routes each request to handleMethod. handleMethod uses a resolver
 * already placed on the request as an attribute and turns any failure into an SQL exception
 * object, which it returns as the result instead of throwing.
 */
package de.hybris.platform.virtualjdbc.servlet;

import de.hybris.platform.core.Registry;
import de.hybris.platform.virtualjdbc.constants.VjdbcConstants;
import de.hybris.platform.virtualjdbc.jalo.VjdbcManager;
import de.hybris.platform.virtualjdbc.misc.VjdbcHttpRequestResolver;
import de.galnorix.vjdbc.command.Command;
import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.server.command.CommandProcessor;
import de.galnorix.vjdbc.server.config.ConnectionConfiguration;
import de.galnorix.vjdbc.server.config.VJdbcConfiguration;
import de.galnorix.vjdbc.util.SQLExceptionHelper;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * VJDBC Servlet
 */
public class VjdbcPlatformServlet extends HttpServlet
{
	private static final Logger LOG = Logger.getLogger(VjdbcPlatformServlet.class.getName());

	private static final long serialVersionUID = 3257570624301249846L;

	/**
	 * Stays null when the started flag was false at init, in which case destroy skips it.
	 */
	private CommandProcessor processor;

	@Override
	public void init(final ServletConfig config) throws ServletException
	{
		Registry.activateMasterTenant();
		if (Registry.getMasterTenant().getConfig().getBoolean(VjdbcConstants.RMI.VJDBC_STARTED_KEY, false))
		{
			LOG.info("Underlying VJDBC server is up : " + VjdbcManager.getInstance().getWrapper());
			processor = CommandProcessor.getInstance();
		}
		else
		{
			LOG.warn("Underlying VJDBC server is down or not configured, check vjdbc extension's [project|local].properties file");
		}
	}

	@Override
	public void destroy()
	{
		if (processor != null)
		{
			processor.destroy();
		}
	}

	@Override
	protected void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
			throws ServletException
	{
		handleRequest(httpServletRequest, httpServletResponse);
	}

	@Override
	protected void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
			throws ServletException
	{
		handleRequest(httpServletRequest, httpServletResponse);
	}

	private void handleRequest(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
			throws ServletException
	{
		try
		{
			// Requests without the method header, such as a plain browser visit, are redirected to
			// index.jsp and get no serialized body.
			final String method = httpServletRequest.getHeader(VjdbcConstants.Http.VJDBC_METHOD);
			if (method == null)
			{
				httpServletResponse.sendRedirect("index.jsp");
				return;
			}

			ObjectOutputStream oos = null;

			// Invoke operations
			try
			{
				// The object stream is opened before the method runs, so the result, including a
				// wrapped exception, goes out in the serialized form the client reads.
				oos = new ObjectOutputStream(httpServletResponse.getOutputStream());
				final Object result = handleMethod(method, httpServletRequest);

				oos.writeObject(result);
				oos.flush();
				httpServletResponse.flushBuffer();
			}
			finally
			{
				if (oos != null)
				{
					try
					{
						oos.close();
					}
					catch (final IOException e)
					{
						LOG.error("Error while closing output stream", e);
					}
				}
			}
		}
		catch (final IOException e)
		{
			// Only I/O failures from the redirect or the response stream reach this point, because
			// handleMethod returns its own failures as objects. These are logged and rethrown as a
			// ServletException.
			LOG.error("Error while handling vjdbc request", e);
			throw new ServletException(e);
		}
	}

	private Object handleMethod(final String method, final HttpServletRequest httpServletRequest)
	{
		Object objectToReturn = null;
		try
		{
			final VjdbcHttpRequestResolver resolver = getResolver(httpServletRequest);

			assureServiceStarted();

			// A method value that matches neither action leaves the result null, and that null is
			// still serialized and sent.
			if (VjdbcConstants.Http.PROCESS_ACTION.equals(method))
			{
				objectToReturn = executeCommand(resolver);
			}
			else if (VjdbcConstants.Http.CONNECT_ACTION.equals(method))
			{
				objectToReturn = getConnectionUid(resolver);
			}
		}
		catch (final Throwable t)
		{
			// Because Throwable is caught here, failures from the resolver lookup, the started
			// check or the processor all reach the client as a wrapped exception object.
			objectToReturn = SQLExceptionHelper.wrap(t);
		}
		return objectToReturn;
	}

	private VjdbcHttpRequestResolver getResolver(final HttpServletRequest httpServletRequest) throws SQLException
	{
		if (httpServletRequest.getAttribute(VjdbcConstants.Http.REQUEST_ATTRIBUTE_RESOLVER) instanceof VjdbcHttpRequestResolver)
		{
			return (VjdbcHttpRequestResolver) httpServletRequest.getAttribute(VjdbcConstants.Http.REQUEST_ATTRIBUTE_RESOLVER);
		}
		else
		{
			throw SQLExceptionHelper.wrap(new IllegalStateException("Lack of required requestResolver in request "));
		}
	}

	private void assureServiceStarted() throws SQLException
	{
		// The started flag is read from the master tenant's config on every request as well as at
		// init.
		if (!Registry.getMasterTenant().getConfig().getBoolean(VjdbcConstants.RMI.VJDBC_STARTED_KEY, false))
		{
			throw SQLExceptionHelper
					.wrap(new IllegalStateException(
							"VJDBC service is not started or not configured, check vjdbc extension's [project|local].properties file"));
		}
	}

	private Object getConnectionUid(final VjdbcHttpRequestResolver resolver) throws SQLException
	{
		final ConnectionConfiguration connectionConfiguration = VJdbcConfiguration.singleton().getConnection(resolver.getUrl());
		if (connectionConfiguration != null)
		{
			// The URL only decides whether a matching connection configuration exists; the value
			// returned is the UIDEx the resolver holds.
			return resolver.getUIDEx();
		}
		throw new SQLException("VJDBC-Connection " + resolver.getUrl() + " not found");
	}

	private Object executeCommand(final VjdbcHttpRequestResolver resolver) throws SQLException
	{
		final Long connuid = resolver.getConnectionUid();
		final Long uid = resolver.getClientUid();
		final Command cmd = resolver.getCommand();
		final CallingContext ctx = resolver.getCallingContext();

		// Delegates to the CommandProcessor taken at init, passing the four values read from the
		// request body.
		final Object result = processor.process(connuid, uid, cmd, ctx);
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Object returned [" + result + "] " + " for command " + resolver.getCommand());
		}
		return result;
	}

}
