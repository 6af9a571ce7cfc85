package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.DetailCallback;
import cat.redwire.imok.response.SessionResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener that gives back the session contained in the response
 */
class DetailListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final DetailCallback callback;

    DetailListener(ApiClient client, DetailCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // Gson is built inside the try, so any failure, including one thrown by onSession, ends in
        // onError.
        try
        {
            Gson gson=new GsonBuilder().create();

            SessionResponse session=gson.fromJson(response.toString(), SessionResponse.class);
            this.callback.onSession(session.getSession());
        }
        catch(Exception e)
        {
            this.callback.onError();
        }
    }
}
