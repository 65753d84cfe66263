package net.velbeza.android.utilities.http;

/**
 * The request that a result answers.
 */
public class Request {
    public final String url;

    Request(VolleyRequest request) {
        url = request != null ? request.getUrl() : null;
    }
}
