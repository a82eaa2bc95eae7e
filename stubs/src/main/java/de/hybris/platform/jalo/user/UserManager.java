/* Stand-in for the platform: the users and user groups, from the settings and from ImpEx. */
package de.hybris.platform.jalo.user;

import de.hybris.platform.core.Config;
import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.JaloItemNotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Settings: usergroups (a list), users (a list), and for each user user.&lt;login&gt;.password and
 * user.&lt;login&gt;.groups.
 */
public class UserManager
{
	private static UserManager instance;

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, UserGroup> groups = new HashMap<String, UserGroup>();

	private UserManager(final Config config)
	{
		for (final String uid : list(config.getString("usergroups", "")))
		{
			groups.put(uid, new UserGroup(uid, list("")));
		}
		for (final String login : list(config.getString("users", "")))
		{
			users.put(login, new User(login, config.getString("user." + login + ".password", ""),
					list(config.getString("user." + login + ".groups", ""))));
		}
	}

	public static synchronized UserManager getInstance()
	{
		if (instance == null)
		{
			instance = new UserManager(Registry.getMasterTenant().getConfig());
		}
		return instance;
	}

	/**
	 * A comma-separated list, without blanks.
	 */
	public static List<String> list(final String commaSeparated)
	{
		return commaSeparated.trim().isEmpty() ? Arrays.<String> asList() : Arrays.asList(commaSeparated.trim().split("\\s*,\\s*"));
	}

	public synchronized User getUserByLogin(final String login)
	{
		final User user = users.get(login);
		if (user == null)
		{
			throw new JaloItemNotFoundException("No user " + login);
		}
		return user;
	}

	/**
	 * Null for an unknown group.
	 */
	public synchronized UserGroup getUserGroupByGroupID(final String uid)
	{
		return groups.get(uid);
	}

	public synchronized void createOrUpdateUserGroup(final String uid, final Collection<String> memberOf)
	{
		groups.put(uid, new UserGroup(uid, memberOf));
	}

	synchronized boolean isMember(final Collection<String> memberOf, final UserGroup group)
	{
		for (final String uid : memberOf)
		{
			final UserGroup parent = groups.get(uid);
			if (uid.equals(group.getUID()) || (parent != null && isMember(parent.getGroups(), group)))
			{
				return true;
			}
		}
		return false;
	}
}
