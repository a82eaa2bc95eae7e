/* Stand-in for the platform: the page context of an initialization; the stand-in's start has no page. */
package de.hybris.platform.util;

public class JspContext
{
	//no page
}
