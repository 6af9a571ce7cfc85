/*
 * Treats every Volley request error as a negative answer by calling BooleanCallback.onNo, so
 * callers cannot tell a failed request from a server no.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.BooleanCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Basic error listener for BooleanCallback
 */
class BooleanErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final BooleanCallback callback;

    BooleanErrorListener(ApiClient client, BooleanCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onNo();
    }
}
