/* Stand-in for the platform: logs users in, and holds the session listeners and the extensions. */
package de.hybris.platform.jalo;

import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.extension.ExtensionManager;
import de.hybris.platform.jalo.security.JaloSecurityException;
import de.hybris.platform.jalo.user.User;
import de.hybris.platform.jalo.user.UserManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


public class JaloConnection
{
	private static final JaloConnection INSTANCE = new JaloConnection();

	private final List<JaloSessionListener> listeners = new CopyOnWriteArrayList<JaloSessionListener>();
	private final ExtensionManager extensionManager = new ExtensionManager();
	private volatile boolean systemInitialized;

	public static JaloConnection getInstance()
	{
		return INSTANCE;
	}

	public boolean isSystemInitialized()
	{
		return systemInitialized;
	}

	public void setSystemInitialized(final boolean systemInitialized)
	{
		this.systemInitialized = systemInitialized;
	}

	public ExtensionManager getExtensionManager()
	{
		return extensionManager;
	}

	public void registerJaloSessionListener(final JaloSessionListener listener)
	{
		listeners.add(listener);
	}

	public void unregisterJaloSessionListener(final JaloSessionListener listener)
	{
		listeners.remove(listener);
	}

	List<JaloSessionListener> getJaloSessionListeners()
	{
		return listeners;
	}

	/**
	 * A new session of the user in the current tenant; an unknown login throws JaloItemNotFoundException.
	 */
	public JaloSession createSession(final String login, final String password) throws JaloSecurityException
	{
		final User user = UserManager.getInstance().getUserByLogin(login);
		if (!user.checkPassword(password))
		{
			throw new JaloSecurityException("Wrong password for " + login);
		}
		return new JaloSession(Registry.getCurrentTenant(), user);
	}
}
