/*
 * Every Volley error becomes ItemCallback.onError, as in ItemErrorListener, and the error details
 * are not passed on.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ItemCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener that reports back to an ItemCallback
 */
class ItemFailureListener implements Response.ErrorListener
{
    final ApiClient client;

    final ItemCallback callback;

    ItemFailureListener(ApiClient client, ItemCallback callback)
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
