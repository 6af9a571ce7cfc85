/*
 * Sends every Volley request error to ProfileCallback.onError; unlike SessionCoordsListener, no
 * Session is involved and none is passed back.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ProfileCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Reports any failed coords request to the ProfileCallback as onError.
 */
class ProfileErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final ProfileCallback callback;

    ProfileErrorListener(ApiClient client, ProfileCallback callback)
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
