/*
 * Sends every Volley failure of a session-detail request to DetailCallback.onError; the
 * VolleyError is dropped, so no cause reaches the caller.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.DetailCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple error listener for getting session details
 */
class DetailErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final DetailCallback callback;

    DetailErrorListener(ApiClient client, DetailCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onError();
    }
}
