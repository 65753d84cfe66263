/*
 * Adapts Volley's success and error callbacks to a single ResultHandler. Both callbacks wrap the
 * request and network response held in its package-visible fields.
 */
package net.velbeza.android.utilities.http;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

class VolleyResponseListener implements com.android.volley.Response.Listener<byte[]>, com.android.volley.Response.ErrorListener {
    private final ResultHandler _resultHandler;
    
    /**
     * Both callbacks read these fields. They stay null unless they are set before Volley calls
     * back.
     */
    VolleyRequest request;
    NetworkResponse response;
    
    public VolleyResponseListener(ResultHandler resultHandler) {
        _resultHandler = resultHandler;
    }
    
    @Override
    public void onResponse(byte[] data) {
        // With no handler, results are dropped without notice.
        if (_resultHandler != null) {
            _resultHandler.onResult(new Request(request), new Response(response), data, null);
        }
    }
    
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (_resultHandler != null) {
            NetworkResponse response = volleyError.networkResponse;
            // The code is the HTTP status when a response arrived, and -1 when none did.
            Error error = new Error(volleyError, response != null ? response.statusCode : -1);
            // A missing network response becomes a null Response here. onResponse always wraps
            // one.
            _resultHandler.onResult(new Request(request), response != null ? new Response(response) : null, null, error);
        }
    }
}
