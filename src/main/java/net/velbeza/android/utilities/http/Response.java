package net.velbeza.android.utilities.http;

import com.android.volley.NetworkResponse;

/**
 * The HTTP response that a result came with.
 */
public class Response {
    public final int statusCode;

    public Response(NetworkResponse response) {
        statusCode = response.statusCode;
    }
}
