package de.hybris.platform.virtualjdbc.misc;

import de.hybris.platform.core.Tenant;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;


public abstract class AbstractVjdbcHttpRequestResolver implements VjdbcHttpRequestResolver
{
	/**
	 * What a request's body may hold: the driver's commands, the JDBC types they name and the values they carry.
	 */
	private static final List<String> ALLOWED_CLASSES = Arrays.asList("java.lang.Object", "java.lang.Class",
			"java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Character", "java.lang.Byte",
			"java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.util.Date",
			"java.util.Hashtable", "java.util.Properties", "java.util.Map", "java.util.Calendar",
			"java.util.GregorianCalendar", "java.util.TimeZone", "java.util.SimpleTimeZone", "sun.util.calendar.ZoneInfo",
			"java.io.InputStream", "java.io.Reader", "java.util.concurrent.Executor");

	private static final String[] ALLOWED_PACKAGES = { "de.galnorix.vjdbc.", "java.sql.", "java.math." };

	/**
	 * Sets the request's tenant as vjdbc.login.tenant where the client gave none.
	 */
	protected Properties prepareProperties(final Properties props, final Tenant tenant)
	{
		if (StringUtils.isEmpty(props.getProperty("vjdbc.login.tenant")))
		{
			props.setProperty("vjdbc.login.tenant", tenant.getTenantID());
		}
		return props;
	}

	/**
	 * Reads the request's body; a class that is not allowed is refused before any object of it is made.
	 */
	protected ObjectInputStream openObjectInputStream(final HttpServletRequest request) throws IOException
	{
		return new ObjectInputStream(request.getInputStream())
		{
			@Override
			protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				final Class<?> resolved = super.resolveClass(desc);
				Class<?> element = resolved;
				while (element.isArray())
				{
					element = element.getComponentType();
				}
				if (!element.isPrimitive() && !ALLOWED_CLASSES.contains(element.getName())
						&& !StringUtils.startsWithAny(element.getName(), ALLOWED_PACKAGES))
				{
					throw new InvalidClassException(desc.getName(), "not allowed in a vjdbc request");
				}
				return resolved;
			}
		};
	}
}
