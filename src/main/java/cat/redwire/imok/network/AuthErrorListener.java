/*
 * Maps any Volley request error, such as a network failure or an error status, onto
 * AuthCallback.onFailure; the error object itself is not inspected.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.AuthCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener that reports a failure to an AuthCallback
 */
class AuthErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final AuthCallback callback;

    AuthErrorListener(ApiClient client, AuthCallback callback)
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
