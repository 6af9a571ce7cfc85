package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ContactsCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple error listener for getting friends with a session
 */
class ContactsErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final ContactsCallback callback;

    ContactsErrorListener(ApiClient client, ContactsCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    /**
     * Any request failure for friends with a session is reported as onError, with no details.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onError();
    }
}
