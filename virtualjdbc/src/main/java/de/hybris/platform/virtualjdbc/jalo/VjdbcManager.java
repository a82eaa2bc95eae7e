/*
 * Platform extension manager that sets up the VJDBC server wrapper on the master tenant when
 * configuration enables it, and imports essential data from a bundled CSV. A static tenant
 * listener calls startWrapper after each tenant start-up. startWrapper checks that the current
 * tenant is the master and that the started flag is on before touching the wrapper singleton.
 * Essential-data creation reads the report structure resource from the classpath and passes it to
 * ImpEx.
 */
package de.hybris.platform.virtualjdbc.jalo;

import de.hybris.platform.core.Registry;
import de.hybris.platform.core.Tenant;
import de.hybris.platform.core.TenantListener;
import de.hybris.platform.impex.jalo.ImpExManager;
import de.hybris.platform.util.JspContext;
import de.hybris.platform.virtualjdbc.constants.VjdbcConstants;

import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

public class VjdbcManager extends GeneratedVjdbcManager
{
	private static final Logger LOG = Logger.getLogger(VjdbcManager.class.getName());

	/**
	 * Registered once when the class is loaded; only the start-up callback does any work, and the
	 * other three are empty.
	 */
	static
	{
		Registry.registerTenantListener(new TenantListener()
		{
			@Override
			public void afterSetActivateSession(final Tenant tenant)
			{

			}

			@Override
			public void afterTenantStartUp(final Tenant tenant)
			{
				getInstance().startWrapper();
			}

			@Override
			public void beforeTenantShutDown(final Tenant tenant)
			{
			}

			@Override
			public void beforeUnsetActivateSession(final Tenant tenant)
			{
			}

		});
	}

	public VjdbcServerWrapper getWrapper()
	{
		return VjdbcServerWrapper.getInstance();
	}

	public static VjdbcManager getInstance()
	{
		return (VjdbcManager) Registry.getCurrentTenant().getJaloConnection().getExtensionManager()
				.getExtension(VjdbcConstants.EXTENSIONNAME);
	}


	protected void startWrapper()
	{
		final Tenant t = Registry.getCurrentTenantNoFallback();

		// Non-master tenants only log at debug level. The flag defaults to false, so the wrapper
		// is left untouched unless the property is set.
		if (Registry.getMasterTenant().equals(t))
		{
			final boolean enabled = t.getConfig().getBoolean(VjdbcConstants.RMI.VJDBC_STARTED_KEY, false);

			if (enabled)
			{
				// Fetching the wrapper is what builds it, because its constructor runs init, which
				// configures the VJDBC server; the local variable is only used for logging.
				final VjdbcServerWrapper wrapper = getWrapper();

				if (LOG.isDebugEnabled())
				{
					LOG.debug(new StringBuilder("VJDBC wrapper is created : ").append(wrapper).toString());
				}
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(new StringBuilder("VJDBC wrapper is cannot be created for tenant ").append(t).append(" - must be master")
						.toString());
			}
		}

	}


	/**
	 * Imports the essential data of this extension from the report structure CSV resource.
	 */
	@Override
	public void createEssentialData(final Map<String, String> params, final JspContext jspc) throws Exception
	{
		importCSVFromResources("/vjdbcReportStructure.csv");
	}

	private void importCSVFromResources(final String csv) throws Exception
	{
		importCSVFromResources(csv, "UTF-8", ';', '"', true);
	}

	private void importCSVFromResources(final String csv, final String encoding, final char fieldseparator,
			final char quotecharacter, final boolean codeExecution) throws Exception
	{
		LOG.info(new StringBuilder("importing resource ").append(csv).toString());
		final InputStream stream = VjdbcManager.class.getResourceAsStream(csv);

		// A missing resource only logs a warning and skips the import, so essential-data creation
		// does not fail.
		if (stream == null)
		{
			LOG.warn(new StringBuilder("Import resource '").append(csv).append("' not found!").toString());
			return;
		}

		ImpExManager.getInstance().importData(stream, encoding, fieldseparator, quotecharacter, codeExecution);
	}


}
