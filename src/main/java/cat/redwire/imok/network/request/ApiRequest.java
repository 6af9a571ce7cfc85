/*
 * Extends Volley's JsonObjectRequest so callers can supply their own request headers, collect
 * response headers and record the HTTP status. It sends itself on the shared queue with a fixed
 * retry policy. A null body (the URL-only constructor) makes Volley send a GET; a body makes it a
 * POST. When a response is parsed, headers go into the caller's map and the status into the holder
 * before normal JSON parsing, and a 403 with a holder present notifies MainActivity.
 */
package cat.redwire.imok.network.request;

import android.content.Context;

import cat.redwire.imok.MainActivity;
import cat.redwire.imok.network.RequestQueueManager;
import cat.redwire.imok.utils.ValueHolder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest {
    private ValueHolder<Integer> statusHolder;
    private Map<String, String> responseHeaders;
    private Map<String, String> headers;
    /**
     * Allows a 10 s first timeout and one retry. With multiplier 1, DefaultRetryPolicy adds
     * timeout times multiplier on retry, so the second attempt gets 20 s.
     */
    private static final DefaultRetryPolicy shortRetryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1f);
    /**
     * Allows a 25 s first timeout and two retries, which grow to 50 s and then 100 s with
     * multiplier 1.
     */
    private static final DefaultRetryPolicy longRetryPolicy = new DefaultRetryPolicy(25 * 1000, 2, 1f);
    /**
     * When true, sendWithCache applies longRetryPolicy; while false, it applies the short one.
     */
    private boolean useLongRetry = false;

    public ApiRequest(final String url, final HashMap<String, String> headers, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener,
                      Map<String, String> responseHeaders, ValueHolder<Integer> statusHolder) {
        super(url, null, listener, errorListener);
        this.statusHolder = statusHolder;
        this.responseHeaders = responseHeaders;
        this.headers = headers;
    }

    public ApiRequest(final JSONObject request, final String url, final HashMap<String, String> headers, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener,
                      Map<String, String> responseHeaders, ValueHolder<Integer> statusHolder) {
        super(url, request, listener, errorListener);
        this.statusHolder = statusHolder;
        this.responseHeaders = responseHeaders;
        this.headers = headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
        if (responseHeaders != null) {
            // putAll overwrites keys already in the caller's map and keeps the others. This runs
            // on a Volley worker thread before the listener is called.
            responseHeaders.putAll(response.headers);
        }
        if (statusHolder != null) {
            statusHolder.setValue(response.statusCode);
            // MainActivity.instance must be set for this call, and the call happens on the worker
            // thread, not the main thread.
            if (response.statusCode == 403) {
                MainActivity.instance.onAccessForbidden();
            }
        }
        // The parent decodes the body into a JSONObject using the charset from the response
        // headers.
        return super.parseNetworkResponse(response);
    }

    // Custom request headers when given, otherwise the default ones
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers != null ? headers : super.getHeaders());
    }

    public void send(final Context context) {
        // Always asks Volley to cache the response.
        sendWithCache(context, true);
    }

    public void sendWithCache(final Context context, final boolean shouldCache) {
        setShouldCache(shouldCache);
        // The policy is chosen when the request is sent, so useLongRetry must be set before send
        // or sendWithCache is called.
        setRetryPolicy(useLongRetry ? longRetryPolicy : shortRetryPolicy);
        RequestQueueManager.getInstance(context).addToRequestQueue(this);
    }
}
