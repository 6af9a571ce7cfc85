/*
 * Parses the JSON body into BaseResponse and calls AuthCallback.onValidSession when its result is
 * true, onInvalidSession when it is false; onCookieReceived and onFailure are never called here.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for session check response
 */
class SessionCheckListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final AuthCallback callback;

    SessionCheckListener(ApiClient client, AuthCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // There is no try around the parse, so a Gson exception leaves onResponse without calling
        // either callback method.
        BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

        if(result.getResult())
        {
            this.callback.onValidSession();
        }
        else
        {
            this.callback.onInvalidSession();
        }
    }
}
