/*
 * Deserializes the body of a VJDBC connect request into the URL, connection properties, client
 * info and calling context, and exposes them through the resolver interface. The constructor reads
 * all four values in one pass and closes the stream. The connection UID is not part of the body;
 * it is held only after setUIDEx is called. The command and client UID getters belong to the
 * processing request and throw UnsupportedOperationException here.
 */
package de.hybris.platform.virtualjdbc.misc;

import de.hybris.platform.virtualjdbc.VJdbcUtil;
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
 * VJDBC http connection request resolver (connection request)
 */
public class VjdbcHttpRequestResolverConnectionImpl extends AbstractVjdbcHttpRequestResolver
{
	private static final Logger LOG = Logger.getLogger(VjdbcHttpRequestResolverConnectionImpl.class.getName());

	/**
	 * These fields stay null when the body ends early, because the EOFException is logged as a
	 * warning rather than rethrown.
	 */
	private CallingContext ctx = null;
	private String url = null;
	private Properties props = null;
	private Properties clientInfo = null;
	private UIDEx connuid = null;


	public VjdbcHttpRequestResolverConnectionImpl(final HttpServletRequest request) throws IOException, ClassNotFoundException
	{
		super();
		ObjectInputStream _oiStream = null;
		try
		{
			_oiStream = openObjectInputStream(request);
			// Values must be read in the order the client wrote them: the URL as modified UTF,
			// then the properties, the client info and the calling context. Reading them in
			// another order fails the read or the cast.
			this.url = _oiStream.readUTF();
			// The raw properties go through prepareProperties together with the request's tenant
			// before they are stored.
			this.props = prepareProperties((Properties) _oiStream.readObject(), VJdbcUtil.getTenant(request));
			this.clientInfo = (Properties) _oiStream.readObject();
			this.ctx = (CallingContext) _oiStream.readObject();
		}
		catch (final EOFException e)
		{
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
		return clientInfo;
	}


	@Override
	public Long getClientUid()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public Command getCommand()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public UIDEx getUIDEx()
	{
		return connuid;
	}


	/**
	 * This requires setUIDEx to have run first; while connuid is still null, this call fails with
	 * a NullPointerException.
	 */
	@Override
	public Long getConnectionUid()
	{
		return connuid.getUID();
	}


	@Override
	public void setUIDEx(final UIDEx uid)
	{
		this.connuid = uid;
	}


	@Override
	public Properties getProperties()
	{
		return props;
	}


	@Override
	public String getUrl()
	{
		return url;
	}

}
