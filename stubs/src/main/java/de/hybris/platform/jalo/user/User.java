/* Stand-in for the platform: a user, with a password and groups. */
package de.hybris.platform.jalo.user;

import java.util.Collection;


public class User
{
	private final String uid;
	private final String password;
	private final Collection<String> groups;

	User(final String uid, final String password, final Collection<String> groups)
	{
		this.uid = uid;
		this.password = password;
		this.groups = groups;
	}

	public boolean checkPassword(final String candidate)
	{
		return password.equals(candidate);
	}

	/**
	 * Recursive: the user is also a member of the groups that its groups belong to.
	 */
	public boolean isMemberOf(final UserGroup group, final boolean recursive)
	{
		if (group == null)
		{
			return false;
		}
		return recursive ? UserManager.getInstance().isMember(groups, group) : groups.contains(group.getUID());
	}

	@Override
	public String toString()
	{
		return uid;
	}
}
