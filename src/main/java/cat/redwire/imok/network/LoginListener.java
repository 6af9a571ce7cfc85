/*
 * Parses the JSON body into BaseResponse; a true result reads Set-Cookie from the headers map
 * given at construction and passes it to AuthCallback.onCookieReceived, while a false result calls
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
 * Listener that passes the cookie through the callback on a successful result, or reports a failure
 */
class LoginListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final HashMap headers;

    final AuthCallback callback;

    LoginListener(ApiClient client, HashMap headers, AuthCallback callback)
    {
        this.client=client;
        this.headers=headers;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // Not wrapped in a try, so a Gson parse exception leaves onResponse without calling either
        // callback method.
        BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

        if(result.getResult())
        {
            // A missing Set-Cookie entry passes null to onCookieReceived.
            String firstCookie=(String) this.headers.get("Set-Cookie");

            this.callback.onCookieReceived(firstCookie);
        }
        else
        {
            this.callback.onFailure();
        }
    }
}
