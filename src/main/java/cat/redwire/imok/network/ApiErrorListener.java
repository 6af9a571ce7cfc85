package cat.redwire.imok.network;

import cat.redwire.imok.response.ApiCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple error listener for ApiCallback which calls back a particular ApiCallback on failed response
 */
class ApiErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final ApiCallback callback;

    ApiErrorListener(ApiClient client, ApiCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    /**
     * Every Volley error, whatever its cause, is reported as onFailure.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onFailure();
    }
}
