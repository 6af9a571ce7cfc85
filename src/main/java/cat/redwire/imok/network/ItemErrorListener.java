/*
 * Forwards any Volley request error to ItemCallback.onError and discards the VolleyError, so
 * callers get no status code or cause.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ItemCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple error listener just for reporting errors back to an ItemCallback
 */
class ItemErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final ItemCallback callback;

    ItemErrorListener(ApiClient client, ItemCallback callback)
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
