/* Stand-in for the platform: its server start, with one extension, in embedded Tomcat. */
package de.hybris.platform.core;

import de.hybris.platform.jalo.JaloConnection;
import de.hybris.platform.jalo.extension.Extension;
import de.hybris.platform.util.JspContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.startup.Tomcat;
import org.w3c.dom.Element;


/**
 * Takes the extension's folder: reads its project.properties and extensioninfo.xml, loads its manager, starts the
 * master tenant, creates the essential data (the database is in memory, so every start is a fresh system) and serves
 * web/webroot at the web module's context path, on the port of the setting tomcat.http.port (0: a free one).
 */
public final class PlatformServer
{
	private PlatformServer()
	{
		//static only
	}

	public static void main(final String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: PlatformServer <extension folder>");
			System.exit(2);
		}
		final Tomcat tomcat = start(new File(args[0]));
		System.out.println("Platform stand-in serves on port " + tomcat.getConnector().getLocalPort());
		tomcat.getServer().await();
	}

	public static Tomcat start(final File extensionFolder) throws Exception
	{
		final Config config = Registry.getMasterTenant().getConfig();
		config.load(new File(extensionFolder, "project.properties"));
		final Element extension = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(extensionFolder, "extensioninfo.xml")).getElementsByTagName("extension").item(0);
		final Extension manager = (Extension) Class.forName(extension.getAttribute("manager")).getDeclaredConstructor()
				.newInstance();
		JaloConnection.getInstance().getExtensionManager().register(manager);
		Registry.activateMasterTenant();
		manager.createEssentialData(Collections.<String, String> emptyMap(), new JspContext());
		JaloConnection.getInstance().setSystemInitialized(true);

		final Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("platform-tomcat").toString());
		tomcat.setPort(Integer.parseInt(config.getParameter("tomcat.http.port")));
		tomcat.getConnector();
		// the web module's classes are those of the stand-in's own class path
		tomcat.getServer().setParentClassLoader(PlatformServer.class.getClassLoader());
		final Element webmodule = (Element) extension.getElementsByTagName("webmodule").item(0);
		tomcat.addWebapp(webmodule.getAttribute("webroot"), new File(extensionFolder, "web/webroot").getAbsolutePath());
		tomcat.start();
		return tomcat;
	}
}
