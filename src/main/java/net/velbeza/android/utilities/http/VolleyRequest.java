package net.velbeza.android.utilities.http;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request for the raw response body. It tells its listener which request and response a
 * result belongs to.
 */
class VolleyRequest extends com.android.volley.Request<byte[]> {
    private final VolleyResponseListener _listener;

    VolleyRequest(int method, String url, VolleyResponseListener listener) {
        super(method, url, listener);
        _listener = listener;
        listener.request = this;
    }

    @Override
    protected com.android.volley.Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        _listener.response = response;
        return com.android.volley.Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] data) {
        _listener.onResponse(data);
    }
}
