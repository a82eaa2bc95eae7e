/* Stand-in for the platform: its settings. */
package de.hybris.platform.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;


/**
 * The settings: the stand-in's own defaults (platform.properties), then the extension's project.properties, then
 * -D system properties.
 */
public class Config
{
	private final Properties parameters = new Properties();

	Config()
	{
		try
		{
			load(null);
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void load(final File projectProperties) throws IOException
	{
		parameters.clear();
		try (InputStream in = Config.class.getResourceAsStream("/platform.properties"))
		{
			parameters.load(in);
		}
		if (projectProperties != null)
		{
			try (InputStream in = new FileInputStream(projectProperties))
			{
				parameters.load(in);
			}
		}
		parameters.putAll(System.getProperties());
	}

	public synchronized String getParameter(final String key)
	{
		return parameters.getProperty(key);
	}

	public String getString(final String key, final String defaultValue)
	{
		final String value = getParameter(key);
		return value == null ? defaultValue : value;
	}

	public boolean getBoolean(final String key, final boolean defaultValue)
	{
		final String value = getParameter(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public synchronized Map<String, String> getAllParameters()
	{
		final Map<String, String> all = new HashMap<String, String>();
		for (final String key : parameters.stringPropertyNames())
		{
			all.put(key, parameters.getProperty(key));
		}
		return all;
	}
}
