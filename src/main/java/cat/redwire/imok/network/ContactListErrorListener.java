/*
 * Reports any Volley request failure as ContactListCallback.onError without passing on the error,
 * so every failure looks the same to the caller.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ContactListCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple error listener for contact searches
 */
class ContactListErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final ContactListCallback callback;

    ContactListErrorListener(ApiClient client, ContactListCallback callback)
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
