/*
 * Adapts a JDK URLConnection to RequestModifier, so that enhancers can add headers before the
 * request goes out.
 */
package de.galnorix.vjdbc.servlet;

import java.net.URLConnection;

/**
 * Modifies a request that the JDK's URLConnection sends.
 */
public class RequestModifierJdk implements RequestModifier {
    private URLConnection _urlConnection;

    public RequestModifierJdk(URLConnection urlConnection) {
        _urlConnection = urlConnection;
    }

    public void addRequestHeader(String key, String value) {
        // addRequestProperty appends, so a second value for the same key is sent along with the
        // first.
        _urlConnection.addRequestProperty(key, value);
    }
}
