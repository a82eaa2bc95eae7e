package de.galnorix.vjdbc.servlet;

import java.lang.reflect.Field;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LMSRequestEnhancer implements RequestEnhancer {

    /**
     * Static, so all enhancers share one generated cookie per host, reused for as long as the
     * class stays loaded.
     */
    private static Map<String, String> hostCookieMap = new HashMap<String, String>();

	public void enhanceConnectRequest(RequestModifier paramRequestModifier) {
        addCookie(paramRequestModifier);
	}

	public void enhanceProcessRequest(RequestModifier paramRequestModifier) {
        addCookie(paramRequestModifier);
	}
    
    private void addCookie(RequestModifier paramRequestModifier) {
        // Other modifier types get no cookie.
        if (paramRequestModifier instanceof RequestModifierJdk) {
            try {
                // The connection is only reachable through the private field of the JDK request modifier
                Field f = paramRequestModifier.getClass().getDeclaredField("_urlConnection");
                f.setAccessible(true);
                URLConnection _urlConnection = (URLConnection) f.get(paramRequestModifier);
                
                String host = _urlConnection.getURL().getHost();
                String clientGeneratedCookie;
                synchronized (hostCookieMap) {
                    clientGeneratedCookie = hostCookieMap.get(host);
                    if (clientGeneratedCookie == null || clientGeneratedCookie.length() == 0) {
                        clientGeneratedCookie = UUID.randomUUID().toString();
                        hostCookieMap.put(host, clientGeneratedCookie);
                    }
                }
                
                String cookieValue = "JSESSIONID=" + clientGeneratedCookie + "; ";
                paramRequestModifier.addRequestHeader("Cookie", cookieValue);
            } catch (Throwable t) {
                // Any failure is printed and swallowed, and the request goes out without the
                // cookie.
                t.printStackTrace();
            }
        }
    }
}
