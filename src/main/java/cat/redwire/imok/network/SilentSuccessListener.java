package cat.redwire.imok.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Listener for requests where we don't need to do anything with the response
 */
class SilentSuccessListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    SilentSuccessListener(ApiClient client)
    {
        this.client=client;
    }

    /**
     * The body is ignored entirely; nothing is parsed, so a malformed reply goes unnoticed.
     */
    @Override
    public void onResponse(JSONObject response)
    {

    }
}
