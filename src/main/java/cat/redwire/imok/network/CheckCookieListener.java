/*
 * When the parsed BaseResponse result is true, reads the Set-Cookie value from the headers map
 * supplied at construction and passes it to AuthCallback.onCookieReceived; otherwise calls
 * onFailure.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gets the cookie and passes it through the callback, or reports a failure
 */
class CheckCookieListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final HashMap headers;

    final AuthCallback callback;

    CheckCookieListener(ApiClient client, HashMap headers, AuthCallback callback)
    {
        this.client=client;
        this.headers=headers;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

        if(result.getResult())
        {
            // The map is read only when the response arrives, so it must already hold the headers
            // by then; a missing key hands null to the callback.
            String firstCookie=(String) this.headers.get("Set-Cookie");

            this.callback.onCookieReceived(firstCookie);
        }
        else
        {
            this.callback.onFailure();
        }
    }
}
