/* Stand-in for the platform: imports ImpEx data; of the item types, it knows user groups only. */
package de.hybris.platform.impex.jalo;

import de.hybris.platform.jalo.user.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;


/**
 * Reads a header line ("INSERT_UPDATE UserGroup;uid[unique=true];groups(uid)") and the rows below it (";uid;groups"),
 * and creates or updates a user group a row. Blank lines and comments (#) are skipped.
 */
public class ImpExManager
{
	private static final ImpExManager INSTANCE = new ImpExManager();

	public static ImpExManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * This stub ignores codeExecution; the platform's ImpEx uses it to allow code in the data.
	 */
	public void importData(final InputStream data, final String encoding, final char fieldSeparator, final char quoteCharacter,
			final boolean codeExecution) throws IOException
	{
		final BufferedReader reader = new BufferedReader(new InputStreamReader(data, encoding));
		List<String> header = null;
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
			{
				continue;
			}
			final List<String> fields = split(line, fieldSeparator, quoteCharacter);
			if (!fields.get(0).isEmpty())
			{
				header = fields;
				// The mode is ignored: each row creates or updates here, while the platform's
				// ImpEx also honours INSERT, UPDATE and REMOVE.
				final String type = header.get(0).split("\\s+")[1];
				if (!"UserGroup".equals(type))
				{
					throw new IllegalArgumentException("The stand-in imports no items of type " + type);
				}
				continue;
			}
			String uid = null;
			String groups = "";
			for (int i = 1; i < fields.size(); i++)
			{
				final String column = header.get(i).split("[\\[(]")[0];
				if ("uid".equals(column))
				{
					uid = fields.get(i);
				}
				else if ("groups".equals(column))
				{
					groups = fields.get(i);
				}
			}
			UserManager.getInstance().createOrUpdateUserGroup(uid, UserManager.list(groups));
		}
	}

	private static List<String> split(final String line, final char separator, final char quote)
	{
		final List<String> fields = new ArrayList<String>();
		final StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++)
		{
			final char c = line.charAt(i);
			if (c == quote && quoted && i + 1 < line.length() && line.charAt(i + 1) == quote)
			{
				field.append(c);
				i++;
			}
			else if (c == quote)
			{
				quoted = !quoted;
			}
			else if (c == separator && !quoted)
			{
				fields.add(field.toString().trim());
				field.setLength(0);
			}
			else
			{
				field.append(c);
			}
		}
		fields.add(field.toString().trim());
		return fields;
	}
}
