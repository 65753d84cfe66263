package net.velbeza.android.utilities.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.velbeza.android.utilities.Application;

/**
 * A manager for HTTP operations.
 */
public class OperationManager {
    private final RequestQueue _operationQueue;
    
    private Uri _baseUrl;
    private Proxy _proxy;
    private RequestSerializer _requestSerializer;
    
    /**
     * Creates an operation manager for the specified base URL.
     * @param baseUrl the base URL for all operations; if null, the full path must be specified in each operation request.
     */
    public OperationManager(Uri baseUrl) {
        _baseUrl = baseUrl;
        
        // The connection factory reads _proxy each time a connection is opened, so setProxy also
        // affects requests already queued.
        _operationQueue = Volley.newRequestQueue(Application.CONTEXT, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = _proxy != null ?
                        (HttpURLConnection) url.openConnection(_proxy) :
                        (HttpURLConnection) url.openConnection();
                
                String hostHeader = url.getHost();
                
                // Include the port in the host header if it's not the default.
                int port = url.getPort();
                
                // A port of -1 means the URL named none. An explicit port is kept only when it is
                // not the scheme's default: http on 8080 gives "host:8080", https on 443 gives
                // "host". For other schemes an explicit port is always kept.
                if (port != -1) {
                    if (url.getProtocol().equalsIgnoreCase("http") && port != 80) {
                        hostHeader += ":" + port;
                    } else if (url.getProtocol().equalsIgnoreCase("https") && port != 443) {
                        hostHeader += ":" + port;
                    } else if (!url.getProtocol().equalsIgnoreCase("http") && !url.getProtocol().equalsIgnoreCase("https")) {
                        hostHeader += ":" + port;
                    }
                }
                
                connection.setRequestProperty("Host", hostHeader);
                // The user agent is rebuilt for every connection.
                connection.setRequestProperty("User-Agent", Application.getUserAgent());
                
                return connection;
            }
        });
        _requestSerializer = new RequestSerializer();
    }
    
    /**
     * Gets the base URL for all operations.
     */
    public Uri getBaseUrl() {
        return _baseUrl;
    }
    
    /**
     * Gets the proxy to use when connecting.
     */
    public Proxy getProxy() {
        return _proxy;
    }
    
    /**
     * Sets the proxy to use when connecting.
     * @param value the proxy to use when connecting.
     */
    public void setProxy(Proxy value) {
        _proxy = value;
    }
    
    /**
     * Sets the hostname and port of the proxy to use when connecting.
     * @param hostname the hostname of the proxy to use when connecting.
     * @param port the port of the proxy to use when connecting.
     */
    public void setProxy(String hostname, int port) {
        _proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostname, port));
    }
    
    /**
     * Gets the request serializer for creating and serializing request objects.
     */
    public RequestSerializer getRequestSerializer() {
        return _requestSerializer;
    }
    
    /**
     * Sets the request serializer for creating and serializing request objects.
     * @param value the request serializer for creating and serializing request objects.
     */
    public void setRequestSerializer(RequestSerializer value) {
        // Null resets to a default serializer, so _requestSerializer is never null.
        _requestSerializer = value != null ? value : new RequestSerializer();
    }
    
    public void get(String path, final ResultHandler complete) {
        get(path, null, complete);
    }
    
    public void get(String path, final Map<String, String> parameters, final ResultHandler complete) {
        get(path, parameters, null, complete);
    }
    
    public void get(String path, final Map<String, String> parameters, final Map<String, String> headers, final ResultHandler complete) {
        execute(path, Method.GET, parameters, headers, complete);
    }
    
    /**
     * For PUT and POST the parameters are serialized into the body, never into the query string.
     */
    public void put(String path, final Object parameters, final ResultHandler complete) {
        execute(path, Method.PUT, parameters, null, complete);
    }
    
    public void post(String path, final Object parameters, final ResultHandler complete) {
        execute(path, Method.POST, parameters, null, complete);
    }
    
    public void delete(String path, final ResultHandler complete) {
        execute(path, Method.DELETE, null, null, complete);
    }
    
    private void execute(String path, final int method, final Object parameters, final Map<String, String> headers, final ResultHandler complete) {
        // Captured once so that a serializer swapped in later does not change this request's
        // content type, headers or body.
        final RequestSerializer requestSerializer = _requestSerializer;
        
        // Append the query string to the specified path.
        if (parameters instanceof Map && (method == Method.GET || method == Method.HEAD || method == Method.DELETE)) {
            path += requestSerializer.getQueryString((Map<String, String>) parameters);
        }
        
        String url = (_baseUrl != null ? _baseUrl.toString() : "") + path;
        
        VolleyRequest request = new VolleyRequest(method, url, new VolleyResponseListener(complete)) {
            @Override
            public String getBodyContentType() {
                return requestSerializer.getContentType();
            }
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Caller headers are applied last, so they override serializer headers with the
                // same name.
                Map<String, String> headerMap = new HashMap<>(requestSerializer.getHeaders());
                if (headers != null) {
                    headerMap.putAll(headers);
                }
                return headerMap;
            }
            
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Methods that carry no body send an empty one.
                return method == Method.GET || method == Method.HEAD || method == Method.DELETE ? new byte[0] : requestSerializer.getBody(parameters);
            }
        };
        // 30-second timeout, 0 retries, backoff multiplier 1, so each request is attempted exactly
        // once.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        _operationQueue.add(request);
    }
}
