/*
 * Turns every Volley request error into NicknameCallback.onNetworkError, the same call
 * NicknameListener makes when a response cannot be parsed.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.NicknameCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Reports error back to NicknameCallback
 */
class NicknameErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final NicknameCallback callback;

    NicknameErrorListener(ApiClient client, NicknameCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onNetworkError();
    }
}
