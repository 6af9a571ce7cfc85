package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.SimpleCallback;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Listener for a simple response from the server, just calls back with onSuccess
 */
class SimpleSuccessListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final SimpleCallback callback;

    SimpleSuccessListener(ApiClient client, SimpleCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    /**
     * Any reply counts as success; the result field in the body is never read.
     */
    @Override
    public void onResponse(JSONObject response)
    {
        this.callback.onSuccess();
    }
}
