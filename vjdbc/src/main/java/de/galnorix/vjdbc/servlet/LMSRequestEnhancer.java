/*
 * Adds a per-host session cookie to connect and process requests sent through the JDK request
 * modifier. Both enhance methods call one helper, which reads the request's URLConnection by
 * reflection. It reuses or creates a random UUID for that host and sends it as a JSESSIONID cookie
 * header. Other modifier types pass through unchanged.
 */
package de.galnorix.vjdbc.servlet;

import java.lang.reflect.Field;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LMSRequestEnhancer implements RequestEnhancer {

    /**
     * Static, so every instance and connection to one host reuses the same cookie value.
     */
    private static Map<String, String> hostCookieMap = new HashMap<String, String>();

	public void enhanceConnectRequest(RequestModifier requestModifier) {
        addCookie(requestModifier);
	}

	public void enhanceProcessRequest(RequestModifier requestModifier) {
        addCookie(requestModifier);
	}
    
    private void addCookie(RequestModifier requestModifier) {
        if (requestModifier instanceof RequestModifierJdk) {
            try {
                // The connection is only reachable through the private field of the JDK request modifier
                Field f = requestModifier.getClass().getDeclaredField("_urlConnection");
                f.setAccessible(true);
                URLConnection _urlConnection = (URLConnection) f.get(requestModifier);
                
                String host = _urlConnection.getURL().getHost();
                String clientGeneratedCookie;
                // Lookup and insert share one lock so concurrent first requests to a host agree on
                // a single UUID.
                synchronized (hostCookieMap) {
                    clientGeneratedCookie = hostCookieMap.get(host);
                    if (clientGeneratedCookie == null || clientGeneratedCookie.length() == 0) {
                        clientGeneratedCookie = UUID.randomUUID().toString();
                        hostCookieMap.put(host, clientGeneratedCookie);
                    }
                }
                
                String cookieValue = "JSESSIONID=" + clientGeneratedCookie + "; ";
                requestModifier.addRequestHeader("Cookie", cookieValue);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
