package cat.redwire.imok.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Dummy listener to attach to the request for requests that don't need to do anything when an error occurs
 */
class SilentErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    SilentErrorListener(ApiClient client)
    {
        this.client=client;
    }

    /**
     * Errors are dropped, so the caller gets no signal that the request failed.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {

    }
}
