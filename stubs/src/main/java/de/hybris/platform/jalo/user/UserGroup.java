/* Stand-in for the platform: a user group, itself a member of other groups. */
package de.hybris.platform.jalo.user;

import java.util.Collection;


public class UserGroup
{
	private final String uid;
	private final Collection<String> groups;

	UserGroup(final String uid, final Collection<String> groups)
	{
		this.uid = uid;
		this.groups = groups;
	}

	public String getUID()
	{
		return uid;
	}

	Collection<String> getGroups()
	{
		return groups;
	}

	@Override
	public String toString()
	{
		return uid;
	}
}
