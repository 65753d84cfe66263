/*
 * Builds request text from parameter maps: encode joins each entry as key=value with both sides
 * percent-encoded by Uri.encode, and both getQueryString and getBody rely on it. getHeaders
 * returns the field's own map, so later setHeader calls show up in a map already handed out.
 */
package net.velbeza.android.utilities.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns parameters into a query string or a form-encoded body, and holds the headers sent with
 * every request.
 */
public class RequestSerializer {
    /**
     * A later setHeader with the same name replaces the earlier value; HashMap keeps no header
     * order.
     */
    private final Map<String, String> _headers = new HashMap<>();

    /**
     * E.g. {a=1, b=x y} gives "?a=1&b=x%20y"; no parameters give "".
     */
    public String getQueryString(Map<String, String> parameters) {
        String encoded = encode(parameters);
        return encoded.isEmpty() ? "" : "?" + encoded;
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Map<String, String> getHeaders() {
        return _headers;
    }

    public void setHeader(String name, String value) {
        _headers.put(name, value);
    }

    public byte[] getBody(Object parameters) {
        // Only a Map becomes a body; the percent-encoded text is ASCII, so getBytes() yields one
        // byte per character.
        return parameters instanceof Map ? encode((Map<?, ?>) parameters).getBytes() : new byte[0];
    }

    private static String encode(Map<?, ?> parameters) {
        StringBuilder builder = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<?, ?> entry : parameters.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // String.valueOf turns a null key or value into the text null; entries follow the
                // map's iteration order.
                builder.append(Uri.encode(String.valueOf(entry.getKey()))).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
            }
        }
        return builder.toString();
    }
}
