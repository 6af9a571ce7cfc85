/*
 * Treats any Volley request error as an invalid session by calling AuthCallback.onInvalidSession,
 * so a network failure and a rejected session look the same.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.AuthCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SessionCheckErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final AuthCallback callback;

    SessionCheckErrorListener(ApiClient client, AuthCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onInvalidSession();
    }
}
