/*
 * Maps every Volley request error to AuthCallback.onFailure, the same call LoginListener makes
 * when the server's result is false.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.AuthCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final AuthCallback callback;

    LoginErrorListener(ApiClient client, AuthCallback callback)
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
