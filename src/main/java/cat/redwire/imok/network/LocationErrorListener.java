/*
 * Reports any Volley request error to LocationCallback.onLocationFailed; no Location is passed,
 * unlike the success path of LocationListener, and the error details are dropped.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.LocationCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Basic error listener for LocationCallback
 */
class LocationErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final LocationCallback callback;

    LocationErrorListener(ApiClient client, LocationCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onLocationFailed();
    }
}
