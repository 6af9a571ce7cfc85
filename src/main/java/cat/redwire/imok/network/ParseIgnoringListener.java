package cat.redwire.imok.network;

import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for requests where we don't need to do anything with the response and ignore the parsing errors
 */
class ParseIgnoringListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    ParseIgnoringListener(ApiClient client)
    {
        this.client=client;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // The parsed result is discarded. Parsing only checks that the body reads as a
        // BaseResponse, and any failure is swallowed.
        try
        {
            BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);
        }
        catch(Exception e) { }
    }
}
