/*
 * Calls SimpleCallback.onFailure for every Volley request error and drops the VolleyError, so the
 * caller cannot tell a timeout from an error status.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.SimpleCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple error listener for ApiClient requests. Simply calls onFailure on callback
 */
class SimpleErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final SimpleCallback callback;

    SimpleErrorListener(ApiClient client, SimpleCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onFailure();
    }
}
