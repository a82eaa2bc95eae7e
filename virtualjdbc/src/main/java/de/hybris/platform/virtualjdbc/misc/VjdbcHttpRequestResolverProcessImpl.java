/*
 * Deserializes the body of a VJDBC command request into the connection UID, client UID, command
 * and calling context, logging each one at debug level as it is read. The constructor makes one
 * ordered pass over the stream and closes it in the finally block. If the stream ends early, a
 * warning is logged and the fields not yet read stay null. Only these four values are available;
 * the connect-request getters throw UnsupportedOperationException.
 */
package de.hybris.platform.virtualjdbc.misc;

import de.galnorix.vjdbc.command.Command;
import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.serial.UIDEx;
import de.galnorix.vjdbc.util.StreamCloser;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * VJDBC http request resolver (processing command request)
 */
public class VjdbcHttpRequestResolverProcessImpl extends AbstractVjdbcHttpRequestResolver
{
	private static final Logger LOG = Logger.getLogger(VjdbcHttpRequestResolverProcessImpl.class.getName());

	private CallingContext ctx = null;
	private Long uid = null;
	private Command command = null;
	private Long connuid = null;


	public VjdbcHttpRequestResolverProcessImpl(final HttpServletRequest request) throws IOException, ClassNotFoundException
	{
		super();
		ObjectInputStream _oiStream = null;
		try
		{
			_oiStream = openObjectInputStream(request);

			// Reads must follow the client's write order of connuid, uid, command and context.
			// Each value is cast directly, so a mismatch raises a ClassCastException, which,
			// unlike EOFException, propagates to the caller.
			this.connuid = (Long) _oiStream.readObject();
			if (LOG.isDebugEnabled())
			{
				LOG.debug(" read from stream connuid " + this.connuid);
			}

			this.uid = (Long) _oiStream.readObject();
			if (LOG.isDebugEnabled())
			{
				LOG.debug(" read from stream uid " + this.uid);
			}

			this.command = (Command) _oiStream.readObject();
			if (LOG.isDebugEnabled())
			{
				LOG.debug(" read from stream command " + this.command);
			}

			this.ctx = (CallingContext) _oiStream.readObject();
			if (LOG.isDebugEnabled())
			{
				LOG.debug(" read from stream context " + this.ctx);
			}
		}
		catch (final EOFException e)
		{
			// The detailed dump of content type, length, auth type and remote address is built
			// only when debug logging is on. The warning with the exception message is logged
			// either way.
			if (LOG.isDebugEnabled())
			{
				final StringBuffer msg = new StringBuffer(1000);
				msg.append("read from stream failed ::\n");
				msg.append("\theaders ::\n");
				final Enumeration enumHeader = request.getHeaderNames();
				while (enumHeader.hasMoreElements())
				{
					LOG.debug(enumHeader.nextElement() + "\n");
				}
				msg.append("content type ::\n" + request.getContentType());
				msg.append("content length ::\n" + request.getContentLength());
				msg.append("auth type ::\n" + request.getAuthType());
				msg.append("remote ::\n" + request.getRemoteAddr() + ":" + request.getRemotePort());
				LOG.debug(msg.toString(), e);
			}
			LOG.warn(e.getMessage());
		}
		finally
		{
			StreamCloser.close(_oiStream);
		}
	}


	@Override
	public CallingContext getCallingContext()
	{
		return ctx;
	}


	@Override
	public Properties getClientInfo()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public Long getClientUid()
	{
		return uid;
	}

	@Override
	public Command getCommand()
	{
		return command;
	}


	@Override
	public UIDEx getUIDEx()
	{
		throw new UnsupportedOperationException("Info not available");
	}


	@Override
	public void setUIDEx(final UIDEx uid)
	{
		// A processing request carries only a numeric connection UID, so no UIDEx can be stored or
		// returned.
		throw new UnsupportedOperationException("Info not available");
	}


	@Override
	public Long getConnectionUid()
	{
		return connuid;
	}


	@Override
	public Properties getProperties()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public String getUrl()
	{
		throw new UnsupportedOperationException();
	}

}
