/*
 * Declares what a VJDBC request carries once its body is read: the command and its calling
 * context, the client and connection uids, the client's properties and the URL, plus one setter
 * that replaces the carried UIDEx.
 */
package de.hybris.platform.virtualjdbc.misc;

import de.galnorix.vjdbc.command.Command;
import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.serial.UIDEx;

import java.util.Properties;


/**
 * What a VJDBC request carries, read from its body.
 */
public interface VjdbcHttpRequestResolver
{
	CallingContext getCallingContext();

	Properties getClientInfo();

	Long getClientUid();

	Command getCommand();

	UIDEx getUIDEx();

	void setUIDEx(UIDEx uid);

	Long getConnectionUid();

	Properties getProperties();

	String getUrl();
}
