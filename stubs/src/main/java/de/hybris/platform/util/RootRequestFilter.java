/* Stand-in for the platform: the filter that runs each request in the tenant that its URI names. */
package de.hybris.platform.util;

import de.hybris.platform.core.Registry;
import de.hybris.platform.jalo.JaloSession;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


/**
 * Makes the tenant of ";tenant=&lt;id&gt;" in getURI current (master where there is none), then runs doPreRequest,
 * the chain and doPostRequest; afterwards the thread has no tenant and no session.
 */
public abstract class RootRequestFilter implements Filter
{
	private static final String TENANT_MARK = ";tenant=";

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException
	{
		//nothing to set up
	}

	@Override
	public void destroy()
	{
		//nothing to release
	}

	@Override
	public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain)
			throws IOException, ServletException
	{
		final HttpServletRequest request = (HttpServletRequest) req;
		final HttpServletResponse response = (HttpServletResponse) res;
		final String uri = getURI(request);
		final int mark = uri.indexOf(TENANT_MARK);
		final String tenantID = mark < 0 ? "master" : uri.substring(mark + TENANT_MARK.length()).split(";")[0];
		Registry.setCurrentTenant(Registry.getTenantByID(tenantID));
		try
		{
			doPreRequest(request, response);
			chain.doFilter(request, response);
			doPostRequest(request, response);
		}
		finally
		{
			JaloSession.deactivate();
			Registry.unsetCurrentTenant();
		}
	}

	protected abstract boolean doPreRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException;

	protected abstract void doPostRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException;

	protected String getURI(final HttpServletRequest request)
	{
		return request.getRequestURI();
	}
}
