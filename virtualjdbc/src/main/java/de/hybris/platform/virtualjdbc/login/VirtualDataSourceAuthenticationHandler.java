/*
 * Authenticates VJDBC client logins against platform users and grants read-write or read-only
 * access by group membership. checkLogin switches to the requested tenant if needed, opens and
 * activates a session with the given credentials, and looks the user up. It returns true for
 * members of the read-write group and false for members of the read-only group, and throws
 * otherwise. Failures of the user lookup, the credentials and the group membership end in a
 * VJdbcException built from a configurable message pattern. The finally block closes the session
 * and restores the previous tenant.
 */
package de.hybris.platform.virtualjdbc.login;

import de.hybris.platform.core.Constants;
import de.hybris.platform.core.Registry;
import de.hybris.platform.core.Tenant;
import de.hybris.platform.jalo.JaloConnection;
import de.hybris.platform.jalo.JaloItemNotFoundException;
import de.hybris.platform.jalo.JaloSession;
import de.hybris.platform.jalo.security.JaloSecurityException;
import de.hybris.platform.jalo.user.User;
import de.hybris.platform.jalo.user.UserGroup;
import de.hybris.platform.jalo.user.UserManager;
import de.hybris.platform.virtualjdbc.constants.VjdbcConstants;
import de.galnorix.vjdbc.VJdbcException;
import de.galnorix.vjdbc.server.LoginHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VirtualDataSourceAuthenticationHandler implements LoginHandler
{

	private final static Logger log = Logger.getLogger(VirtualDataSourceAuthenticationHandler.class.getName());
	/**
	 * The pattern is read from config on first use and then reused; %s is filled with the login
	 * name.
	 */
	private String incorrectMessage = null;

	/**
	 * Falls back to the platform admin group when the property is unset; getROUserGroupId likewise
	 * defaults to the customer group.
	 */
	protected String getRWUserGroupId()
	{
		return Registry.getMasterTenant().getConfig().getString(VjdbcConstants.DB.VJDBC_RW_USER_GROUP, Constants.USER.ADMIN_USERGROUP);

	}

	protected String getROUserGroupId()
	{
		return Registry.getMasterTenant().getConfig().getString(VjdbcConstants.DB.VJDBC_RO_USER_GROUP, Constants.USER.CUSTOMER_USERGROUP);
	}

	private String getIncorrectMessage(final String user)
	{
		if (incorrectMessage == null)
		{
			incorrectMessage = Registry.getMasterTenant().getConfig().getString("incorrect.login.pattern",
					"Choosen user %s does not exist.");
		}

		return String.format(incorrectMessage, user);
	}

	/**
	 * This handler checks the log in to BO and checks if user belongs to given user group.
	 */
	@Override
	public boolean checkLogin(final String userLogin, final String userPassword, final String tenantName) throws VJdbcException
	{
		JaloSession session = null;
		// A null or empty tenant name means the master tenant.
		final String localTenantName = StringUtils.isEmpty(tenantName) ? "master" : tenantName;
		if (log.isDebugEnabled())
		{
			log.debug(new StringBuilder("Performing VJDBC login <<").append(userLogin).append(">> tenant <<").append(localTenantName)
					.append(">>").toString());
		}

		// This throw sits outside the try, so it happens before any tenant switch or session
		// exists and the finally block does not run.
		if (StringUtils.isEmpty(userLogin))
		{
			throw new VJdbcException(getIncorrectMessage(userLogin));
		}

		final boolean mustSwitch = !Registry.isCurrentTenant(Registry.getTenantByID(localTenantName));
		Tenant backup = null;
		try
		{

			if (mustSwitch)
			{
				// May be null; the finally block then unsets the current tenant instead of
				// restoring one.
				backup = Registry.getCurrentTenantNoFallback();
				Registry.setCurrentTenant(Registry.getTenantByID(localTenantName));

				if (log.isDebugEnabled())
				{
					log.debug(new StringBuilder("Switched tenant  to ::").append(localTenantName).toString());
				}

			}


			// Any JaloSecurityException or JaloItemNotFoundException from here on is mapped to the
			// same generic message, so a wrong password and an unknown user look alike to the
			// client.
			session = JaloConnection.getInstance().createSession(userLogin, userPassword);
			session.activate();
			final UserManager manager = JaloSession.getCurrentSession(Registry.getTenantByID(localTenantName)).getUserManager();
			if (log.isDebugEnabled())
			{
				log.debug(new StringBuilder("Logging for session ").append(JaloSession.getCurrentSession()).toString());
			}
			final User user = manager.getUserByLogin(userLogin);

			if (user == null)
			{
				throw new VJdbcException(getIncorrectMessage(userLogin));
			}
			if (log.isDebugEnabled())
			{
				log.debug(new StringBuilder("Found user ").append(user).append(" for id ").append(userLogin).toString());
			}

			try
			{
				// The read-write group is tested first, so a user in both groups gets true. If
				// that check throws JaloItemNotFoundException, only the read-only group is tried.
				if (checkIfUserIsMember(manager, getRWUserGroupId(), user, true))
				{
					return true;
				}

				if (checkIfUserIsMember(manager, getROUserGroupId(), user, false))
				{
					return false;
				}

			}
			catch (final JaloItemNotFoundException e)
			{
				// read-write group lookup failed, fall back to the read-only group
				if (checkIfUserIsMember(manager, getROUserGroupId(), user, false))
				{
					return false;
				}

			}
			if (log.isDebugEnabled())
			{
				log.debug(new StringBuilder("Choosen user <<").append(userLogin)
						.append(">> does not belong neither to group <<").append(getRWUserGroupId()).append(">> nor <<")
						.append(getROUserGroupId()).append(">>").toString());
			}
			// A user in neither group gets the same generic message as an unknown user.
			throw new VJdbcException(getIncorrectMessage(userLogin));


		}
		catch (final JaloItemNotFoundException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug(e);
			}
			throw new VJdbcException(getIncorrectMessage(userLogin));
		}
		catch (final JaloSecurityException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug(e);
			}
			throw new VJdbcException(getIncorrectMessage(userLogin));
		}
		finally
		{
			// Runs for returns and exceptions alike. The session is deactivated and closed before
			// the tenant is reset, so it is torn down while its own tenant is still current.
			JaloSession.deactivate();
			if (session != null)
			{
				session.close();
			}

			if (mustSwitch)
			{
				if (backup == null)
				{
					Registry.unsetCurrentTenant();
				}
				else
				{
					Registry.setCurrentTenant(backup);
				}
			}
		}


	}

	private boolean checkIfUserIsMember(final UserManager manager, final String userGroupId, final User user,
			final boolean checksAdmin) throws VJdbcException
	{
		final UserGroup group = manager.getUserGroupByGroupID(userGroupId);

		// A missing read-only group throws a VJdbcException that the catch blocks in checkLogin do
		// not intercept. A missing read-write group is only logged, and the membership check below
		// still runs with a null group.
		if (group == null)
		{
			if (!checksAdmin)
			{
				throw new VJdbcException("Choosen default/configured via virtualjdbc.group.readWrite group does  not exists ");
			}

			if (log.isDebugEnabled())
			{
				log.debug("Choosen default/configured via virtualjdbc.group.readWrite group does  not exists ");
			}

		}

		if (log.isDebugEnabled())
		{
			log.debug(new StringBuilder("Found group ").append(group).append(" for id ").append(userGroupId).toString());
		}
		final boolean userBelongs = user.isMemberOf(group, true);

		if (userBelongs)
		{
			if (log.isDebugEnabled())
			{
				log.debug(new StringBuilder("User ").append(user).append(" belongs to group ").append(group).toString());
			}

		}

		return userBelongs;
	}
}
