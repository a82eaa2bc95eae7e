/* Stand-in for the platform: the managers of the loaded extensions, by name. */
package de.hybris.platform.jalo.extension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


public class ExtensionManager
{
	private final Map<String, Extension> extensions = new ConcurrentHashMap<String, Extension>();

	public void register(final Extension extension)
	{
		extensions.put(extension.getName(), extension);
	}

	public Extension getExtension(final String name)
	{
		return extensions.get(name);
	}
}
